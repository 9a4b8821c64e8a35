package app.office.chart.util;

/** Number helpers of the chart renderers. */
public class MathUtil {
    /**
     * The tolerance is absolute, not relative, so 1e-10 counts as zero whatever the scale.
     */
    private static final double EPSILON = 1e-9;

    /** Whether value is zero but for rounding. */
    public static boolean isZero(double value) {
        return Math.abs(value) < EPSILON;
    }
}
