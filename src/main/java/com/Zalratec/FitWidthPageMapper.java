package com.Zalratec;

import android.graphics.PointF;

/**
 * Pages stacked top to bottom, each scaled to the view's width, with a gap between them. The page
 * sizes come as PDFium.getPagesSize gives them: width and height of each page in turn.
 */
public class FitWidthPageMapper implements PageMapper {
    /**
     * tops[i] is the view y of page i's top edge; scales[i] is its view pixels per page unit.
     */
    private final float[] tops;
    private final float[] scales;

    public FitWidthPageMapper(float[] pageSizes, float viewWidth, float gap) {
        // Two floats per page, so an odd last value is ignored.
        int count = pageSizes.length / 2;
        tops = new float[count];
        scales = new float[count];
        float y = 0;
        for (int i = 0; i < count; i++) {
            // Each page gets its own scale to fill the width: a view 1080 wide over a page 540
            // wide gives 2.
            scales[i] = viewWidth / pageSizes[2 * i];
            tops[i] = y;
            // The gap follows every page, the last one too: a page 800 high at scale 2 with gap 10
            // moves the next top down by 1610.
            y += pageSizes[2 * i + 1] * scales[i] + gap;
        }
    }

    /** A y in the gap below a page belongs to that page; past the last page gives the last. */
    @Override
    public int pageAt(float y) {
        int i = 0;
        // A y above the first top gives 0, and so does any y when there are no pages.
        while (i + 1 < tops.length && y >= tops[i + 1]) {
            i++;
        }
        return i;
    }

    @Override
    public float getScale(int pageIndex) {
        return scales[pageIndex];
    }

    @Override
    public PointF pageToScreen(int pageIndex, float x, float y) {
        return new PointF(x * scales[pageIndex], tops[pageIndex] + y * scales[pageIndex]);
    }

    @Override
    public PointF screenToPage(float x, float y, int pageIndex) {
        return new PointF(x / scales[pageIndex], (y - tops[pageIndex]) / scales[pageIndex]);
    }
}
