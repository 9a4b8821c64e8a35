/*
 * Builds one series node, a SeriesReader, from a series element. Value, x-value and bubble-size
 * references go to ValueRefHandler and categories go to SeriesRefHandler. Markers, text, labels,
 * shape properties, data points and trendlines go to their own handlers, while order, smooth and
 * shape are stored only as attributes. When a child closes, its node is filed under a key chosen
 * by element type.
 */
package app.chart.parse.element;

import app.chart.parse.ElementHandler;
import app.chart.parse.TagSearchHandler;
import app.office.parse.shape.ShapePropertiesHandler;
import app.chart.series.SeriesReader;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;

import org.xml.sax.Attributes;

public class SeriesHandler extends ElementHandler {
	public SeriesHandler(ColorConverter context) {
		super(context);
	}
	
	@Override
	public void onStart(String title, String name, String tag, Attributes attrs) {
		// val and yVal share a handler and, in onEnd, the key yVal, so the values are found under
		// one key whichever of the two elements the file uses.
		if(name.equalsIgnoreCase("yVal") || name.equalsIgnoreCase("val")) { // 值
			this.child = new ValueRefHandler(this.context);
			this.child.beginNode(title, name, tag, attrs);
		}else if(name.equalsIgnoreCase("xVal")) { // x 值
			this.child = new ValueRefHandler(this.context);
			this.child.beginNode(title, name, tag, attrs);
		}else if(name.equalsIgnoreCase("bubbleSize")) { // 气泡的大小
			this.child = new ValueRefHandler(this.context);
			this.child.beginNode(title, name, tag, attrs);
		}else if(name.equalsIgnoreCase("cat")) { // 系列 x 轴
			this.child = new SeriesRefHandler(this.context);
			this.child.beginNode(title, name, tag, attrs);
		}else if(name.equalsIgnoreCase("marker")) { // 标记
			this.child = new MarkerHandler(this.context);
			this.child.beginNode(title, name, tag, attrs);
		}else if(name.equalsIgnoreCase("tx")) { // 文本
			this.child = new SeriesTextHandler(this.context);
			this.child.beginNode(title, name, tag, attrs);
		}else if(name.equalsIgnoreCase("dLbls")){ // 数据标签
			this.child = new DataLabelsHandler(context);
			this.child.beginNode(title, name, tag, attrs);
		}else if(name.equalsIgnoreCase("spPr")){ // 系列形状属性
			this.child = new ShapePropertiesHandler(context);
			this.child.beginNode(title, name, tag, attrs);
		}else if(name.equalsIgnoreCase("order")) { // 排序
			// Attribute-only elements set no child, so onEnd is never called for them.
			String val = attrs.getValue("val");
			if(val != null) {
				this.node.putAttribute("order", val);
			}
		}else if(name.equalsIgnoreCase("smooth")){
			String smooth = attrs.getValue("val");
			if(smooth != null) {
				this.node.putAttribute("smooth", smooth);
			}
		} else if (name.equalsIgnoreCase("pictureOptions")) {
			this.child = new TagSearchHandler(context);
			this.child.beginNode(title, name, tag, attrs);
		}else if(name.equalsIgnoreCase("dPt")) {
			this.child = new DataPointHandler(context);
			this.child.beginNode(title, name, tag, attrs);
		}else if(name.equalsIgnoreCase("trendline")) {
			this.child = new TrendlineHandler(context);
			this.child.beginNode(title, name, tag, attrs);
		}else if(name.equalsIgnoreCase("shape")) {// 系列的形状
			String shape = attrs.getValue("val");
			if(shape != null){
				this.node.putAttribute("shape", shape);
			}
		}else {
			this.child = new TagSearchHandler(context);
			this.child.beginNode(title, name, tag, attrs); 
		}
	}

	@Override
	public void onBegin(String title, String name, String tag, Attributes attrs) {
		// A new SeriesReader for each series element; beginNode fills in its priority from the
		// element index or childIndex.
		this.node = new SeriesReader();
	}

	@Override
	public void onEnd(String title, String name, String tag) {
		TreeNode result = this.child.getNode();
		if (result != null) {
			if(name.equalsIgnoreCase("yVal") || name.equalsIgnoreCase("val")) { 
				this.node.putChild("yVal", result);
			}else if(name.equalsIgnoreCase("xVal")) { 
				this.node.putChild("xVal", result);
			}else if(name.equalsIgnoreCase("bubbleSize")) { 
				this.node.putChild("bubbleSize", result);
			}else if(name.equalsIgnoreCase("dPt")) {
				// Data points are keyed by their own idx attribute, e.g. a point node with idx "3"
				// is stored under key "3"; a point without idx is not stored.
				String dPtIdx = result.getAttribute("idx");
				if(dPtIdx != null) {
					this.node.putChild(dPtIdx, result);
				}
			}else if(name.equalsIgnoreCase("trendline")) {
				// Unlike the other children, trendlines are not keyed by name; each trendline node
				// is passed to addChild.
				this.node.addChild(result);
			}else {
				// Every other child, including cat, tx, marker and spPr, is keyed by its local
				// name.
				this.node.putChild(name, result);
			}
		}
	}

	@Override
	public void onText(char[] ch, int start, int length) {
		
	}
	
}
