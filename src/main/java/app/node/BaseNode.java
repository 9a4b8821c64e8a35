package app.node;

import app.xml.writer.XmlWriter;

/**
 * Base of the document-model nodes (runs, paragraphs, run and row properties, layout nodes,
 * shapes): the namespace prefix and tag they are written under, lookup of child and attribute
 * nodes by tag, and writing back as XML.
 */
public class BaseNode {
	/** Namespace prefix of the element (w, a ...). */
	public String tag;
	/** Namespace prefix that paragraph-level children are written under. */
	public String namespace;
	/** Whether the node is written out (an inactive node renders nothing). */
	public boolean active = true;

	/** The child node written under tagName, or null; nodes with children override it. */
	public BaseNode findChild(String tagName) {
		return null;
	}

	/** The node that holds the attribute attrName, or null; nodes with attributes override it. */
	public BaseNode findAttr(String attrName) {
		return null;
	}

	/** Attribute names this node reads and writes. */
	public String[] getAttributeNames() {
		return new String[0];
	}

	/** Tags of the property elements (rPr, trPr ...) this node is read from. */
	public String[] getPropertyTagNames() {
		// Defaults to getTagNames, so a paragraph block that overrides only getTagNames is read
		// from the same tags.
		return getTagNames();
	}

	/** The same tags, under the name that paragraph blocks override. */
	public String[] getTagNames() {
		return new String[0];
	}

	/** Node types this node stands for. */
	public String[] getTypes() {
		return new String[0];
	}

	/** Called when the node leaves its document. */
	public void onDetach() {
	}

	/** Writes the node as XML; a node with no XML form writes nothing. */
	public void writeXml(XmlWriter writer) {
	}

	/** Writes the attributes every node shares into the start tag that is open. */
	public void writeBase(XmlWriter writer) {
	}

	/** Writes the node's content when it is active. */
	public void render(XmlWriter writer) {
		// An inactive node writes nothing, so callers of render and writeTo need no check of their
		// own.
		if (active) writeXml(writer);
	}

	/** Writes the node as a whole element; nodes that wrap their content override it. */
	public void writeTo(XmlWriter writer) {
		// By default the element is just the rendered content; a wrapping node adds its start and
		// end tags around it.
		render(writer);
	}

	/** Writes back the items of dirtyList that changed; a node with no items has none to write. */
	protected void writeDirty(DirtyList dirtyList, XmlWriter writer) {
	}
}
