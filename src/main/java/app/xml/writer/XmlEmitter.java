package app.xml.writer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes XML text into a buffer and hands it to the output stream on flush. A start tag stays open
 * for attributes until closeStartTag, finishStartTag or the next element or text; an element closed
 * while its start tag is still open is written as an empty tag. Text and attribute values are
 * escaped.
 */
public class XmlEmitter {
	private final OutputStream out;
	private final StringBuilder buffer = new StringBuilder();
	/**
	 * Names of the elements opened and not yet closed, innermost on top; endTag closes with the
	 * name popped here, not with its argument.
	 */
	private final Deque<String> open = new ArrayDeque<>();
	/** True while the last start tag still takes attributes ('>' not yet written). */
	private boolean inStartTag;

	public XmlEmitter(OutputStream out) {
		this.out = out;
	}

	public StringBuilder getBuffer() {
		return buffer;
	}

	public void writeRaw(String text) {
		finishStartTag();
		buffer.append(text);
	}

	/** Opens an element; uri is the element's namespace, which the qualified name's prefix already carries. */
	public void startTag(String uri, String qName) {
		finishStartTag();
		buffer.append('<').append(qName);
		open.push(qName);
		inStartTag = true;
	}

	/** Starts the attribute list of the element just opened. */
	public void beginAttributes() {
		// writeAttribute appends at the end of the buffer, so attributes belong right after
		// startTag or this call, before any content.
		inStartTag = !open.isEmpty();
	}

	public void writeAttribute(String name, String value) {
		buffer.append(' ').append(name).append("=\"");
		escape(value == null ? "" : value, true);
		buffer.append('"');
	}

	/** Ends the start tag; with close the element ends too, as an empty tag. */
	public void closeStartTag(boolean close) {
		// A no-op once the tag is closed, which lets every write call finishStartTag first.
		if (!inStartTag) return;
		inStartTag = false;
		if (close) {
			buffer.append("/>");
			open.pop();
		} else {
			buffer.append('>');
		}
	}

	public void finishStartTag() {
		closeStartTag(false);
	}

	public void writeText(String text) {
		finishStartTag();
		escape(text, false);
	}

	public void writeChars(char[] ch, int start, int length) {
		writeText(new String(ch, start, length));
	}

	/** Closes the innermost open element, as an empty tag when nothing was written into it. */
	public void endTag(String qName) {
		// Calls must nest, since qName is not checked against the innermost open name.
		String name = open.pop();
		if (inStartTag) {
			buffer.append("/>");
			inStartTag = false;
		} else {
			buffer.append("</").append(name).append('>');
		}
	}

	public void flush() {
		try {
			out.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
			// Cleared only after the write succeeds, so the text is kept when it fails.
			buffer.setLength(0);
		} catch (IOException e) {
			// Rethrown unchecked, as flush declares no exception.
			throw new IllegalStateException(e);
		}
	}

	/** Closes the elements still open, then writes everything out. */
	public void endDocument() throws IOException {
		while (!open.isEmpty()) {
			endTag(open.peek());
		}
		flush();
	}

	private void escape(String text, boolean attribute) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': buffer.append("&lt;"); break;
				case '>': buffer.append("&gt;"); break;
				case '&': buffer.append("&amp;"); break;
				// Only attribute values stand in double quotes, so only they need '"' escaped;
				// apostrophes stay as they are.
				case '"': buffer.append(attribute ? "&quot;" : "\""); break;
				default: buffer.append(c);
			}
		}
	}
}
