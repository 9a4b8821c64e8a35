/*
 * Holds one axis label as a single-line BoringLayout that is cut with an ellipsis when it is too
 * long, drawn either level and centred on an origin point or turned by -45 degrees. setText
 * measures the natural size of the text, layout() builds the paint and layout and fills extent and
 * height, and draw() places the layout using those values. So the calls go setTextSize, setText,
 * layout, then draw.
 */
package com.quaviza.cchart.component;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import office.chart.util.TextMeasure;
import app.drawing.text.TextMeasurement;

public class AxisLabel implements ChartComponent {
    public static int MODE_HORIZONTAL = 0;
    public static int MODE_ROTATED = 1;

    private String text;
    private int textSize = 16;
    private BoringLayout layout;
    private float maxSize = 0;
    private float span=0;
    private TextMeasurement measurement;
    private float extent = 0;
    private float height = 0;
    private Point origin=new Point(0,0);
    private int mode = MODE_HORIZONTAL;
    public int color = Color.BLACK;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    public float getExtent() {
        return this.extent;
    }

    public boolean isTruncated() {
        // Compares the untruncated measured width with maxSize, so it throws a
        // NullPointerException until setText has run.
        return measurement.width > maxSize;
    }

    public void setText(String text) {
        this.text = text;
        // Measured with the current textSize, so setTextSize has to come first for the measurement
        // to match the drawn text.
        this.measurement = TextMeasure.measure(this.text, textSize);
    }

    public void setMaxSize(float size) {
        this.maxSize = size;
    }

    public float getHeight() {
        return height;
    }

    public void setSpan(float size) {
        this.span = size;
    }

    public void setOrigin(Point pt) {
        this.origin = pt;
    }

    @Override
    public void layout() {
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setColor(this.color);
        paint.setTextSize(textSize);

        if (mode==MODE_ROTATED) {
            // Rotated labels may be 1.4 times the span long, e.g. a span of 100 allows 140 pixels
            // before the ellipsis.
            int w = (int)(this.span * 1.4);
            layout = new BoringLayout(this.text, paint, w, Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0.0f, metricsFor(this.text, paint), true, TextUtils.TruncateAt.END, w);
            extent = this.maxSize;
            // A line turned by 45 degrees reaches up about 0.707 of its width, and that is what
            // this height approximates.
            height = layout.getLineWidth(0) * 0.7f;
        } else {
            int w = (int)maxSize;
            layout = new BoringLayout(this.text, paint, w, Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0.0f, metricsFor(this.text, paint), true, TextUtils.TruncateAt.END, w);
            // The width actually laid out, which after truncation is the text's own width or less.
            extent = layout.getLineWidth(0);
            height = measurement.height;
        }
    }

    public void draw(Canvas canvas) {
        canvas.save();
        if (mode == MODE_ROTATED) {
            canvas.translate(origin.x, origin.y - height/2.0f);
            canvas.rotate(-45);
            // After the rotation, shifting back by the line width and the layout height puts the
            // end of the text at the pivot.
            canvas.translate(-layout.getLineWidth(0), - layout.getHeight());
            layout.draw(canvas);
        } else {
            canvas.translate(origin.x - extent/2.0f, origin.y - height/2.0f);
            layout.draw(canvas);
        }
        // Undoes the translations and the rotation so later drawing on the canvas is not affected.
        canvas.restore();
    }

    private static BoringLayout.Metrics metricsFor(String text, TextPaint paint) {
        BoringLayout.Metrics metrics = new BoringLayout.Metrics();
        paint.getFontMetricsInt(metrics);
        // Rounded up so the layout is never given less than the full text width. The remaining
        // metrics come from the font.
        metrics.width = (int) Math.ceil(paint.measureText(text));
        return metrics;
    }

    @Override
    public void destroy() {

    }
}
