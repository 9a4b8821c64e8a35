package office.core.tree.geometry;

import app.ooxml.names.TreeNode;

/** An arcTo command: radii wR, hR and the start and sweep angles (60000ths of a degree). */
public class ArcTo extends TreeNode {
	public String getWidthRadius() {
		// Returned raw as strings; numbers are not parsed here.
		return getAttribute("wR");
	}

	public String getHeightRadius() {
		return getAttribute("hR");
	}

	/**
	 * In 60000ths of a degree, so 5400000 is 90 degrees.
	 */
	public String getStartAngle() {
		return getAttribute("stAng");
	}

	public String getSweepAngle() {
		return getAttribute("swAng");
	}
}
