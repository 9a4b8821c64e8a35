/*
 * Holds one text label as a single-line StaticLayout, together with the x and y where it is drawn.
 * buildLayout or buildLayoutFromText must run before getLayout returns anything; both size the
 * layout to the measured text width, with a paint taken from the item's text style.
 */
package com.quaviza.cchart.component;

import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import app.office.text.format.NumberText;

public class DataLabel {
    private StaticLayout layout;
    private float x = 0;
    private float y = 0;
    private String text;

    /**
     * text is the number pattern used when an item has no label of its own.
     */
    public DataLabel(String text) {
        this.text = text;
    }

    public DataLabel() {

    }

    public StaticLayout getLayout() {
        return layout;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Defaults to black at size 20; an item's text style replaces both the colour and the size.
     */
    private TextPaint createPaint(BubbleItem bubbleItem) {
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        paint.setColor(Color.BLACK);
        if (bubbleItem.textStyle != null) {
            paint.setColor(bubbleItem.textStyle.color);
            paint.setTextSize(bubbleItem.textStyle.size);
        }
        return paint;
    }

    public void setLayout(StaticLayout layout) {
        this.layout = layout;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * An item's own label wins; otherwise labelValue is formatted with this label's pattern.
     */
    private String resolveText(BubbleItem bubbleItem) {
        String text;
        if (TextUtils.isEmpty(bubbleItem.label)) {
            text = NumberText.formatPattern(bubbleItem.labelValue, 1, this.text);
        } else {
            text = bubbleItem.label;
        }
        return text;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void buildLayout(BubbleItem bubbleItem) {
        TextPaint textPaint = this.createPaint(bubbleItem);
        String text = resolveText(bubbleItem);
        float width = textPaint.measureText(text);

        // The width is the measured width, truncated, plus one, so 37.6 becomes 38 and the text
        // fits on one line without wrapping.
        layout = new StaticLayout(text, textPaint, (int)width + 1, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    public void buildLayoutFromText(BubbleItem bubbleItem, String text) {
        TextPaint textPaint = this.createPaint(bubbleItem);
        float width = textPaint.measureText(text);
        layout = new StaticLayout(text, textPaint, (int)width + 1, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }
}
