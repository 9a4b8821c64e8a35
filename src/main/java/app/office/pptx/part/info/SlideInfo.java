package app.office.pptx.part.info;

import app.ooxml.names.TreeNode;

/**
 * The notes of a slide (its notesSlide part); the part's root carries its path under
 * KEY_SLIDE_NAME.
 */
public class SlideInfo extends TreeNode {
	/**
	 * Despite the name, the value stored under this key is the notes part's path.
	 */
	public static final String KEY_SLIDE_NAME = "notesName";

	private TreeNode content;

	public void setContent(TreeNode content) {
		this.content = content;
	}

	public TreeNode getRoot() {
		return content;
	}

	public void setIndex(int index) {
		// index is inherited from TreeNode.
		this.index = index;
	}
}
