package app.office.pptx.part.slide;

import app.office.pptx.part.PartRelations;
import app.ooxml.names.TreeNode;

/**
 * A slide layout: its parsed part (p:sldLayout) and its relationships (the master, images).
 */
public class SlideLayoutPart extends TreeNode {
	/**
	 * Typed as TreeNode, but ids and the master path are resolved only when a PartRelations is
	 * set.
	 */
	private TreeNode relations;
	private TreeNode content;

	public void setRelations(TreeNode relations) {
		this.relations = relations;
	}

	public TreeNode getRelations() {
		return relations;
	}

	public void setContent(TreeNode content) {
		this.content = content;
	}

	public TreeNode getRoot() {
		return content;
	}

	public String getTarget(String id) {
		// Null when no relations are set or they are not a PartRelations.
		return relations instanceof PartRelations ? ((PartRelations) relations).getTarget(id) : null;
	}

	/** The path of the layout's slide master, or null. */
	public String getMasterPath() {
		// The first slideMaster relationship in document order is taken.
		return relations instanceof PartRelations ? ((PartRelations) relations).getTargetOfType("slideMaster") : null;
	}
}
