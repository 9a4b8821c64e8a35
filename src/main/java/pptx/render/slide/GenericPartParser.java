package pptx.render.slide;

import app.chart.parse.DocumentHandler;
import app.chart.parse.ElementHandler;
import app.office.model.shape.GroupShape;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;

import org.xml.sax.Attributes;

/**
 * Reads a whole part into a tree: every element becomes a node under its local name, kept both in
 * document order (children) and by name (namedChildren, the last of a name wins), with its
 * attributes and text. Shape trees and group shapes (spTree, grpSp) become GroupShapes. The
 * parsers of typed parts give their own node types through createNode.
 */
public class GenericPartParser extends DocumentHandler {

	public GenericPartParser(ColorConverter context) {
		super(context);
	}

	/** The node for an element named name under parent (null for the root). */
	protected TreeNode createNode(String name, TreeNode parent) {
		// Local names are matched, so the namespace prefix does not matter.
		if (name.equals("spTree") || name.equals("grpSp")) {
			return new GroupShape();
		}
		return new TreeNode();
	}

	@Override
	public void onStartElement(String uri, String name, String tag, Attributes attrs) {
		// The root element gets a handler with no parent. That null parent is how createNode
		// overrides recognise the root.
		elementHandler = new NodeHandler(this, null);
		elementHandler.beginNode(uri, name, tag, attrs);
	}

	@Override
	public void onEndElement(String uri, String localName, String qName) {
		// The root's node, and with it the whole tree, becomes the result when the root element
		// ends.
		result = elementHandler.getNode();
	}

	/** Builds one element and, through child handlers, its subtree. */
	static class NodeHandler extends ElementHandler {
		private final GenericPartParser owner;
		private final TreeNode parent;

		NodeHandler(GenericPartParser owner, TreeNode parent) {
			super(owner.context);
			this.owner = owner;
			this.parent = parent;
		}

		@Override
		public void onBegin(String title, String name, String tag, Attributes attrs) {
			this.node = owner.createNode(name, parent);
		}

		@Override
		public void onStart(String title, String name, String tag, Attributes attrs) {
			// Each child element gets its own handler, with this node as its parent.
			this.child = new NodeHandler(owner, node);
			this.child.beginNode(title, name, tag, attrs);
		}

		@Override
		public void onEnd(String title, String name, String tag) {
			TreeNode result = this.child.getNode();
			// The children list keeps every child in document order.
			node.addChild(result);
			// By name, a later sibling with the same name replaces an earlier one.
			node.putChild(name, result);
		}

		@Override
		public void onText(char[] ch, int start, int length) {
			String text = new String(ch, start, length);
			// Text may arrive in several chunks and is joined as it comes, whitespace included.
			node.content = node.content == null ? text : node.content.concat(text);
		}
	}
}
