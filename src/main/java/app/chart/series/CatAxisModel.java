package app.chart.series;

import app.ooxml.names.TreeNode;

/**
 * The category axis of a chart's plot area (c:catAx), as CatAxisHandler builds it: axId, crossAx,
 * axPos, delete and the other settings are attributes.
 */
public class CatAxisModel extends TreeNode {
}
