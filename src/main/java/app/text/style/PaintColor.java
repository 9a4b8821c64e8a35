/*
 * Holds one color value and applies it to a Paint as a solid fill.
 */
package app.text.style;

import android.graphics.Paint;

public class PaintColor {
	public int color;

	public void applyPaint(Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
	}
}
