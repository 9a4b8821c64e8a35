/*
 * Adapts a tag-level parser callback stream to a chain of ElementHandlers. Each start tag is
 * wrapped in IndexedAttributes carrying the parser's index, and its tag string is the name alone
 * or attrText:name. While elementHandler is null, start tags go to the onStartElement hook, where
 * a subclass can install a handler. After that, every start, text and end event is forwarded to
 * that handler until its handleEnd reports that its own element has closed. Then onEndElement
 * runs, so the subclass can copy the built node into result, and the handler is cleared.
 */
package app.chart.parse;

import app.office.context.DocumentContext;
import app.document.util.DocException;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;
import app.office.xml.IndexedAttributes;
import app.office.content.ContentSink;
import app.office.xml.handler.SaxHandler;

import android.text.TextUtils;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * 文件处理器
 * 
 *
 */
public class DocumentHandler implements SaxHandler {
    public static final int KIND_FIRST = 0;
    public static final int KIND_SECOND = 1;
    public static final int KIND_THIRD = 2;
	protected ColorConverter context = null;
	protected DocumentContext listener = null;
	protected TreeNode result = null;
	protected ElementHandler elementHandler = null;
	private ElementHandler defaultHandler = null;
	protected ContentSink contentSink;

	
	/**
	 * 构造函数
	 */
	public DocumentHandler(ColorConverter context) {
		this.context = context;
		listener = context.getTextStyle();
	}
	
	public void setContentSink(ContentSink sink) { this.contentSink = sink; }

	@Override
	public void onStartTag(String name, Map<String,String> extras, String attrText, final int index) {
		try {
			IndexedAttributes attrs = new IndexedAttributes(extras, attrText);
			// The index becomes the node priority in ElementHandler.beginNode unless a childIndex
			// overrides it.
			attrs.setIndex(index);
			// uri is always null here; e.g. name "barChart" with attrText "c" gives tag
			// "c:barChart", and an empty attrText gives just "barChart".
			dispatchStart(null, name, TextUtils.isEmpty(attrText) ? name : attrText + ":" + name, attrs);
		} catch (DocException e) {
			// A start tag that fails is only printed, and parsing goes on with the next callback.
			e.printStackTrace();
		}
	}

	@Override
	public void onText(String text) {
		char[] chs = text.toCharArray();
		dispatchText(chs,0,chs.length);
	}

	@Override
	public void onEndTag(String name, String attrText) {
		dispatchEnd(null, name, TextUtils.isEmpty(attrText) ? name : attrText + ":" + name);
	}

	@Override
	public void onIgnorable(String text) {

	}

	@Override
	public void onDeclaration(String text) {

	}

	@Override
	public void onDocumentEnd() {
		finishDocument();
	}

	public void dispatchStart(String uri, String name, String tag, Attributes atts) throws DocException {
		if(elementHandler != null){
			try {
				elementHandler.handleStart(uri, name, tag, atts);
			} catch (DocException e) {
				throw e;
			}
		}else{
			onStartElement(uri, name, tag, atts);
		}
		
	}
	
	public void dispatchEnd(String uri, String name, String tag) {
		// End tags that arrive while no handler is installed are ignored.
		if(elementHandler != null){
			if(this.elementHandler.handleEnd(uri, name, tag)){
				// onEndElement runs before the handler is dropped, while its node can still be
				// read through elementHandler.
				onEndElement(uri, name, tag);
				this.elementHandler = null;
			}
		}
	}
	public void dispatchText(char[] ch, int start, int length) {
		if(this.elementHandler != null){
			this.elementHandler.handleText(ch, start, length);
		}else{
			onTextContent(ch, start, length);
		}
	}
	public void onTextContent(char[] ch, int start, int length) {}

	public void onStartElement(String uri, String name, String tag,
			Attributes attrs) {}
	
	public void onEndElement(String uri, String localName, String qName) {}

	public TreeNode getResult() { return this.result; }

    public ElementHandler getDefaultHandler() {
		// Created on the first call and reused on every later call.
		if(this.defaultHandler == null)
			this.defaultHandler = new ElementHandler(this.context);
		return this.defaultHandler;
	}
	
	public void onFinish() {}
	
	public void finishDocument() { onFinish(); }

	public void onRelease() {}
	
	public void releaseResources() { onRelease(); }
	
	@Override
	public void close() { 
		releaseResources();
	}
}
