/*
 * Base for chart series views drawn as drawing objects: it holds the series style, label style,
 * value axis and title for subclasses, plus shared paint defaults. drawContent lets the parent
 * draw first and calls drawOverlay only when labels are switched on; prepare and drawOverlay do
 * nothing here.
 */
package com.quaviza.cchart.component;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import app.office.chart.model.AxisScale;
import app.office.chart.model.LabelStyle;
import app.office.chart.model.SeriesStyle;
import app.office.drawing.DrawingObject;
import app.office.format.NumberFormatter;

public class BaseChartView extends DrawingObject implements ChartComponent {
    protected SeriesStyle style;
    protected LabelStyle labelStyle;
    protected boolean showLabels = false;
    protected AxisScale valueAxis;
    protected String title;
    protected int labelMode = 0;
    protected double offset = 0;
    protected int strokeWidth = 1;
    protected int lineColor = Color.BLACK;
    protected float textSize = 6;
    protected boolean enabled = false;
    protected boolean highlighted = false;

    /**
     * Uses the series' own number format when one is set, and falls back to the plain float text
     * if formatting with it throws; with no style format the formatter gets a null pattern.
     */
    protected String formatValue(float f, int dp) {
        if (this.style != null && !TextUtils.isEmpty(this.style.getNumberFormat())) {
            try {
                return NumberFormatter.format(f, this.style.getNumberFormat(), dp);
            } catch (Exception ignored) {
                return "" + f;
            }
        }
        return NumberFormatter.format(f, null, dp);
    }

    @Override
    public void prepare() {

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The overlay comes after the base content, so it is painted on top.
     */
    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);

        if (this.showLabels) {
            drawOverlay(canvas);
        }
    }

    public String getTitle() {return this.title;}

    public SeriesStyle getStyle() {return this.style;}

    public LabelStyle getLabelStyle() {return this.labelStyle;}

    public AxisScale getValueAxis() {return this.valueAxis;}

    /**
     * Each call returns a new anti-aliased Paint built from the current lineColor and strokeWidth,
     * so later field changes only affect paints made afterwards.
     */
    protected Paint createPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(lineColor);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    public boolean getEnabled() { return enabled; }

    @Override
    public void destroy() {
    }

    /**
     * Empty here; a subclass can override it to draw over the content, and it is reached only
     * through drawContent while showLabels is true.
     */
    public void drawOverlay(Canvas canvas) {
    }

    public void setShowLabels(boolean show) {this.showLabels = show;}

    public void setValueAxis(AxisScale scale) {this.valueAxis = scale;}

    public void setStyle(SeriesStyle style) {this.style = style;}

    public void setLabelStyle(LabelStyle labelStyle) { this.labelStyle = labelStyle; }

    public void setTitle(String title) {this.title = title;}
}
