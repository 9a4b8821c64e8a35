package app.doc.shape;

import android.graphics.RectF;

/**
 * The frame a layout node is laid out in: its offset on the page, and its outer and inner
 * bounds. LayoutNode.readRangeStart/readRangeEnd shift the recorded ranges by it. A frame that
 * spans rows (sizeHintY the first row, sizeHintX the count) joins the NodeChain of the frames
 * before it that it continues.
 */
public class PageProcessor {
    /**
     * -1 until the frame is given an index.
     */
    public int index = -1;
    /**
     * Both hints are null for a frame that spans no rows; chain stays null until the frame joins
     * one.
     */
    public Integer sizeHintX = null;
    public Integer sizeHintY = null;
    NodeChain chain = null;
    private final float offsetX;
    private final float offsetY;
    private final RectF outer;
    private final RectF inner;

    public PageProcessor(float offsetX, float offsetY, RectF outer, RectF inner) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.outer = outer;
        this.inner = inner;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public RectF getOuter() {
        return outer;
    }

    public RectF getInner() {
        return inner;
    }

    public int getIndex() {
        return index;
    }
}
