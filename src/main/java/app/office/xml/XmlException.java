package app.office.xml;

/**
 * Thrown by app.office.xml.parse.XmlParser when a part is not well-formed XML.
 */
public class XmlException extends Exception {
	private static final long serialVersionUID = 1L;

	public XmlException(String message, Throwable cause) {
		// Keeps the pull parser's exception as the cause and its message.
		super(message, cause);
	}
}
