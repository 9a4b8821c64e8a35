package app.doc.shape;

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
    private boolean refresh;
    /** The rows (node indices) the layer holds, first to last, and the layer's index. */
    public int firstIndex = 0;
    public int lastIndex = -1;
    public int layerIndex = 0;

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
        return owner != null ? owner : this;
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
