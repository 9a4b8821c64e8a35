package app.drawing.chart.model;

import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.ooxml.charting.model.ChartLayout;

/**
 * A trendline drawn over a series (c:trendline): its kind, look, polynomial order, whether the
 * equation and R squared are shown, and its label.
 */
public class ChartOverlay {
	/** Trendline kinds (c:trendlineType); NONE for a kind not known. */
	public static final int NONE = -1;
	public static final int EXPONENTIAL = 0;
	public static final int LINEAR = 1;
	public static final int LOGARITHMIC = 2;
	public static final int MOVING_AVERAGE = 3;
	public static final int POLYNOMIAL = 4;
	public static final int POWER = 5;
	/** The kinds the renderers draw: a fitted straight line and a fitted polynomial curve. */
	public static final int FIT_LINE = LINEAR;
	public static final int CURVE = POLYNOMIAL;
	public static final int TYPE_LINE = LINEAR;
	public static final int TYPE_CURVE = POLYNOMIAL;

	/**
	 * The type stays NONE until it is set, and parseType returns NONE for any value it does not
	 * know.
	 */
	public int type = NONE;
	public Fill fill;
	public LineStyle lineStyle;
	public int order;
	public int dispRSqr;
	public int dispEq;
	public String labelText;
	public Fill labelFill;
	public LineStyle labelLine;
	public ChartLayout labelLayout;

	/**
	 * The match is exact and case-sensitive on the c:trendlineType value. Null gives NONE.
	 */
	public static int parseType(String type) {
		if ("exp".equals(type)) {
			return EXPONENTIAL;
		} else if ("linear".equals(type)) {
			return LINEAR;
		} else if ("log".equals(type)) {
			return LOGARITHMIC;
		} else if ("movingAvg".equals(type)) {
			return MOVING_AVERAGE;
		} else if ("poly".equals(type)) {
			return POLYNOMIAL;
		} else if ("power".equals(type)) {
			return POWER;
		}
		return NONE;
	}

	public void setLabel(String text, Fill fill, LineStyle line, ChartLayout layout) {
		this.labelText = text;
		this.labelFill = fill;
		this.labelLine = line;
		this.labelLayout = layout;
	}
}
