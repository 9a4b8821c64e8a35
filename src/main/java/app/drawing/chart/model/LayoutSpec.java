package app.drawing.chart.model;

/**
 * Colour (ARGB) and size in pixels of a label's text.
 */
public class LayoutSpec {
    /**
     * ARGB packed into one int, for example 0xFF000000 for opaque black.
     */
    public int color;
    public float size;

    public LayoutSpec(int color, float size) {
        this.color = color;
        this.size = size;
    }
}
