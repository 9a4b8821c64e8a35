package app.office.pptx.part.master;

import app.office.pptx.part.PartRelations;
import app.ooxml.names.TreeNode;

/**
 * A slide master: the attribute "sldMaster" holds its part path, the child "Relationship" its
 * relationships, and the child "sldMaster" its content once loaded.
 */
public class SlideRelationMap extends TreeNode {

	public String getTarget(String id) {
		// Null when the relationships child is missing or not a PartRelations, so such a master
		// resolves no id.
		TreeNode rels = getChild("Relationship");
		return rels instanceof PartRelations ? ((PartRelations) rels).getTarget(id) : null;
	}
}
