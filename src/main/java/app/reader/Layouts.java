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
}
