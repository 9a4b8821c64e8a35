package app.doc.shape;

import android.text.TextPaint;

import app.text.style.MeasureContext;

/** What a FormattedRun hands each of its segments to draw with: the line's measures and the place. */
public class DrawParams {
    public MeasureContext measure;
    public boolean noSpace;
    public boolean leadingSpace;
    public float baseY;
    public float baseline;
    public TextPaint paint;
    public float lineHeight;
    public float inset;
    public float availableWidth;
    public boolean hasRun;
    /**
     * The x a segment draws at; every field is public and set by whoever fills the params in.
     */
    public float x;
}
