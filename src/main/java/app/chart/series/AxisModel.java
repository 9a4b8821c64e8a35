package app.chart.series;

import app.ooxml.names.TreeNode;

/**
 * A value, date or series axis of a chart's plot area (c:valAx, c:dateAx, c:serAx), as AxisHandler
 * builds it: axId, crossAx, axPos, delete and the other settings are attributes.
 */
public class AxisModel extends TreeNode {
}
