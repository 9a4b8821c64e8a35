package app.document.math;

import android.content.res.Resources;
import android.util.TypedValue;

/** Sizes of formulas: points to pixels on this device's screen. */
public class Units {
    public static final int EM = 0;
    public static final int EX = 1;
    public static final int POINT = 2;
    public static final int PIXEL = 3;

    public static float toPixels(float points) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, points, Resources.getSystem().getDisplayMetrics());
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
            default:
                return value;
        }
    }
}
