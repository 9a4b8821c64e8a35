package app.text.style;

/**
 * The height a paragraph takes that has no laid-out runs: one line of the given text size.
 */
public final class TextStyleCalc {
    private TextStyleCalc() {
    }

    /**
     * One line of size (scaled by density) plus the padding above and below; nothing where there
     * is no width to lay out in, and at most height where a height is given.
     */
    public static float compute(float size, float width, float height, float padding, float density) {
        if (width <= 0) return 0;
        // Example: size 12, density 2 and padding 3 give 24 + 6 = 30; with height 20 the result is
        // 20.
        float line = size * density + 2 * padding;
        return height > 0 ? Math.min(line, height) : line;
    }
}
