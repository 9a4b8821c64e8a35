package app.chart.series;

import app.ooxml.names.TreeNode;

/**
 * Root node of a parsed chart part (c:chartSpace), as ChartHandler builds it.
 */
public class ChartModel extends TreeNode {
}
