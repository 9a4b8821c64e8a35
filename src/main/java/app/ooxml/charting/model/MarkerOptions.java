package app.ooxml.charting.model;

import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;

/**
 * The marker of a series: its symbol (c:symbol), size in points and look.
 */
public class MarkerOptions {
	/**
	 * No defaults: fill, line and symbol start null, and size starts at 0.
	 */
	public Fill fill;
	public LineStyle line;
	public String symbol;
	public int size;
}
