package app.chart.parse.element;

import app.ooxml.names.ColorConverter;

/**
 * The minor gridlines of an axis (c:minorGridlines): their line in spPr.
 */
public class MinorGridlinesHandler extends ChartBodyHandler {
	/**
	 * With no overrides, this parses exactly as ChartBodyHandler does.
	 */
	public MinorGridlinesHandler(ColorConverter context) {
		super(context);
	}
}
