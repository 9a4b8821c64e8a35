package app.doc.shape;

import android.app.Activity;

import app.drawing.ink.PathSegment;
import app.drawing.shape.Fill;
import app.drawing.shape.PathSource;
import app.drawing.shape.Shape2;
import app.drawing.shape.ShapeHost;
import app.graphics.PageCanvas;
import app.reader.Position;
import app.reader.ReaderView;

/**
 * The layout context of a document page: the host its shapes draw and lay out in, which knows the
 * shape currently being drawn or measured, the page being laid out and the pages' geometry. The
 * .doc pages' floating shapes are placed (PositionSpec) and drawn (DocShape) in one.
 */
public class LayoutContext extends ShapeHost {
    private Object current;
    private final ReaderView reader;
    private final PageMetrics metrics;
    /**
     * Public and starts at 0; the context itself never changes it.
     */
    public int pageIndex = 0;

    public LayoutContext(ReaderView reader, PageMetrics metrics) {
        this.reader = reader;
        this.metrics = metrics;
    }

    public ReaderView getReader() {
        return reader;
    }

    public PageMetrics getMetrics() {
        return metrics;
    }

    /** The page's position (PageMetrics.getPositionOf). */
    public Position getPosition(int pageIndex) {
        // Null for an index with no page, because PageMetrics checks the bounds.
        return metrics.getPositionOf(pageIndex);
    }

    /** The reader's layout mode, which the pages are laid out in. */
    public int getMode() {
        return reader.getLayoutMode();
    }

    /** Makes shape the current one and returns the one it replaces. */
    public Object swap(Object shape) {
        // Returning the shape it replaces lets a caller put that shape back when it is done.
        // Nested draws have to restore in the reverse order of their swaps.
        Object previous = current;
        current = shape;
        return previous;
    }

    /** A child shape draws itself. */
    @Override
    public void drawChild(PageCanvas canvas, Shape2 shape) {
        shape.draw(canvas);
    }

    @Override
    public Fill getRoot() {
        // This host has no root, activity or path segments: getRoot, getActivity and getSegments
        // always return null, so callers must allow for that.
        return null;
    }

    @Override
    public float getRotation() {
        return 0;
    }

    @Override
    public Activity getActivity() {
        return null;
    }

    /** The shape being drawn or measured. */
    @Override
    public Object getData() {
        return current;
    }

    @Override
    public int getKind() {
        // Kind 0; the host is never hidden, selected or locked and is always visible, whatever the
        // shape.
        return 0;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public PathSegment[] getSegments(PathSource point, Object offset) {
        return null;
    }

    @Override
    public boolean isVisibleAt(Shape2 shape, int isBackground) {
        return true;
    }
}
