package office.chart.util;

import android.graphics.Paint;
import android.text.TextPaint;

import app.drawing.text.TextMeasurement;

/**
 * Measures a single line of text at a text size in pixels.
 */
public class TextMeasure {
    public static TextMeasurement measure(String text, int size) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        // null is measured as "", giving width 0 but still a full line height.
        String shown = text == null ? "" : text;
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // The width is rounded up; ascent is negative, so ascent -28 and descent 7 give a height
        // of 35.
        return new TextMeasurement((int) Math.ceil(paint.measureText(shown)), metrics.descent - metrics.ascent);
    }
}
