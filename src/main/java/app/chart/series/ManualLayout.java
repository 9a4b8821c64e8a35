package app.chart.series;

import app.ooxml.names.TreeNode;

/**
 * A c:manualLayout element: its settings (layoutTarget, xMode, yMode, x, y, w, h) are attributes.
 * ChartValueParser.toLayout reads it.
 */
public class ManualLayout extends TreeNode {
}
