package app.office.xml.parse;

import app.office.xml.XmlException;
import app.office.xml.handler.SaxHandler;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an XML part with the platform pull parser and hands its events to a SaxHandler: element
 * names split into prefix and local name, attributes by qualified name in document order, and each
 * start tag numbered in document order. Text made only of whitespace is the content of an element
 * when it is all that element holds (a:t with a space); between elements it goes to onIgnorable,
 * unless the parser was made to keep all whitespace as text.
 */
public class XmlParser {
	private final boolean keepWhitespace;
	private final Charset charset;
	private SaxHandler handler;

	public XmlParser(boolean keepWhitespace, Charset charset) {
		this.keepWhitespace = keepWhitespace;
		this.charset = charset;
	}

	public void setHandler(SaxHandler handler) {
		this.handler = handler;
	}

	public void parse(InputStream in) throws IOException, XmlException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// Namespaces are not processed, so getName returns the qualified name, which localName
			// and prefix split.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the pull parser work out the encoding from the stream.
			parser.setInput(in, charset == null ? null : charset.name());
			// Counts start tags only, from 0.
			int index = 0;
			int last = -1;
			String blank = null; // whitespace after a start tag, held until the next event tells what it is
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; last = event, event = parser.next()) {
				// Decided before this event is handled. An end tag next means the whitespace was
				// the element's only content, so onText comes before onEndTag; any other event
				// makes it ignorable.
				if (blank != null) {
					if (event == XmlPullParser.END_TAG) handler.onText(blank);
					else handler.onIgnorable(blank);
					blank = null;
				}
				if (event == XmlPullParser.START_TAG) {
					Map<String, String> attrs = new LinkedHashMap<>();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					String qName = parser.getName();
					handler.onStartTag(localName(qName), attrs, prefix(qName), index++);
				} else if (event == XmlPullParser.END_TAG) {
					String qName = parser.getName();
					handler.onEndTag(localName(qName), prefix(qName));
				} else if (event == XmlPullParser.TEXT) {
					if (!keepWhitespace && parser.isWhitespace()) {
						// Whitespace straight after a start tag is held back; any other whitespace
						// run is ignorable at once.
						if (last == XmlPullParser.START_TAG) blank = parser.getText();
						else handler.onIgnorable(parser.getText());
					} else {
						handler.onText(parser.getText());
					}
				}
			}
			// Reached only on a normal end. A parse error skips it and comes out as XmlException,
			// while IOException passes through unwrapped.
			handler.onDocumentEnd();
		} catch (XmlPullParserException e) {
			throw new XmlException(e.getMessage(), e);
		}
	}

	/** Ends the work of a handler: it releases what it holds. */
	public void finish(SaxHandler handler) {
		if (handler != null) {
			handler.close();
		}
		// The parser's own handler is cleared only when it is the one finished; a different
		// handler is closed but left in place.
		if (this.handler == handler) {
			this.handler = null;
		}
	}

	private static String localName(String qName) {
		return qName.substring(qName.indexOf(':') + 1);
	}

	private static String prefix(String qName) {
		int colon = qName.indexOf(':');
		return colon < 0 ? "" : qName.substring(0, colon);
	}
}
