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
