package office.core.tree.geometry;

import app.ooxml.names.TreeNode;

/** A quadBezTo command: control point (x1, y1) and end point (x2, y2). */
public class QuadBezier extends TreeNode {
	/**
	 * The pt children are stored in order with suffixes 1 and 2.
	 */
	public String getX1() { return getAttribute("x1"); }
	public String getY1() { return getAttribute("y1"); }
	public String getX2() { return getAttribute("x2"); }
	public String getY2() { return getAttribute("y2"); }
}
