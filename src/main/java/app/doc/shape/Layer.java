package app.doc.shape;

import app.reader.ReaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout layer of a page: its place (left, top) and size in layout units. CoordinateMapper
 * offsets and clips by it.
 */
public class Layer {
    public float left;
    public float top;
    public float width;
    public float height;
    /** The layer this one stands in (a top layer owns itself). */
    public Layer owner;
    public boolean visible = true;
    /**
     * Private: only refresh() sets it and needsRefresh() reads it; nothing in this class clears
     * it.
     */
    private boolean refresh;
    /** The rows (node indices) the layer holds, first to last, and the layer's index. */
    public int firstIndex = 0;
    /**
     * With firstIndex 0, lastIndex -1 makes an empty range, so a new layer holds no rows until
     * both are set.
     */
    public int lastIndex = -1;
    public int layerIndex = 0;
    /** The view that shows the layer, its pages and the rows of floating shapes on it. */
    public ReaderView readerView;
    public final List<PageItem> pageItems = new ArrayList<>();
    public final List<ContextElementWriter> writers = new ArrayList<>();
    /** The lines of the table cells' borders on the layer (LinePathCache.addLine). */
    public final List<LinePathCache> borders = new ArrayList<>();
    /** The shaded table cells on the layer: each cell's rect and its colour, drawn under the rows. */
    public final java.util.Map<android.graphics.RectF, Integer> fills = new java.util.LinkedHashMap<>();
    /** The page's layout context (its geometry), which floating shapes are placed and drawn in. */
    public LayoutContext context;
    private final Object lock = new Object();
    /** Changed since the layer was laid out. */
    public boolean dirty;

    /** Edits and hit tests on the layer hold this lock. */
    public Object getLock() {
        return lock;
    }

    public ReaderView getReaderView() {
        return readerView;
    }

    public List<PageItem> getPageItems() {
        return pageItems;
    }

    public List<ContextElementWriter> getWriters() {
        return writers;
    }

    /** Marks the layer as changed since it was laid out (or clears the mark). */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** The layer's index, which the editor's caret states name as their lineIndex. */
    public int getLayerIndex() {
        return layerIndex;
    }

    /**
     * getId, getLayerIndex and getLineIndex all return layerIndex.
     */
    public int getId() {
        return layerIndex;
    }

    /** The first and last rows of the layer in the document's ItemLocator. */
    public int getRangeStart() {
        return firstIndex;
    }

    public int getRangeEnd() {
        return lastIndex;
    }

    /** Whether the layer's document is the one shown and edited, and what the layer draws. */
    public boolean active;
    public Object content;
    private final DocumentState documentState = new DocumentState();

    /** The state of the layer's document: ready once it is laid out. */
    public static class DocumentState {
        public boolean ready;

        public boolean isReady() {
            return ready;
        }
    }

    public DocumentState getDocumentState() {
        return documentState;
    }

    public boolean isActive() {
        return active;
    }

    public Object getContent() {
        return content;
    }

    /**
     * getRow and getColumn return firstIndex and lastIndex, the ends of the row range;
     * Page.getNode and Page.getMaxIndex read the range through them.
     */
    public int getRow() {
        return firstIndex;
    }

    public int getColumn() {
        return lastIndex;
    }

    public int getLineIndex() {
        return layerIndex;
    }

    public Layer getOwner() {
        // A null owner means the layer owns itself, so getOwner never returns null and isPrimary
        // holds for a layer with no owner.
        return owner != null ? owner : this;
    }

    /** A top layer (the body or a header, footer or text box of its own), not one standing in another. */
    public boolean isPrimary() {
        return getOwner() == this;
    }

    /** The top layer that holds this one: what a hit on a shape in it reports. */
    public Layer getHost() {
        return getOwner();
    }

    public boolean isVisible() {
        return visible;
    }

    /** Marks the layer to be drawn again. */
    public void refresh() {
        refresh = true;
    }

    public boolean needsRefresh() {
        return refresh;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
