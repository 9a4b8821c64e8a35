package app.xml.writer;

import android.text.TextUtils;

import java.io.OutputStream;

import org.xml.sax.Attributes;

/**
 * Thin wrapper that feeds SAX-style start, text and end events into an XmlEmitter; every element
 * call is forwarded as it arrives, with no buffering here.
 */
public class XmlWriter {
	XmlEmitter writer = null;
	String currentTag = "";
	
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
}
