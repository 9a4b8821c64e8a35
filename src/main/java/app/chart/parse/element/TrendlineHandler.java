package app.chart.parse.element;

import app.ooxml.names.ColorConverter;

/**
 * A trendline of a series (c:trendline): trendlineType, order, period, dispRSqr and dispEq are
 * attributes; spPr and the label (trendlineLbl with layout and tx) are children by name.
 */
public class TrendlineHandler extends ChartBodyHandler {
	/**
	 * With no overrides, trendline settings with val become attributes as in ChartBodyHandler.
	 */
	public TrendlineHandler(ColorConverter context) {
		super(context);
	}
}
