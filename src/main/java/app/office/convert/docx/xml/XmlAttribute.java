/*
 * Holds an attribute's qualified name, fixed at construction, and a value that can be changed
 * later.
 */
package app.office.convert.docx.xml;

/**
 * One attribute of an XmlElement, by qualified name ("w:val").
 */
public class XmlAttribute {
	private final String name;
	private String value;

	/**
	 * The value starts as null until it is set.
	 */
	public XmlAttribute(String name) {
		this(name, null);
	}

	public XmlAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
