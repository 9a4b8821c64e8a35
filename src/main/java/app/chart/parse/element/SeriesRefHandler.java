/*
 * Builds the node for a category element. A string reference goes to StrRefHandler, a number
 * reference goes to NumRefHandler, and anything else goes to a generic TagSearchHandler. Each
 * finished child node is stored under its element's local name, e.g. the key strRef or numRef.
 */
package app.chart.parse.element;

import app.chart.parse.ElementHandler;
import app.chart.parse.TagSearchHandler;
import app.chart.series.SeriesRefModel;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;

import org.xml.sax.Attributes;

public class SeriesRefHandler extends ElementHandler {
	public SeriesRefHandler(ColorConverter context) {
		super(context);
	}

	@Override
	public void onStart(String title, String name, String tag, Attributes attrs) {
		if(name.equalsIgnoreCase("strRef")) { // 字符引用
			this.child = new StrRefHandler(this.context);
			this.child.beginNode(title, name, tag, attrs);
		}else if(name.equalsIgnoreCase("numRef")) { // 数字引用
			this.child = new NumRefHandler(this.context);
			this.child.beginNode(title, name, tag, attrs);
		}else {
			this.child = new TagSearchHandler(context);
			this.child.beginNode(title, name, tag, attrs);
		}
	}

	@Override
	public void onBegin(String title, String name, String tag, Attributes attrs) {
		this.node = new SeriesRefModel();
	}

	@Override
	public void onEnd(String title, String name, String tag) {
		// Every child element gets a handler, so child is set here; a child that built no node
		// adds nothing.
		TreeNode result = this.child.getNode();
		if(result != null) {
			this.node.putChild(name, result);
		}
	}

	@Override
	public void onText(char[] ch, int start, int length) {
	}

}
