package app.office.model.diagram;

import app.ooxml.names.TreeNode;

/**
 * A SmartArt data part (dgm:dataModel): its points (ptLst), connections (cxnLst), background (bg)
 * and outline (whole).
 */
public class DiagramPart extends TreeNode {

	/**
	 * The relationship id (of the slide) of the drawing that was saved with the data
	 * (dsp:dataModelExt relId), or null.
	 */
	public String getDrawingPath() {
		TreeNode ext = find(this, "dataModelExt");
		return ext == null ? null : ext.getAttribute("relId");
	}

	/**
	 * Depth-first in document order, testing the node itself before its children; the first match
	 * wins.
	 */
	private static TreeNode find(TreeNode node, String name) {
		if (name.equals(node.name)) {
			return node;
		}
		if (node.children != null) {
			for (TreeNode child : node.children) {
				TreeNode found = find(child, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
