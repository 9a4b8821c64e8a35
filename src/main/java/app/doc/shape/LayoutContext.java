package app.doc.shape;

import app.drawing.shape.ShapeHost;

/**
 * The layout context of a document page: the host its shapes draw and lay out in, which knows the
 * shape currently being drawn or measured.
 */
public abstract class LayoutContext extends ShapeHost {
    private Object current;

    /** Makes shape the current one and returns the one it replaces. */
    public Object swap(Object shape) {
        Object previous = current;
        current = shape;
        return previous;
    }
}
