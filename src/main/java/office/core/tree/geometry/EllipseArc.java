package office.core.tree.geometry;

import app.ooxml.names.TreeNode;

/**
 * An elliptical arc given by its bounding box (l, t, r, b) and the points (x1, y1) where it starts
 * and (x2, y2) where it ends, drawn clockwise or not (the VML arcTo/clockwiseArcTo form).
 */
public class EllipseArc extends TreeNode {
	/**
	 * The direction is a plain field, not one of the string attributes that the getters below
	 * read.
	 */
	public boolean clockwise;

	/**
	 * Values come back as the strings stored: guide names or numbers.
	 */
	public String getLeft() { return getAttribute("l"); }
	public String getTop() { return getAttribute("t"); }
	public String getRight() { return getAttribute("r"); }
	public String getBottom() { return getAttribute("b"); }
	public String getX1() { return getAttribute("x1"); }
	public String getY1() { return getAttribute("y1"); }
	public String getX2() { return getAttribute("x2"); }
	public String getY2() { return getAttribute("y2"); }
}
