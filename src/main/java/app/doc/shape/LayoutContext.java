package app.doc.shape;

import app.drawing.shape.ShapeHost;
import app.reader.Position;
import app.reader.ReaderView;

/**
 * The layout context of a document page: the host its shapes draw and lay out in, which knows the
 * shape currently being drawn or measured, the page being laid out and the pages' geometry.
 */
public abstract class LayoutContext extends ShapeHost {
    private Object current;
    private final ReaderView reader;
    private final PageMetrics metrics;
    public int pageIndex = 0;

    protected LayoutContext(ReaderView reader, PageMetrics metrics) {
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
        return metrics.getPositionOf(pageIndex);
    }

    /** The reader's layout mode, which the pages are laid out in. */
    public int getMode() {
        return reader.getLayoutMode();
    }

    /** Makes shape the current one and returns the one it replaces. */
    public Object swap(Object shape) {
        Object previous = current;
        current = shape;
        return previous;
    }
}
