package app.xml.writer;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.xml.sax.Attributes;

/**
 * Thin wrapper that feeds SAX-style start, text and end events into an XmlEmitter; every element
 * call is forwarded as it arrives, with no buffering here.
 */
public class XmlWriter {
	XmlEmitter writer = null;
	String currentTag = "";
	private String path;
	private OutputStream file;
	
	/** A writer of the part file at path; open creates the file, close finishes it. */
	public XmlWriter(String path) {
		this.path = path;
	}
	
	public XmlWriter(OutputStream out) {
		init(out, true);
	}
	
	public XmlWriter(OutputStream out, boolean declaration) {
		init(out,declaration);
	
	}
	
	private void init(OutputStream out, boolean declaration) {
		this.writer = new XmlEmitter(out);
		if(declaration) {
			// 文件头
			this.writer.writeRaw("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");	
		}
	}
	
	public void closeDocument() throws Exception{
		if(this.writer != null)
			this.writer.endDocument();
	}
	
	/**
	 * Returns null when no emitter exists; otherwise the emitter's own buffer, not a copy made
	 * here.
	 */
	public StringBuilder getOutput(){
		if(this.writer != null)
			return this.writer.getBuffer();
		else
		    return null;	
	}
	
	public void flush() {
		if (this.writer != null)
			this.writer.flush(); 
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attrs) throws Exception {
		// Skips a pseudo-element named "?xml" and empty names, so a declaration echoed as an
		// element is never written twice; endElement applies the same filter to keep tags
		// balanced.
		if (!"?xml".equals(qName) && !TextUtils.isEmpty(qName)) {
			writer.startTag(uri, qName);
			this.writer.beginAttributes();
			if (attrs != null) {
				int len = attrs.getLength();
				for (int i = 0; i < len; i++) {
					this.writer.writeAttribute(attrs.getQName(i), attrs.getValue(i));
				}
			}
			this.currentTag = qName;
			// Attributes must all be written before the start tag is closed; the false argument is
			// passed straight to the emitter.
			this.writer.closeStartTag(false);
		}
	}
	
	public void writeText(StringBuilder sbf){
		try{
			if(TextUtils.isEmpty(sbf))
				return;
			if(this.writer != null)
				this.writer.writeText(sbf.toString());
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	public void writeText(String text){
		try{
			if(TextUtils.isEmpty(text))
				return;
			if(this.writer != null)
				this.writer.writeText(text);
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	public void writeChars(char ach[], int start, int length)throws Exception{
		// Unlike writeText, this has no null check on the emitter and lets exceptions reach the
		// caller.
		this.writer.writeChars(ach, start, length);
	}
	
	public void finishStartTag(){
		if(this.writer != null)
			this.writer.finishStartTag();
	}
	
	public void endElement(String uri, String localName, String qName) throws Exception {
		if (!"?xml".equals(qName) && !TextUtils.isEmpty(qName)) {
		  this.writer.endTag(qName);
		  this.currentTag = "";
		}
	}
	
	public void onOpen() throws Exception {
		
	}
	
	public void onFinish() throws Exception {
		
	}

	// The part writers (docx) name elements by qualified name ("w:tbl").

	/** Creates the part file and its missing parent folders when createDirs is set. */
	public void open(boolean createDirs) {
		File f = new File(path);
		if (createDirs && f.getParentFile() != null) f.getParentFile().mkdirs();
		try {
			this.file = new FileOutputStream(f);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		init(file, false);
	}

	/** Closes what is still open, writes everything out and closes the part file. */
	public void close() {
		try {
			closeDocument();
			if (file != null) file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A start tag with no attributes; a name beginning with '?' is written as a processing instruction. */
	public void startTag(String qName) {
		if (qName.startsWith("?")) {
			writer.writeRaw("<" + qName + ">");
		} else {
			beginElement(qName, false);
		}
	}

	public void startElement(String qName) {
		startTag(qName);
	}

	/** Opens a start tag; with withAttributes it stays open for attribute() until closeStartTag or closeEmpty. */
	public void beginElement(String qName, boolean withAttributes) {
		writer.startTag(null, qName);
		writer.beginAttributes();
		this.currentTag = qName;
		if (!withAttributes) writer.closeStartTag(false);
	}

	public void startElement(String qName, boolean withAttributes) {
		beginElement(qName, withAttributes);
	}

	public void attribute(String qName, String value) {
		writer.writeAttribute(qName, value);
	}

	public void writeAttribute(String qName, String value) {
		attribute(qName, value);
	}

	/** Ends the open start tag; with empty the element ends with it. uri and withAttributes are not used by the emitter. */
	public void closeStartTag(String uri, boolean withAttributes, boolean empty) {
		writer.closeStartTag(empty);
	}

	/** Ends the open start tag and the element with it ("/>"). */
	public void closeEmpty(String uri, boolean withAttributes) {
		writer.closeStartTag(true);
	}

	public void closeEmptyElement(String uri, boolean withAttributes) {
		closeEmpty(uri, withAttributes);
	}

	public void endTag(String qName) {
		writer.endTag(qName);
		this.currentTag = "";
	}

	public void endElement(String qName) {
		endTag(qName);
	}

	/** A whole element holding text. */
	public void writeElement(String qName, String text) {
		beginElement(qName, false);
		writeText(text);
		endTag(qName);
	}

	public void writeRaw(String xml) {
		writer.writeRaw(xml);
	}

	// The document nodes pass a namespace prefix ("" for none), a local name and a namespace uri.

	/** Opens a start tag that takes attributes until the first child or text. */
	public void startElement(String prefix, String localName, String uri) {
		beginElement(qualify(prefix, localName), true);
	}

	public void startTag(String prefix, String localName, String uri) {
		startElement(prefix, localName, uri);
	}

	/** An attribute of the start tag that is open. */
	public void attribute(String prefix, String localName, String uri, String value) {
		writer.writeAttribute(qualify(prefix, localName), value);
	}

	public void addAttribute(String prefix, String localName, String uri, String value) {
		attribute(prefix, localName, uri, value);
	}

	public void writeElement(String prefix, String localName, String uri, String value) {
		attribute(prefix, localName, uri, value);
	}

	public void writeValueElement(String prefix, String localName, String uri, String value) {
		attribute(prefix, localName, uri, value);
	}

	/** Closes the innermost open element. */
	public void endElement() {
		writer.endTag(null);
		this.currentTag = "";
	}

	public void endTag() {
		endElement();
	}

	private static String qualify(String prefix, String localName) {
		return TextUtils.isEmpty(prefix) ? localName : prefix + ":" + localName;
	}
}
