package app.editor.column;

import android.graphics.RectF;

import app.doc.shape.ContextElementWriter;
import app.doc.shape.Layer;

/**
 * The handler of a row of floating shapes (a ContextElementWriter): a touch inside the shapes'
 * bounds hits the row, and an edit on the row finishes with the caret kept on it.
 */
public class ScrollHandler extends InteractionHandler {

    public ScrollHandler(ContextElementWriter writer) {
        this.host = writer;
    }

    @Override
    public boolean isTouchable() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /** Hits when the point lies in the shapes' bounds on the layer, or anywhere when nearest. */
    @Override
    public boolean handleTouch(LayoutNode column, float x, float y, Layer layer, boolean nearest, int startIndex) {
        RectF bounds = ((ContextElementWriter) host).getBoundsIn(layer);
        return bounds != null && (nearest || bounds.contains(x, y));
    }

    /** The edit ends on this row: no row is saved to go back to, and the sort key is kept. */
    public void handleScroll(LayoutNode column) {
        column.order = -1;
        column.lastSortKey = column.sortKey;
    }
}
