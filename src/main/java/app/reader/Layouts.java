package app.reader;

/**
 * Unit helpers of the document layout.
 */
public final class Layouts {
    private Layouts() {
    }

    /** Twips (1/20 point, the unit of Word's page and drawing coordinates) to points. */
    public static float toPoints(int twips) {
        return twips / 20f;
    }

    /** Twips to pixels at 96 dpi (15 twips a pixel), e.g. an A4 width of 11906 twips gives 794. */
    public static int toPixels(long twips) {
        return Math.round(twips / 15f);
    }

    /** A section's line pitch (twips, the grid's line height) to pixels, as toPixels. */
    public static int toLineHeight(long twips) {
        return toPixels(twips);
    }

    /** Points to pixels at 96 dpi, e.g. a 10 pt font size gives 13.33 px. */
    public static float scaledSize(long points) {
        return points * 96f / 72f;
    }
}
