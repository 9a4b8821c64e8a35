package app.reader;

import android.os.Bundle;

/**
 * The settings of one ReaderView, read and written through the view's getters and setters. Touch
 * interaction (scroll, page turn, tap, long press, double tap) starts enabled.
 */
public class ReaderSettings {
    private final ReaderView reader;

    /** Pages the view may hold; 0 sets no limit. */
    public int pageLimit;
    public boolean dualPage;
    public String documentName;
    public String documentPath;
    /** Upper zoom bound in percent; the lower one is ReaderView.getMinZoom. */
    public int zoomLimit = 400;
    public boolean fullscreen;
    public boolean scrollEnabled = true;
    public boolean pageTurnEnabled = true;
    public boolean tapEnabled = true;
    public boolean longPressEnabled = true;
    public boolean flipEnabled = true;
    public int layoutMode;
    public boolean fixedLayout;
    public boolean autoScroll;
    public boolean locked;
    public boolean doubleTap = true;
    public boolean animated;
    public boolean smoothScroll;
    public int pageCount;
    public Bundle pageArguments;
    /** Zoom in percent that fits the page to the view across (x) and down (y). */
    public float xScale = 100;
    public float yScale = 100;

    /**
     * The reader is asked for the lower zoom bound on each computeScale.
     */
    public ReaderSettings(ReaderView reader) {
        this.reader = reader;
    }

    /** The zoom that fits the page both ways (the smaller one), kept within the view's zoom bounds. */
    public float computeScale() {
        // xScale 120 and yScale 80 give 80, then held within getMinZoom and zoomLimit.
        float scale = Math.min(xScale, yScale);
        return Math.max(reader.getMinZoom(), Math.min(zoomLimit, scale));
    }

    /**
     * The margin on each side of the page along the axis that has room to spare once the page is
     * drawn at computeScale, in the same percent units.
     */
    public float computeOffset() {
        // The same 120 and 80 give 20; when the bounds raise the scale to the larger fit or above,
        // 0.
        return Math.max(0, Math.max(xScale, yScale) - computeScale()) / 2;
    }
}
