package app.drawing.text;

/**
 * The size in pixels of a measured line of text.
 */
public class TextMeasurement {
    /**
     * In whole pixels.
     */
    public int width;
    public int height;

    public TextMeasurement(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
