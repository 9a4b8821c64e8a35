/*
 * Turns one series of values into a candlestick-like glyph. prepare maps each value to a pixel
 * height inside bounds using the AxisScale range. It then builds up to two vertical lines and at
 * most one body rectangle as Paths, and fills points with one PointF per value. drawPaths draws
 * those Paths in a y-up space whose origin is the value baseline. bounds, values and setOffsets
 * must be set before prepare, which clears the previous Paths on each call.
 */
package com.quaviza.cchart.component;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import app.office.chart.model.AxisScale;
import app.drawing.shape.Fill;

public class ChartLineRenderer implements ChartComponent {

    private AxisScale config;
    public int seriesIndex = 0;

    public RectF bounds = new RectF();
    public PointF[] points;
    public float[] values;
    public RectF[] barRects;
    /**
     * Pixel distance from the baseline up to the axis max. prepare sets it, and drawPaths
     * translates by it before flipping y.
     */
    public float offsetY = 0;
    public ArrayList<Fill> series = new ArrayList<>();
    private float offsetX = 0;
    private float barWidthRatio = 0;

    Path minLine = null;
    Path maxLine = null;
    Path upBar = null;
    Path downBar = null;

    public ChartLineRenderer(AxisScale config) {
        this.config = config;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void prepare() {
        // Cleared first so a call with null or empty values leaves nothing from an earlier run for
        // drawPaths to draw.
        minLine = null;
        maxLine = null;
        upBar = null;
        downBar = null;
        if (values == null) {
            return;
        }
        if (values.length < 1) {
            return;
        }
        double gap = config.getMax() - config.getMin();
        // Pixels per value unit, e.g. height 200 over min 0 and max 100 gives 2.
        double perValue = bounds.height() / gap;

        Float highest = null;
        Float lowest = null;

        float baseValue = config.getMin();

        // range spans zero: measure from the zero baseline
        if (config.getMax() > 0 && config.getMin() < 0) {
            baseValue = 0;
            gap = config.getMax();
        }
        // e.g. min -50, max 50 and height 200 give perValue 2, gap 50 and offsetY 100, so zero
        // sits halfway down bounds.
        this.offsetY = (float) (gap * perValue);
        float barWidth = bounds.width();
        // Shared x for the lines and points: half the bar-width share, e.g. width 80 and ratio 0.5
        // give 20.
        float offsetX = (bounds.width() * barWidthRatio) / 2;

        if (this.values.length > 0) {
            Float open = this.values[0];
            Float close = this.values[this.values.length - 1];

            // Only the middle values set highest and lowest; with fewer than three values both
            // stay null.
            for (int i = 1; i < (this.values.length - 1); i++) {

                if (i == 1) {
                    highest = this.values[i];
                    lowest = this.values[i];
                } else {
                    if (highest < this.values[i]) {
                        highest = this.values[i];
                    }
                    if (lowest > this.values[i]) {
                        lowest = this.values[i];
                    }
                }
            }


            // If the first value is above every middle value, it becomes the top of the upper line
            // and no body is drawn; e.g. [90, 50, 5, 40] gives highest 90 and no bar.
            boolean isUpChart = true;
            if (highest != null && open > highest) {
                highest = open;
                isUpChart = false;
            }

            if (lowest != null) {
                lowest = (float) ((lowest - baseValue) * perValue);
            }
            if (highest != null) {
                highest = (float) ((highest - baseValue) * perValue);
            }
            if (open != null) {
                open = (float) ((open - baseValue) * perValue);
            }
            if (close != null) {
                close = (float) ((close - baseValue) * perValue);
            }

            // The lower line spans lowest to open and the upper line spans close to highest; e.g.
            // [10, 50, 5, 40] at scale 2 gives lines over 10..20 and 80..100 pixels.
            if (open != null && lowest != null) {
                minLine = createLine(offsetX, lowest, offsetX, open);
            }
            if (highest != null && close != null) {
                maxLine = createLine(offsetX, close, offsetX, highest);
            }

            if (open != null && close != null && isUpChart) {
                // open above close fills upBar, otherwise (equal included) downBar is set; both
                // are half the bounds width and centered, e.g. width 40 gives 20 wide starting at
                // 10.
                if (open > close) {
                    float realWidth = barWidth * 0.5f;
                    float off = (barWidth - realWidth) / 2;
                    upBar = createBar(off, open, off, close, realWidth);
                } else {
                    float realWidth = barWidth * 0.5f;
                    float off = (barWidth - realWidth) / 2;
                    downBar = createBar(off, open, off, close, realWidth);
                }
            }
        }

        // One point per value, all at the same x, with y in pixels from the baseline.
        this.points = new PointF[this.values.length];

        for (int i = 0; i < this.points.length; i++) {
            this.points[i] = new PointF();
            this.points[i].x = offsetX;
            this.points[i].y = (this.values[i] - baseValue) * (float) perValue;
        }
    }

    Path createLine(float x0, float y0, float x1, float y1) {
        Path path = new Path();
        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        return path;
    }

    Path createBar(float x0, float y0, float x1, float y1, float width) {
        Path path = new Path();
        path.moveTo(x0, y0);
        path.lineTo(x0, y1);
        path.lineTo(x0 + width, y1);
        path.lineTo(x0 + width, y0);
        path.lineTo(x0, y0);
        return path;
    }

    /**
     * Translating by offsetY and then scaling y by -1 puts the baseline offsetY pixels down, with
     * heights growing upward to match prepare's values.
     */
    public void drawPaths(Canvas canvas) {

        canvas.save();
        canvas.translate(0, offsetY);
        canvas.scale(1, -1);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);

        if (minLine != null) {
            canvas.drawPath(minLine, paint);
        }
        if (maxLine != null) {
            canvas.drawPath(maxLine, paint);
        }
        // upBar and downBar come from exclusive branches, so at most one is drawn: upBar filled
        // gray, or downBar outlined at width 2 in the black set above.
        if (upBar != null) {
            paint.setStrokeWidth(2);
            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(upBar, paint);
        }
        if (downBar != null) {
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(downBar, paint);
        }

        canvas.restore();
    }

    /**
     * barWidthRatio is read by the next prepare to place the lines and points.
     */
    public void setOffsets(float barWidthRatio, float offsetX) {
        this.offsetX = offsetX;
        this.barWidthRatio = barWidthRatio;
    }
}
