/*
 * Builds a category-axis node in a CatAxisModel. Each direct child either stores one attribute
 * value on the node or is handed to a sub-handler. Titles, text properties, gridlines and shape
 * properties have dedicated sub-handlers, and everything unrecognised goes to a generic
 * TagSearchHandler. A finished sub-handler's node is filed under the child element's local name.
 */
package app.chart.parse.element;

import app.chart.parse.ElementHandler;
import app.chart.parse.TagSearchHandler;
import app.office.parse.shape.ShapePropertiesHandler;
import app.chart.series.CatAxisModel;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;

import org.xml.sax.Attributes;

public class CatAxisHandler extends ElementHandler {

	public CatAxisHandler(ColorConverter context) {
		super(context);
	}

	@Override
	public void onStart(String title, String name, String tag, Attributes attrs) {
		if (name.equalsIgnoreCase("title")) {
			this.child = new TitleHandler(context);
			this.child.beginNode(title, name, tag, attrs);
		} else if (name.equalsIgnoreCase("axId")) {
			// Attribute-only children such as this one leave child null, so handleEnd never calls
			// onEnd for them. Anything nested inside them is treated by onStart as a direct child.
			String axId = attrs.getValue("val");
			if (axId != null) {
				this.node.putAttribute("axId", axId);
			}
		} else if (name.equalsIgnoreCase("crossAx")) {
			String crossAx = attrs.getValue("val");
			if (crossAx != null) {
				this.node.putAttribute("crossAx", crossAx);
			}
		}else if(name.equalsIgnoreCase("axPos")){
			String axPos = attrs.getValue("val");
			if(axPos != null){
				this.node.putAttribute("axPos", axPos);
			}
		}else if (name.equalsIgnoreCase("tickLblSkip")) {
			String val = attrs.getValue("val");
			if (val != null) {
				this.node.putAttribute("tickLblSkip", val);
			}
		} else if (name.equalsIgnoreCase("numFmt")) {
			// Unlike the other value elements, numFmt takes its value from formatCode; e.g.
			// formatCode "#,##0" becomes numFmt="#,##0".
			String val = attrs.getValue("formatCode");
			if (val != null) {
				this.node.putAttribute("numFmt", val);
			}
		}else if(name.equalsIgnoreCase("delete")){
			if (attrs != null) {
				String val = attrs.getValue("val");
				if (val != null) {
					this.node.putAttribute("delete", val);
				}
			}
		} else if (name.equalsIgnoreCase("txPr")) {
			this.child = new TxPrHandler(this.context); 
			this.child.beginNode(title, name, tag, attrs);
		} else if (name.equalsIgnoreCase("majorGridlines")) {
			this.child = new MajorGridlinesHandler(this.context);
			this.child.beginNode(title, name, tag, attrs);
		} else if (name.equalsIgnoreCase("minorGridlines")) {
			this.child = new MinorGridlinesHandler(this.context);
			this.child.beginNode(title, name, tag, attrs);
		} else if (name.equalsIgnoreCase("majorTickMark")) {
			String val = attrs.getValue("val");
			if (val != null) {
				this.node.putAttribute("majorTickMark", val);
			}
		} else if(name.equalsIgnoreCase("minorTickMark")) {
			String val = attrs.getValue("val");
			if (val != null) {
				this.node.putAttribute("minorTickMark", val);
			}
		}else if (name.equalsIgnoreCase("ticklblpos")) {
			String val = attrs.getValue("val");
			if (val != null) {
				this.node.putAttribute("ticklblpos", val);
			}
		} else if(name.equalsIgnoreCase("spPr")) { 
			this.child = new ShapePropertiesHandler(this.context); 
			this.child.beginNode(title, name, tag, attrs);
		} else {
			this.child = new TagSearchHandler(context);
			this.child.beginNode(title, name, tag, attrs);
		}
	}

	@Override
	public void onBegin(String title, String name, String tag, Attributes attrs) {
		// A fresh model per axis element; beginNode afterwards gives it the element's priority,
		// tag, name and attributes.
		this.node = new CatAxisModel();
		this.node.name = "catAx";
	}

	@Override
	public void onEnd(String title, String name, String tag) {
		// handleEnd calls this only when a sub-handler was active, so child is non-null; a null
		// node is skipped.
		TreeNode result = this.child.getNode();
		if (result != null) {
			this.node.putChild(name, result);
		}
	}

	/**
	 * Character data at the axis level is not kept.
	 */
	@Override
	public void onText(char[] ch, int start, int length) {
	}

}
