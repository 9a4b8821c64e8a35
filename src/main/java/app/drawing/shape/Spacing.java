/*
 * Holds a row count, a column count and a ratio, all starting at zero.
 */
package app.drawing.shape;

public class Spacing {
	public int rows = 0;
	public int cols = 0;
	public float ratio = 0;
}
