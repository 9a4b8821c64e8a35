package app.ooxml.charting.model;

/**
 * A manual layout of a chart element (c:manualLayout) as numbers: x, y, width and height are
 * fractions of the chart (NaN when not set); the modes say whether x and y are the position
 * ("edge") or an offset from the automatic one ("factor").
 */
public class ChartLayout {
	/**
	 * NaN, not 0, marks an unset value, since 0 is a valid fraction; test it with Float.isNaN.
	 */
	public float x = Float.NaN;
	public float y = Float.NaN;
	public float width = Float.NaN;
	public float height = Float.NaN;
	public String xMode;
	public String yMode;
	/** "inner" (the plot area without tick labels) or "outer". */
	public String target;
}
