package app.office.xml.handler;

import java.util.Map;

/**
 * Receives the events of app.office.xml.parse.XmlParser. Element names come without their
 * namespace prefix, which is passed on its own (empty when the name has none); attributes are keyed
 * by their qualified names, in document order.
 */
public interface SaxHandler {
	/**
	 * index numbers start tags only, from 0, in document order.
	 */
	void onStartTag(String name, Map<String, String> attributes, String prefix, int index);

	void onText(String text);

	void onEndTag(String name, String prefix);

	void onIgnorable(String text);

	void onDeclaration(String text);

	void onDocumentEnd();

	/**
	 * XmlParser.finish calls this.
	 */
	void close();
}
