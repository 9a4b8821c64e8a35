package app.office.chart.model;

import app.drawing.plot.model.Axis;

/**
 * The numeric scale of a value axis: the data range it must show, and after configure its
 * minimum, maximum and major unit with the number of major steps below and above zero.
 */
public class AxisScale {
    /** Decimals the tick values are shown with. */
    public int format;
    public int numberFormat;
    public int labelFormat;
    public int decimals;
    public boolean hasSecondaryAxes;

    private final float dataMin;
    private final float dataMax;
    private float min;
    private float max;
    private float step;
    private float minorUnit;
    private int lowerTicks;
    private int upperTicks;
    private int pointCount;

    /** A scale for values from dataMin to dataMax, configured with automatic bounds. */
    public AxisScale(float dataMin, float dataMax) {
        this.dataMin = dataMin;
        this.dataMax = dataMax;
        // count 0 and no axis; the minor unit stays NaN until configure is called again.
        configure(Float.NaN, Float.NaN, Float.NaN, 0, Float.NaN, null);
    }

    /**
     * Sets the bounds (NaN for automatic: the data range, taken from zero) and the major unit (NaN
     * or not positive for automatic: 1, 2 or 5 times a power of ten, giving at most ten steps).
     */
    public void configure(float minimum, float maximum, float majorUnit, int count, float minor, Axis axis) {
        pointCount = count;
        minorUnit = minor;
        float lo = Float.isNaN(minimum) ? Math.min(dataMin, 0) : minimum;
        float hi = Float.isNaN(maximum) ? Math.max(dataMax, 0) : maximum;
        // A NaN or infinite bound, from the data or given explicitly, falls back to 0.
        if (Float.isNaN(lo) || Float.isInfinite(lo)) {
            lo = 0;
        }
        // An empty or inverted range becomes one unit wide, so the step stays positive. Example:
        // minimum 5 with data max 3 gives 5..6.
        if (Float.isNaN(hi) || Float.isInfinite(hi) || hi <= lo) {
            hi = lo + 1;
        }
        // Example: range 0..37 gives rough 3.7, power 1 and fraction 3.7, so step 5 and eight
        // steps up to 40.
        step = !Float.isNaN(majorUnit) && majorUnit > 0 ? majorUnit : niceStep((hi - lo) / 10);
        // A one-sided range starts at its near bound, while one spanning zero is laid out from
        // zero so that 0 falls on a tick.
        if (lo >= 0) {
            lowerTicks = 0;
            upperTicks = steps(hi - lo);
            min = lo;
            max = lo + upperTicks * step;
        } else if (hi <= 0) {
            upperTicks = 0;
            lowerTicks = steps(hi - lo);
            max = hi;
            min = hi - lowerTicks * step;
        } else {
            lowerTicks = steps(-lo);
            upperTicks = steps(hi);
            min = -lowerTicks * step;
            max = upperTicks * step;
        }
        int places = 0;
        // Counts the decimals the step needs, up to 6: step 0.25 needs 2, step 5 needs 0.
        while (places < 6 && Math.abs(step * Math.pow(10, places) - Math.rint(step * Math.pow(10, places))) > 1e-4) {
            places++;
        }
        format = numberFormat = labelFormat = decimals = places;
    }

    private int steps(float range) {
        // The 1e-4 slack stops a range that is whole steps but for float error from gaining an
        // extra step; there is at least one step.
        return Math.max(1, (int) Math.ceil(range / step - 1e-4));
    }

    private static float niceStep(float rough) {
        // rough is positive because hi > lo here. Example: rough 0.03 gives power 0.01 and
        // fraction 3, so step 0.05.
        double power = Math.pow(10, Math.floor(Math.log10(rough)));
        double fraction = rough / power;
        double nice = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
        return (float) (nice * power);
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public float getMinimum() {
        return min;
    }

    public float getMaximum() {
        return max;
    }

    public float getStep() {
        return step;
    }

    public float getMajorUnit() {
        return step;
    }

    public float getMinorUnit() {
        return minorUnit;
    }

    public int getPointCount() {
        return pointCount;
    }

    public int getLowerTickCount() {
        return lowerTicks;
    }

    public int getUpperTickCount() {
        return upperTicks;
    }

    public int getNegativeTicks() {
        return lowerTicks;
    }

    public int getPositiveTicks() {
        return upperTicks;
    }

    public int getNegativeSteps() {
        return lowerTicks;
    }

    public int getPositiveSteps() {
        return upperTicks;
    }
}
