package app.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;

import app.drawing.shape.ShapeHost;

/**
 * The canvas that slides, sheets, documents and charts draw on: an Android Canvas that also
 * carries the drawing state the shapes, fills and lines read while they draw.
 */
public class PageCanvas extends Canvas {
    /** Filter that every fill and line applies to its paint (e.g. a highlight); null for none. */
    public ColorMatrixColorFilter colorFilter = null;
    /** Scale from document units to device pixels, used to pick the size images are decoded at. */
    public float scaleX = 1f;
    public float scaleY = 1f;
    /** Host whose children are drawn on this canvas. */
    public ShapeHost host = null;
    /** Layout context of the page being drawn. */
    public ShapeHost context = null;
    /** Layer (or page part) this canvas draws into. */
    public Object target = null;

    /** A canvas drawing into bitmap; with null it has no backing bitmap yet. */
    public PageCanvas(Bitmap bitmap) {
        super();
        if (bitmap != null) {
            setBitmap(bitmap);
        }
    }
}
