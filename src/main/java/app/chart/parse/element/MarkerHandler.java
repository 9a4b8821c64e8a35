package app.chart.parse.element;

import app.chart.series.MarkerNode;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;

/**
 * The marker of a series (c:marker): symbol and size are attributes, spPr a child.
 */
public class MarkerHandler extends ChartBodyHandler {
	public MarkerHandler(ColorConverter context) {
		super(context);
	}

	@Override
	protected TreeNode createNode(String name) {
		// Only the marker element becomes a MarkerNode. spPr below it gets its own handler's node.
		return new MarkerNode();
	}
}
