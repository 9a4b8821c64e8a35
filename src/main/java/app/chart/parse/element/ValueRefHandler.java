package app.chart.parse.element;

import app.chart.series.ValuesNode;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;

/**
 * The values of a series (c:val, c:yVal, c:xVal, c:bubbleSize): numRef or strRef with its cache.
 */
public class ValueRefHandler extends ChartBodyHandler {
	public ValueRefHandler(ColorConverter context) {
		super(context);
	}

	@Override
	protected TreeNode createNode(String name) {
		return new ValuesNode();
	}
}
