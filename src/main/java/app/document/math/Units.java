package app.document.math;

/** Sizes of formulas: points to the pixels (96 dpi) of the pages the formulas are drawn on. */
public class Units {
    public static final int EM = 0;
    public static final int EX = 1;
    public static final int POINT = 2;
    public static final int PIXEL = 3;

    public static float toPixels(float points) {
        // 96 pixels per inch over 72 points per inch: 12 pt is 16 px.
        return points * 96f / 72f;
    }

    /** A length in one of the units above, with em the font size in pixels; an ex is half an em. */
    static float toPixels(int unit, float value, float em) {
        switch (unit) {
            case EM:
                return value * em;
            case EX:
                return value * em / 2;
            case POINT:
                return toPixels(value);
            // PIXEL and any unknown unit pass through unchanged.
            default:
                return value;
        }
    }
}
