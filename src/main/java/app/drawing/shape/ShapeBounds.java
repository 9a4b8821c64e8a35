package app.drawing.shape;

/**
 * A shape's layout together with its place in the page (left, top).
 */
public class ShapeBounds extends ShapeLayout {
    public float left = 0f;
    public float top = 0f;

    /**
     * Copies every field of both classes, and other must not be null. A field added to ShapeLayout
     * needs a line here as well.
     */
    public void copyFrom(ShapeBounds other) {
        left = other.left;
        top = other.top;
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
        rotation = other.rotation;
        flipX = other.flipX;
        flipY = other.flipY;
    }
}
