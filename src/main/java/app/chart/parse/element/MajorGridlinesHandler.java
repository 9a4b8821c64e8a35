package app.chart.parse.element;

import app.ooxml.names.ColorConverter;

/**
 * The major gridlines of an axis (c:majorGridlines): their line in spPr.
 */
public class MajorGridlinesHandler extends ChartBodyHandler {
	/**
	 * With no overrides, this parses exactly as ChartBodyHandler does.
	 */
	public MajorGridlinesHandler(ColorConverter context) {
		super(context);
	}
}
