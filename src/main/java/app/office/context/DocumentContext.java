package app.office.context;

import org.xml.sax.Attributes;

/**
 * Listener of the OOXML parse: every ElementHandler reports each start tag it sees, with its
 * attributes, at every nesting level.
 */
public interface DocumentContext {
	void enterTag(String tag);

	/**
	 * Receives the attributes of the element whose start tag is named tag.
	 */
	void readAttributes(String tag, Attributes attrs);
}
