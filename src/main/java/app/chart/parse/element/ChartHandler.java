/*
 * Builds a ChartModel. A nested chart element goes to ChartBodyHandler, spPr goes to
 * ShapePropertiesHandler, and any other child goes to a generic TagSearchHandler. Each finished
 * child node is stored under its element's local name.
 */
package app.chart.parse.element;

import app.chart.parse.ElementHandler;
import app.chart.parse.TagSearchHandler;
import app.office.parse.shape.ShapePropertiesHandler;
import app.chart.series.ChartModel;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;

import org.xml.sax.Attributes;

public class ChartHandler extends ElementHandler {

	public ChartHandler(ColorConverter context) {
		super(context);
	}

	@Override
	public void onStart(String title, String name, String tag, Attributes attrs) {
		if (name.equalsIgnoreCase("chart")) { 
			this.child = new ChartBodyHandler(this.context);
			this.child.beginNode(title, name, tag, attrs);
		}else if(name.equalsIgnoreCase("spPr")) { 
			this.child = new ShapePropertiesHandler(this.context); 
			this.child.beginNode(title, name, tag, attrs);
		}else {
			this.child = new TagSearchHandler(this.context);
			this.child.beginNode(title, name, tag, attrs);
		}
	}

	@Override
	public void onBegin(String title, String name, String tag, Attributes attrs) {
		this.node = new ChartModel();
	}

	@Override
	public void onEnd(String title, String name, String tag) {
		// Every direct child gets a handler, so child is set whenever this runs; a handler that
		// built no node adds nothing, and text at this level is dropped.
		TreeNode result = this.child.getNode();
		if(result != null) {
			this.node.putChild(name, result);
		}
	}

	@Override
	public void onText(char[] ch, int start, int length) {
	}
}
