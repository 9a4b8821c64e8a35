package app.drawing.shape;

/**
 * Listener handed to a text body's layout and drawing by the shape that owns it.
 */
public interface ShapeListener {
}
