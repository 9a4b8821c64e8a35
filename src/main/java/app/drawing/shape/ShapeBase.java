package app.drawing.shape;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import app.graphics.PageCanvas;

import com.quaviza.pptxreader.txtext.TxTextBody;

/**
 * A drawable shape that may hold child shapes (a SmartArt drawing, a group): where it sits on the
 * page ({@link #layout}), the coordinate space its content and children use ({@link #getExtent()}),
 * a background fill, a foreground outline and its text.
 */
public class ShapeBase {
    public boolean hidden = false;
    /** Position, size, rotation and flips on the page; null draws at the canvas origin. */
    public ShapeLayout layout = null;
    /** Fill painted behind the foreground over the whole extent; null for none. */
    public Fill background = null;
    /** Geometry, fill and line painted in the extent; null for none. */
    public Outline foreground = null;
    /** Text laid out and drawn in the extent after the foreground; null for none. */
    public TxTextBody text = null;
    /** Children, painted in list order after the foreground and the text. */
    public List<ShapeBase> shapes = new ArrayList<ShapeBase>();

    private final Extent extent = new Extent();

    /** The child coordinate space: its origin (x, y) and size. */
    public Extent getExtent() {
        return extent;
    }

    /** Moves the canvas to this shape's place on the page. */
    public void drawBase(PageCanvas canvas) {
        if (layout != null) {
            layout.draw(canvas);
        }
    }

    /** Paints the background, the foreground and the text in the extent, then the children. */
    public void draw(PageCanvas canvas) {
        if (hidden) {
            return;
        }
        // restoreToCount in finally undoes every save made in here, those of the children
        // included, even if drawing throws.
        int count = canvas.save();
        try {
            drawBase(canvas);
            // Applied after the layout, so the foreground, text and children all draw in child
            // coordinates.
            extent.applyTo(canvas);
            // The bounds are in child coordinates. With extent x 100 and width 50, they run from
            // 100 to 150 and land at 0 to 50 of the shape. The extent's size is not scaled to the
            // layout's size.
            RectF bounds = new RectF(extent.x, extent.y, extent.x + extent.width, extent.y + extent.height);
            if (background != null) {
                background.draw(canvas, bounds);
            }
            if (foreground != null) {
                foreground.render(canvas, bounds);
            }
            if (text != null) {
                // A save of its own, so whatever the text does to the canvas is undone before the
                // children draw.
                int at = canvas.save();
                // The text is laid out again on every draw, with the current bounds.
                text.layoutText(bounds, -1);
                text.draw(canvas, bounds);
                canvas.restoreToCount(at);
            }
            // Children draw under this shape's layout and extent, and each child adds its own.
            for (ShapeBase child : shapes) {
                child.draw(canvas);
            }
        } finally {
            canvas.restoreToCount(count);
        }
    }

    /** The child coordinate space of a shape (a:chOff / a:chExt). */
    public static class Extent {
        public float x = 0f;
        public float y = 0f;
        public float width = 0f;
        public float height = 0f;

        /** Shifts the canvas so that the point (x, y) of the child space lands on the shape's origin. */
        public void applyTo(PageCanvas canvas) {
            canvas.translate(-x, -y);
        }
    }

    /** A preset or custom geometry drawn with a fill and a line. */
    public static class Outline {
        public ShapeGeom geom;
        public Fill fill;
        public LineStyle line;

        public Outline(ShapeGeom geom, Fill fill, LineStyle line) {
            this.geom = geom;
            this.fill = fill;
            this.line = line;
        }

        public void render(PageCanvas canvas, RectF bounds) {
            if (geom != null) {
                // Laid out with the current bounds just before drawing, so that the two match.
                geom.layout(fill, line, bounds);
                geom.draw(canvas, fill, line, bounds);
            } else if (fill != null) {
                fill.draw(canvas, bounds);
            }
        }
    }
}
