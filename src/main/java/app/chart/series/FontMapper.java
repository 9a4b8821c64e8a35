package app.chart.series;

import android.graphics.Typeface;

/**
 * Maps the typeface name of DrawingML character properties (latin typeface) to an Android
 * Typeface.
 */
public class FontMapper {
	public static Typeface toTypeface(String name) {
		// The style is always NORMAL. The name selects only the family.
		return Typeface.create(name, Typeface.NORMAL);
	}
}
