package app.drawing.shape;

/**
 * The text parameters a table style part hands to the cells it styles.
 */
public interface StyleCallback extends DrawCallback {
}
