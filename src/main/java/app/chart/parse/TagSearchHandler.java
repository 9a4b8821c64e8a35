/*
 * Mirrors an element subtree into plain TreeNodes, using one TagSearchHandler per nested element.
 * Given a target name, it instead walks down to the first element whose local name matches
 * case-insensitively and hands that element to the supplied handler.
 */
package app.chart.parse;

import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;

import org.xml.sax.Attributes;

public class TagSearchHandler extends ElementHandler {
	
	private String targetTag;
	private ElementHandler targetHandler; 
	private boolean matched = false;

	public TagSearchHandler(ColorConverter context, String targetTag, ElementHandler targetHandler) {
		super(context);
		this.targetTag = targetTag;
		this.targetHandler = targetHandler;
	}

	@Override
	public void onStart(String title, String name, String tag,
			Attributes attrs) {
		if(this.targetTag != null) {
			// After a match, this searcher starts no further child handlers.
			if(!matched) {
				if(name.equalsIgnoreCase(targetTag)) {
					matched = true;
					this.child = this.targetHandler;
					this.child.beginNode(title, name, tag, attrs);
				}else {
					this.child = new TagSearchHandler(context, this.targetTag, this.targetHandler);
					this.child.beginNode(title, name, tag, attrs);
				}
			}
		}else {
			this.child = new TagSearchHandler(context, targetTag, this.targetHandler);
			this.child.beginNode(title, name, tag, attrs);
		}
		
	}

	@Override
	public void onBegin(String title, String name, String tag, Attributes attrs) {
		this.node = new TreeNode();
		this.node.name = name;
		this.applyAttributes(attrs);
	}

	@Override
	public void onEnd(String title, String name, String tag) {
		TreeNode result = this.child.getNode();
		if(this.targetTag != null) {
			// The found node replaces this level's own node, so it is passed up through each
			// searching ancestor.
			if(result.name != null && result.name.equalsIgnoreCase(targetTag)){
				matched = true;
				this.node = result;
			}
		}else{
			// Children of wrapPolygon are added without a key; elsewhere each child node goes
			// under its element's local name.
			if (node.name.equals("wrapPolygon")) {
				node.addChild(result);
			} else if (result != null) {
				this.node.putChild(name, result);
			}
		}
	}

	public TagSearchHandler(ColorConverter context) {
		super(context);
	}

	@Override
	public void onText(char[] ch, int start, int length) {
		String text = new String(ch, start, length);
		// Text split over several callbacks is joined: "ab" then "c" gives "abc".
		if (this.node.content != null) {
			this.node.content = this.node.content.concat(text);
		} else {
			this.node.content = text;
		}
	}
}
