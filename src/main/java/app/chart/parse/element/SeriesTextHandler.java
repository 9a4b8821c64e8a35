package app.chart.parse.element;

import app.chart.series.TextNode;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;

/**
 * The text of a series name, title or label (c:tx): strRef with its cache, rich text (rich) or a
 * literal value (v).
 */
public class SeriesTextHandler extends ChartBodyHandler {
	public SeriesTextHandler(ColorConverter context) {
		super(context);
	}

	@Override
	protected TreeNode createNode(String name) {
		// Only the tx element becomes a TextNode. strRef, rich and v below it keep the nodes of
		// their own handlers.
		return new TextNode();
	}
}
