package app.office.pptx.part;

import app.ooxml.names.TreeNode;

/**
 * The presentation part (p:presentation): the lists of slide masters, slides and notes masters,
 * each entry naming its part by relationship id, and the slide size (sldSz, in EMU).
 */
public class PresentationRelations extends TreeNode {

	public TreeNode getSlideMasterList() {
		// A deck may leave out a list (no notes master means no notesMasterIdLst), so callers must
		// allow for it.
		return getChild("sldMasterIdLst");
	}

	public TreeNode getSlideList() {
		return getChild("sldIdLst");
	}

	public TreeNode getNotesMasterList() {
		return getChild("notesMasterIdLst");
	}
}
