package app.chart.series;

import app.ooxml.names.TreeNode;

/**
 * One point of a string cache (c:pt): attribute idx, and its text in the child v.
 */
public class StringPoint extends TreeNode {
	/**
	 * Null when the point has no v child.
	 */
	public String getText() {
		TreeNode v = getChild("v");
		return v != null ? v.getContent() : null;
	}
}
