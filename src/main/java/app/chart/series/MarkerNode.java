package app.chart.series;

import app.ooxml.names.TreeNode;

/**
 * The marker of a series (c:marker): symbol and size are attributes, its look the child spPr.
 */
public class MarkerNode extends TreeNode {
	public String getSymbol() {
		// This is the raw setting, such as "circle" or "none", and null when not set.
		return getAttribute("symbol");
	}
}
