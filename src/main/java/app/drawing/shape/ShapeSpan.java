package app.drawing.shape;

/**
 * The vertical band a shape is drawn into on a page: it starts at position less offset and ends
 * at end; closed when the band is bounded on both sides.
 */
public class ShapeSpan {
    public float position = 0f;
    /**
     * The band starts at position less offset. For example, position 100 and offset 20 give a
     * start of 80.
     */
    public float offset = 0f;
    public float end = 0f;
    public boolean closed = false;
}
