package app.office.pptx.part.slide;

import app.document.util.AndroidHost;
import app.office.pptx.part.SlideRels;
import app.office.pptx.part.info.SlideInfo;
import app.ooxml.names.TreeNode;

/**
 * One loaded slide: its parsed part (p:sld), its relationships, its notes (slideInfo) and its
 * position in the slide list. The attribute "Key_SlideLayout" holds the path of its layout.
 */
public class SlidePart extends TreeNode {
	public SlideInfo slideInfo;
	private final AndroidHost host;
	private SlideRels relations;
	private TreeNode content;

	public SlidePart(AndroidHost host) {
		this.host = host;
	}

	public void setRelations(SlideRels relations) {
		this.relations = relations;
	}

	public SlideRels getRelations() {
		return relations;
	}

	public void setContent(TreeNode content) {
		this.content = content;
	}

	public TreeNode getRoot() {
		return content;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTarget(String id) {
		return relations == null ? null : relations.getTarget(id);
	}

	/** The target of relationship id when it has the relationship type type, else null. */
	public String getTargetByType(String id, String type) {
		// Ids come from the map resolve builds, so entries without Id or Target are never found.
		TreeNode rel = relations == null || id == null ? null : relations.relations.get(id);
		// Unlike getTargetOfType, the whole Type is compared, so type must be the full
		// relationship type URI; a null type throws once a relationship is found.
		return rel != null && type.equals(rel.getAttribute("Type")) ? rel.getAttribute("path") : null;
	}
}
