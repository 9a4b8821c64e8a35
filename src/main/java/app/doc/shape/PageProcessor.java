package app.doc.shape;

import android.graphics.RectF;

/**
 * The frame a layout node is laid out in: its offset on the page, and its outer and inner
 * bounds. LayoutNode.readRangeStart/readRangeEnd shift the recorded ranges by it.
 */
public class PageProcessor {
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
}
