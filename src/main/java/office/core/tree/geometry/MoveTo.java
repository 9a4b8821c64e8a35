package office.core.tree.geometry;

import app.ooxml.names.TreeNode;

/** A moveTo command of a path: its point (x, y) as guide names or numbers. */
public class MoveTo extends TreeNode {
	/**
	 * x and y are resolved against the evaluated guides by ResultCallback.resolveX and resolveY.
	 */
	public String getX() {
		return getAttribute("x");
	}

	public String getY() {
		return getAttribute("y");
	}
}
