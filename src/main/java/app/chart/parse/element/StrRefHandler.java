package app.chart.parse.element;

import app.ooxml.names.ColorConverter;

/**
 * A string reference (c:strRef): the formula (f) and its StrCache (strCache, StringPoints in
 * order) by name.
 */
public class StrRefHandler extends ChartBodyHandler {
	/**
	 * With no overrides, strCache and its points come from ChartBodyHandler.createNode.
	 */
	public StrRefHandler(ColorConverter context) {
		super(context);
	}
}
