package app.office.convert.docx.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * An element the part writers build in memory (w:tcPr, w:sectPr ...) before they decide whether to
 * write it, then write as text with toXml.
 */
public class XmlElement {
	private final String name;
	private final List<XmlAttribute> attributes = new ArrayList<>();
	private final List<XmlElement> children = new ArrayList<>();

	public XmlElement(String qName) {
		this.name = qName;
	}

	public XmlElement(String prefix, String localName) {
		// Example: prefix w and localName tcPr give the name w:tcPr.
		this(prefix + ":" + localName);
	}

	public void addAttribute(XmlAttribute attribute) {
		attributes.add(attribute);
	}

	/** Sets the attribute's value, replacing the value of one with the same name. */
	public void putAttribute(String name, String value) {
		// Only the first attribute with that name is changed; addAttribute can add duplicates,
		// putAttribute never does.
		for (XmlAttribute a : attributes) {
			if (a.getName().equals(name)) {
				a.setValue(value);
				return;
			}
		}
		addAttribute(new XmlAttribute(name, value));
	}

	public String getName() {
		return name;
	}

	public XmlElement getChild(int index) {
		// An index outside 0..getChildCount()-1 throws IndexOutOfBoundsException.
		return children.get(index);
	}

	public void removeChild(int index) {
		children.remove(index);
	}

	public void addChild(XmlElement child) {
		children.add(child);
	}

	/** Adds the child before the others when first is set, else after them. */
	public void insertChild(XmlElement child, boolean first) {
		// first puts the child before every child, including ones added earlier with first.
		if (first) children.add(0, child);
		else children.add(child);
	}

	public int getChildCount() {
		return children.size();
	}

	public int childCount() {
		return getChildCount();
	}

	public int getAttributeCount() {
		return attributes.size();
	}

	public int attributeCount() {
		return getAttributeCount();
	}

	/** The element as XML text; with no children it is an empty tag. Attributes with no value are left out. */
	public String toXml() {
		StringBuilder sb = new StringBuilder("<").append(name);
		for (XmlAttribute a : attributes) {
			if (a.getValue() == null) continue;
			// & is replaced first so that the & of &lt; and &quot; is not escaped again.
			sb.append(' ').append(a.getName()).append("=\"")
					.append(a.getValue().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"');
		}
		// With no children the element is written as a self-closing tag, even when it has
		// attributes.
		if (children.isEmpty()) return sb.append("/>").toString();
		sb.append('>');
		for (XmlElement child : children) sb.append(child.toXml());
		return sb.append("</").append(name).append('>').toString();
	}
}
