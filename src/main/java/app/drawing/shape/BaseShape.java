package app.drawing.shape;

import android.graphics.RectF;

import app.graphics.PageCanvas;

/**
 * A drawn shape of a document page (DocShape builds on it): its placement, geometry, outline and
 * fill, and the bounds its last layout gave it.
 */
public class BaseShape {
    public boolean hidden;
    public float scale = 1f;
    public LineStyle lineStyle;
    public ShapeGeom geometry;
    public Fill fill;
    /** A placement that the text body follows instead of the shape's own (null: none). */
    public Transform transformOverride;
    public RectF layoutBounds = new RectF();
    protected boolean selected;
    private final Transform transform = new Transform();

    public Transform getTransform() {
        return transform;
    }

    /** Draws the geometry with the fill and outline in the shape's box. */
    public void draw(PageCanvas canvas) {
        if (hidden)
            return;
        // Saved before the background and the transform, so that the one restore below undoes
        // both.
        canvas.save();
        drawBackground(canvas);
        transform.applyTo(canvas);
        // The bounds start at the origin because the transform has already moved the canvas to the
        // shape's offset.
        RectF bounds = new RectF(0, 0, transform.width, transform.height);
        if (geometry != null) {
            geometry.draw(canvas, createFill(canvas.context), lineStyle, bounds);
        } else if (lineStyle != null) {
            lineStyle.drawRect(canvas, bounds);
        }
        canvas.restore();
    }

    /** A plain shape has no background behind its geometry. */
    public void drawBackground(PageCanvas canvas) {
    }

    public Fill createFill(ShapeHost context) {
        return fill;
    }

    /** Puts the layout bounds at the shape's placement, scaled. */
    public void prepareLayout(ShapeHost context, int pageNum, int forPage) {
        // Offset and size are both scaled. For example, x 10, width 20 and scale 2 give left 20
        // and right 60.
        layoutBounds.set(transform.x * scale, transform.y * scale,
                (transform.x + transform.width) * scale, (transform.y + transform.height) * scale);
    }

    /** Whether the shape takes part in the page's layout (a hidden one does not). */
    public boolean layout(ShapeHost context, int pageNum, int forPage) {
        return !hidden;
    }

    /**
     * The host is refreshed only when one is given. A null context just sets the flag.
     */
    public void setSelected(ShapeHost context, boolean selected) {
        this.selected = selected;
        if (context != null)
            context.refresh();
    }
}
