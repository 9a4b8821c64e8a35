/*
 * Holds one string, measured by TextMeasure when setText runs, and in layout() builds a
 * single-line BoringLayout that is ellipsized at the end. The layout is either upright within
 * maxWidth or, in rotated mode, within 1.4 times wrapWidth, and draw() paints it relative to
 * position. Calls go in order: setTextSize before setText, because the size is read during
 * measuring, then setText before layout() and layout() before draw(). isTruncated and the upright
 * layout read the metrics, which exist only after setText.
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

/**
 * Represents a single piece of text (much like a UILabel).
 */
public class TextLabel2 implements ChartComponent {
    /**
     * Set the text label to horizontal drawing.
     */
    public static int ORIENTATION_HORIZONTAL;

    /**
     * Set the text label to rotate drawing.
     */
    public static int ORIENTATION_ROTATED= 1;

    /**
     * The measured size of the text
     */
    private  TextMeasurement metrics;

    private BoringLayout textLayout;

    private String text;
    private int textSize = 16;
    private float maxWidth = 0;
    private float wrapWidth = 0;

    private float labelWidth = 0;
    private float labelHeight = 0;

    private Point position = new Point(0, 0);
    /**
     * ORIENTATION_HORIZONTAL has no initializer, so as an int it is 0, and that is the default
     * orientation.
     */
    private int orientation = ORIENTATION_HORIZONTAL;

    public int color = Color.BLACK;

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public float getTextWidth() {
        if (this.metrics == null) return 0;
        return this.metrics.width;
    }

    public float getLabelWidth() {
        return this.labelWidth;
    }

    //This checks if the measured text width is greater than maxWidth.
    public boolean isTruncated() {

        // Compares the measured text width with maxWidth; metrics is null until setText runs.
        return this.metrics.width > this.maxWidth;
    }

    public void setText(String text) {
        this.text = text;
        // Measuring happens only here, so a later setTextSize does not change these metrics.
        this.metrics = TextMeasure.measure(this.text, this.textSize);
    }

    public void setMaxWidth(float width) {
        this.maxWidth = width;
    }

    public float getLabelHeight() {
        return this.labelHeight;
    }

    public void setWrapWidth(float width) {
        this.wrapWidth = width;
    }


    public void setPosition(Point point) {
        this.position = point;
    }





    @Override
    public void destroy() {

    }

    @Override
    public void layout() {
        TextPaint textPaint= new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(this.color);
        textPaint.setTextSize(this.textSize);

        if (this.orientation == ORIENTATION_ROTATED) {
            // The rotated text is cut with an ellipsis at 1.4 times wrapWidth, so a wrapWidth of
            // 50 allows 70 px.
            BoringLayout layout = new BoringLayout(
                    this.text, textPaint, (int)(this.wrapWidth * 1.4),
                    Layout.Alignment.ALIGN_NORMAL, 1, 0,new BoringLayout.Metrics(),true, TextUtils.TruncateAt.END,(int)(this.wrapWidth * 1.4));

            this.textLayout = layout;
            // The reported width is maxWidth. The height is 0.70 of the line width, close to sin
            // 45° (about 0.707), the vertical extent of a line drawn at 45 degrees.
            this.labelWidth = this.maxWidth;
            this.labelHeight = layout.getLineWidth(0) * 0.70f;
        } else {
            BoringLayout layout2 = new BoringLayout(
                    this.text, textPaint, (int)this.maxWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1, 0,new BoringLayout.Metrics(),true, TextUtils.TruncateAt.END,(int)this.maxWidth);

            this.textLayout = layout2;



            // The width is the line width after ellipsizing at maxWidth, and the height comes from
            // the measured metrics.
            this.labelWidth =  layout2.getLineWidth(0);
            this.labelHeight = this.metrics.height;
        }
    }

    public void draw(Canvas canvas) {
        canvas.save();
        if (this.orientation == ORIENTATION_ROTATED) {
            // Moves to position raised by half the label height, turns 45 degrees
            // counter-clockwise, then shifts back by the line width and layout height, so the end
            // of the text meets the pivot.
            canvas.translate(this.position.x, this.position.y - this.labelHeight / 2.0f);
            canvas.rotate(-45.0f);
            canvas.translate(-this.textLayout.getLineWidth(0), -this.textLayout.getHeight());
            this.textLayout.draw(canvas);
        } else {

            // The upright text's top-left corner sits half the label width to the right of
            // position and half the label height below it.
            canvas.translate((float)(this.position.x + this.labelWidth * 0.5),(float)(this.position.y + this.labelHeight * 0.5));
            this.textLayout.draw(canvas);
        }
        canvas.restore();
    }

}
