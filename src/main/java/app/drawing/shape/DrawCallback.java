package app.drawing.shape;

/**
 * Handed to a text block's layout and drawing by the shape that owns the text.
 */
public interface DrawCallback {
}
