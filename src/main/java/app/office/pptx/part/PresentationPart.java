package app.office.pptx.part;

import app.ooxml.names.OoxmlConstants;
import app.ooxml.names.TreeNode;

/**
 * The relationships of the presentation part (masters, slides, theme, table styles...), also
 * used for a theme's relationships.
 */
public class PresentationPart extends PartRelations {

	/** The package path of the part that relId names, its target taken relative to root. */
	public String getPartPath(String relId, String root) {
		// The map is filled only by resolve, so before that every id gives null here and in the
		// methods below.
		TreeNode rel = relId == null ? null : relations.get(relId);
		String target = rel == null ? null : rel.getAttribute("Target");
		// This reads the raw Target and resolves it against the given root, not the one resolve
		// used.
		return target == null ? null : resolvePath(root, target);
	}

	/** The relationships part of that part, e.g. "ppt/slideMasters/_rels/slideMaster1.xml.rels". */
	public String getRelsPath(String relId, String root) {
		String part = getPartPath(relId, root);
		return part == null ? null : OoxmlConstants.getRelsPath(part);
	}

	/** The folder of that part, which its own relationships are relative to. */
	public String getBasePath(String relId, String root) {
		String part = getPartPath(relId, root);
		return part == null ? null : OoxmlConstants.getParentPath(part);
	}

	public String getTableStylesPath() {
		return getTargetOfType("tableStyles");
	}

	public String getThemePath() {
		return getTargetOfType("theme");
	}
}
