package app.drawing.chart.model;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * The text style of chart labels: colour (ARGB) and typeface.
 */
public class TextStyle {
	public int color = Color.BLACK;
	public Typeface typeface;
	/** Text size in pixels. */
	public float fontSize = 20;

	/** Takes the values of other; a null other leaves this style as it is. */
	public void copyFrom(TextStyle other) {
		if (other == null) {
			return;
		}
		this.color = other.color;
		// The typeface is shared by reference, not copied.
		this.typeface = other.typeface;
		this.fontSize = other.fontSize;
	}
}
