/*
 * Thin static wrappers over Android's View.MeasureSpec packing of a size and a mode; measureSpec
 * returns the size part, exactly as getSize does.
 */
package app.drawing.view;

import android.view.View;

/**
 * Measure-spec helpers of the chart views (Android's View.MeasureSpec encoding).
 */
public class SizeUtils {
    public static int makeMeasureSpec(int size, int mode) {
        return View.MeasureSpec.makeMeasureSpec(size, mode);
    }

    public static int getSize(int measureSpec) {
        return View.MeasureSpec.getSize(measureSpec);
    }

    public static int measureSpec(int measureSpec) {
        return getSize(measureSpec);
    }
}
