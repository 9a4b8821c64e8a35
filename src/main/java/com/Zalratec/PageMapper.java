package com.Zalratec;

import android.graphics.PointF;

/**
 * Maps between the document view (all pages laid out, y grows downwards, before scrolling) and
 * the units of one page. The tools name the two directions in several ways; the argument order
 * tells them apart: (page, x, y) goes from page to view, (x, y, page) from view to page.
 */
public interface PageMapper {

    /** Index of the page at view height y. */
    int pageAt(float y);

    /** View pixels per page unit on that page. */
    float getScale(int pageIndex);

    /**
     * Page units to view pixels, the page's top included.
     */
    PointF pageToScreen(int pageIndex, float x, float y);

    PointF screenToPage(float x, float y, int pageIndex);

    default int getPageIndexAt(float y) {
        return pageAt(y);
    }

    default float getPageScale(int pageIndex) {
        return getScale(pageIndex);
    }

    /**
     * Despite its name this goes from page to view; the argument order, not the name, picks the
     * direction.
     */
    default PointF toPagePoint(int pageIndex, float x, float y) {
        return pageToScreen(pageIndex, x, y);
    }

    /**
     * From view to page, the same as screenToPage.
     */
    default PointF toPagePoint(float x, float y, int pageIndex) {
        return screenToPage(x, y, pageIndex);
    }

    /**
     * Despite its name this goes from view to page, the same as the (x, y, page) toPagePoint.
     */
    default PointF toScreenPoint(float x, float y, int pageIndex) {
        return screenToPage(x, y, pageIndex);
    }
}
