/*
 * Base of a chain of nested handlers that turn one element and its descendants into a TreeNode. A
 * handler forwards each start, text and end event to its active child. When it has no child, it
 * handles the event through the onStart, onText and onEnd hooks, where subclasses create and begin
 * a child for a nested element. The open-tag count in depth tells each handler when its own
 * element has ended, and its parent then collects the child's node in onEnd.
 */
package app.chart.parse;

import app.office.context.DocumentContext;
import app.document.util.DocException;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;
import app.office.xml.IndexedAttributes;

import org.xml.sax.Attributes;

/**
 * 文件处理器
 *
 */
public class ElementHandler {
	protected DocumentContext listener;
	protected TreeNode node = null;
	protected ElementHandler child = null;
	protected ColorConverter context = null;
	/**
	 * Set to 1 by beginNode, raised by one per nested start and lowered by one per end; 0 means
	 * this handler's own element has closed.
	 */
	public int depth;
	
	/**
	 * When 0 or more, it overrides the parser index as the node priority and is handed to children
	 * created in onStart.
	 */
	protected int childIndex = -1;
	
	public ElementHandler(ColorConverter context) {
		this.context = context;
		this.listener = context.getTextStyle();
	}
	
	public void beginNode(String title, String name, String tag,
			Attributes attrs) {
		depth = 1;
		this.child = null;
		this.node = null;
		this.onBegin(title, name, tag, attrs);
		// If onBegin created no node, the handler still tracks depth, but getNode returns null.
		if (this.node != null) {
			if(childIndex>=0){
				node.setPriority(childIndex);
			}else if (attrs instanceof IndexedAttributes) {
				int priority = ((IndexedAttributes) attrs).getIndex();
				node.setPriority(priority);
			}
			node.value = tag;
			node.name = name;
			node.title = title;
			node.label = attrs.getType(tag);
			this.applyAttributes(attrs);
		}
	}
	
	public void openNode(String name, Attributes attrs) {
		if (this.node != null){
			TreeNode temp = new TreeNode();
			temp.name = name;
			copyAttributes(temp,attrs);
			this.node.putChild(name, temp);
		}
	}
	
	public TreeNode getNode() {
		return this.node;
	}
	
	public boolean handleEnd(String title, String name, String tag) {
		this.depth--;
		// E.g. begun on <a>, depth is 1; <b> makes it 2; </b> makes it 1 and the child returns
		// true, so onEnd runs; </a> makes it 0 and true goes back to the parent.
		if (this.child != null && this.child.handleEnd(title, name, tag)) {
			this.onEnd(title, name, tag);
			this.child = null;
		}
		return this.depth == 0;
	}
	
	public void handleStart(String title, String name, String tag, Attributes attrs) throws DocException{
		// Every handler on the forwarding path reports the tag to its listener, not only the one
		// that finally handles it.
		listener.enterTag(tag);
		listener.readAttributes(tag,attrs);
		if (this.child != null) {
			this.child.handleStart(title, name, tag, attrs);
		} else {
			this.onStart(title, name, tag, attrs); 
			if(child != null && childIndex>=0){
				child.childIndex = childIndex;
				if(child.node != null){
					child.node.setPriority(childIndex);
				}
			}
		}
		this.depth++;
	}
	
	public void handleText(char[] ch, int start, int length) {
		if (this.child != null) {
			this.child.handleText(ch, start, length);
		} else {
			this.onText(ch, start, length);
		}
	}
	
	protected void applyAttributes(Attributes attrs) {
		copyAttributes(this.node,attrs);
	}
	
	public static void copyAttributes(TreeNode node,Attributes attrs){
		if (node != null && attrs != null) {
			node.label = attrs.getType("");
			int count = attrs.getLength();
			// Each attribute is stored twice: by local name through putAttribute and by qualified
			// name through setProperty.
			for (int i = 0; i < count; i++) {
				String name = attrs.getLocalName(i);
				String val = attrs.getQName(i);
				String value = attrs.getValue(i);
				node.putAttribute(name, value);
				node.setProperty(val, value);
			}
		}
	}
	
	public void onText(char[] ch, int start, int length) {
		
	}
	
	public void onStart(String title, String name, String tag, Attributes attrs) throws DocException{

	}
	
	public void onEnd(String title, String name, String tag) {

	}
	
	public void onBegin(String title, String name, String tag,
			Attributes attrs) {

	}
}
