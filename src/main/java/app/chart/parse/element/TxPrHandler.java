package app.chart.parse.element;

import app.chart.parse.ElementHandler;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;
import app.ooxml.names.drawing.RunProperties;
import app.ooxml.names.drawing.TextBody;

import org.xml.sax.Attributes;

/**
 * Parses a DrawingML text body (c:txPr, c:rich). The element's node holds a TextBody as its first
 * child; paragraphs (a:p) and their runs (a:r, a:fld, a:br) are kept in order as children,
 * character properties (rPr, defRPr, endParaRPr) become RunProperties, and the rest is kept by
 * name with its attributes and text.
 */
public class TxPrHandler extends ElementHandler {
	/**
	 * root is true only for the handler made by the public constructor. Every nested handler is
	 * built with false.
	 */
	private final boolean root;
	private TreeNode target;

	public TxPrHandler(ColorConverter context) {
		this(context, true);
	}

	private TxPrHandler(ColorConverter context, boolean root) {
		super(context);
		this.root = root;
	}

	@Override
	public void onBegin(String title, String name, String tag, Attributes attrs) {
		// The root's node is a wrapper whose first child is the TextBody, named txPr or rich after
		// the element. The root's children are added to that body.
		if (root) {
			this.node = new TreeNode();
			TextBody body = new TextBody();
			body.name = name;
			this.node.addChild(body);
			this.target = body;
		} else {
			// Only these three character property elements become RunProperties; every other
			// element is a plain TreeNode.
			boolean chars = name.equals("rPr") || name.equals("defRPr") || name.equals("endParaRPr");
			this.node = chars ? new RunProperties() : new TreeNode();
			this.target = this.node;
		}
	}

	@Override
	public void onStart(String title, String name, String tag, Attributes attrs) {
		// Every descendant is parsed by a nested TxPrHandler, so names like spPr inside a text
		// body never reach the chart handlers.
		this.child = new TxPrHandler(context, false);
		this.child.beginNode(title, name, tag, attrs);
	}

	@Override
	public void onEnd(String title, String name, String tag) {
		TreeNode result = this.child.getNode();
		if (result == null) {
			return;
		}
		// Paragraphs and runs repeat, so they are kept in order. Everything else is keyed by name.
		if (name.equals("p") || name.equals("r") || name.equals("fld") || name.equals("br")) {
			target.addChild(result);
		} else {
			target.putChild(name, result);
		}
	}

	@Override
	public void onText(char[] ch, int start, int length) {
		String text = new String(ch, start, length);
		// Text collects on this.node, which for the root is the wrapper and not the TextBody.
		this.node.content = this.node.content == null ? text : this.node.content.concat(text);
	}
}
