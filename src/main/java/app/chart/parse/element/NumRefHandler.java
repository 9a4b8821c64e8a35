package app.chart.parse.element;

import app.ooxml.names.ColorConverter;

/**
 * A number reference (c:numRef): the formula (f) and its NumCache (numCache, points in order) by
 * name.
 */
public class NumRefHandler extends ChartBodyHandler {
	/**
	 * With no overrides, numCache still becomes a NumCache through ChartBodyHandler.createNode.
	 */
	public NumRefHandler(ColorConverter context) {
		super(context);
	}
}
