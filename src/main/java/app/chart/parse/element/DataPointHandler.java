package app.chart.parse.element;

import app.ooxml.names.ColorConverter;

/**
 * One data point of a series (c:dPt): idx is an attribute (SeriesHandler keys the point by it);
 * invertIfNegative, explosion, spPr and pictureOptions are children by name.
 */
public class DataPointHandler extends ChartBodyHandler {
	/**
	 * With no overrides, a data point is parsed just as ChartBodyHandler parses any element.
	 */
	public DataPointHandler(ColorConverter context) {
		super(context);
	}
}
