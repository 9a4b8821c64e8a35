package app.drawing.shape;

/**
 * Insets of a stretched picture as fractions of the fill size (0.1 = 10%).
 */
public class TileOffsets {
    /**
     * A fraction of the fill size. For example, 0.1 of a 200 wide fill is 20.
     */
    public float left = 0f;
    public float top = 0f;
    public float right = 0f;
    public float bottom = 0f;
}
