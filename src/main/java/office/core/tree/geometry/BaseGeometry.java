package office.core.tree.geometry;

import app.ooxml.names.TreeNode;

/**
 * One preset or custom geometry (a:custGeom, or an entry of presetShapeDefinitions.xml, named by
 * its preset): its adjust values (avLst), guides (gdLst), text rectangle (rect) and paths (pathLst),
 * each a named child.
 */
public class BaseGeometry extends TreeNode {

	/**
	 * Each list is a named child; GeometryFactory adds only the parts a definition has, so any of
	 * them may be missing.
	 */
	public TreeNode getAvList() {
		return getChild("avLst");
	}

	public TreeNode getGdList() {
		return getChild("gdLst");
	}

	public TreeNode getRect() {
		return getChild("rect");
	}

	public TreeNode getPathList() {
		return getChild("pathLst");
	}
}
