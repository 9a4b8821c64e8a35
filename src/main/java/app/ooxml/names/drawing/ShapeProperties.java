package app.ooxml.names.drawing;

import app.ooxml.names.TreeNode;

/**
 * The shape properties of a chart element (c:spPr): the fill element, ln and effectLst are
 * children by name.
 */
public class ShapeProperties extends TreeNode {
	private static final String[] FILLS = {"noFill", "solidFill", "gradFill", "blipFill", "pattFill", "grpFill"};

	/** The fill element (noFill, solidFill, gradFill, blipFill, pattFill or grpFill), null for none. */
	public TreeNode getFillNode() {
		// When several fill children are present, the first in FILLS order wins, so noFill is
		// found before solidFill.
		for (String name : FILLS) {
			if (getChild(name) != null) {
				return getChild(name);
			}
		}
		return null;
	}

	/** The outline (ln), null for none. */
	public TreeNode getLineNode() {
		return getChild("ln");
	}
}
