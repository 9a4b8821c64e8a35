/*
 * Builds an axis node from one axis element. Simple children such as axId, crossAx, axPos, tick
 * settings, delete and numFmt each copy one attribute into the node. Title, text properties,
 * gridlines and spPr get their own handlers, and any other child is mirrored by a generic
 * TagSearchHandler. When a child handler finishes, its node is attached under that child element's
 * local name.
 */
package app.chart.parse.element;

import app.chart.parse.ElementHandler;
import app.chart.parse.TagSearchHandler;
import app.office.parse.shape.ShapePropertiesHandler;
import app.chart.series.AxisModel;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;

import org.xml.sax.Attributes;

class AxisHandler extends ElementHandler {
	public AxisHandler(ColorConverter context) {
		super(context);
	}

	@Override
	public void onStart(String title, String name, String tag, Attributes attrs) {
		if (name.equalsIgnoreCase("title")) {
			this.child = new TitleHandler(context);
			this.child.beginNode(title, name, tag, attrs);
		} else if (name.equalsIgnoreCase("axId")) {
			// Value-only elements start no child handler, so their end tags never reach onEnd. Any
			// element nested inside one of them comes back to onStart as if it were a direct child
			// of the axis.
			String axId = attrs.getValue("val");
			if (axId != null) {
				this.node.putAttribute("axId", axId);
			}
		} else if (name.equalsIgnoreCase("crossAx")) {
			String crossAx = attrs.getValue("val");
			if (crossAx != null) {
				this.node.putAttribute("crossAx", crossAx);
			}
		} else if (name.equalsIgnoreCase("axPos")) {
			String axPos = attrs.getValue("val");
			if (axPos != null) {
				this.node.putAttribute("axPos", axPos);
			}
		} else if (name.equalsIgnoreCase("tickLblSkip")) {
			String val = attrs.getValue("val");
			if (val != null) {
				this.node.putAttribute("tickLblSkip", val);
			}
		} else if (name.equalsIgnoreCase("numFmt")) {
			// numFmt is read from formatCode rather than val; e.g. formatCode "0.00" is stored as
			// the attribute numFmt="0.00".
			String val = attrs.getValue("formatCode");
			if (val != null) {
				this.node.putAttribute("numFmt", val);
			}
		} else if(name.equalsIgnoreCase("delete")) {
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
		} else if (name.equalsIgnoreCase("ticklblpos")) {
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
		// Creates the AxisModel that value attributes and child nodes are written into; beginNode
		// then sets its priority, tag, name and attributes.
		this.node = new AxisModel();
		this.node.name = "catAx";
	}

	@Override
	public void onEnd(String title, String name, String tag) {
		// Runs only after a child handler finishes, so child is set here; a child that built no
		// node adds nothing.
		TreeNode result = this.child.getNode();
		if (result != null) {
			this.node.putChild(name, result);
		}
	}

	/**
	 * Text placed directly inside the axis element is discarded.
	 */
	@Override
	public void onText(char[] ch, int start, int length) {
	}
}
