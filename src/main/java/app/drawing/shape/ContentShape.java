package app.drawing.shape;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A shape that carries content of its own (text) over its geometry: the outline (body) drawn
 * through the geometry (renderer), the box its text goes in, and the transform the text takes on
 * top of the shape's (effect). Selection of the content is left to subclasses that have some;
 * here there is none.
 */
public abstract class ContentShape extends Shape2 {
    public RectF textBounds = new RectF();
    public LineStyle body = null;
    public ShapeGeom renderer = null;
    public ShapeLayout effect = null;

    /** The flips of this shape combined over its parents: [0] horizontal, [1] vertical. */
    public void computeFlip(boolean[] flips) {
        // Fills the given array in place, so it needs at least two entries.
        getFlipFlags(flips);
    }

    public void clearSelection() {
    }

    public void deselect() {
        // Only clears the flag. No content is touched and nothing is refreshed.
        this.selected = false;
    }

    /** Y of the selection start, or -1 without a selection. */
    public float getMaxWidth() {
        return -1;
    }

    public void offsetSelectStart(PointF point) {
    }

    public void offsetSelectEnd(PointF point) {
    }

    public void setPendingState(int state) {
    }

    /**
     * Always false, because setPendingState keeps nothing.
     */
    public boolean hasPendingState() {
        return false;
    }

    /** Draws the content on a plain Canvas; the base shape has none. */
    public void draw(Canvas canvas) {
    }

    public void selectRange(Path path, float x1, float y1, float x2, float y2) {
    }

    public void appendPath(Path path) {
    }

    public boolean isGroup() {
        return false;
    }
}
