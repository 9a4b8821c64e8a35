/*
 * Base for text markup tools that cover a list of rectangles rather than a dragged shape. setRects
 * copies the non-empty rectangles and sets the bounds to their union, converted with toPagePoint.
 * syncPoints writes one quad per rectangle in word mode. loadAnnotation rebuilds the rectangles
 * from quads with quadsToRects, which reads the same corner layout. Subclasses only choose the
 * subtype and tool key.
 */
package com.Zalratec.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

import com.tencent.pdfium.PDFAnnotation;

import java.util.ArrayList;
import java.util.List;

public abstract class TextMarkupAnnotation extends SquareAnnotation {
    private List<RectF> rects = new ArrayList<>();

    /**
     * Sets empty bounds when no rectangles remain. Otherwise it sets the union of all rectangles,
     * with its two corners converted separately.
     */
    private void computeBounds(int pageIndex) {
        if (rects.isEmpty()) {
            setBounds(new RectF());
        } else {
            float left = Float.MAX_VALUE, right = 0.f;
            float top = Float.MAX_VALUE, bottom = 0.f;
            for (RectF r : rects) {
                if (r.left < left) {
                    left = r.left;
                }
                if (r.right > right) {
                    right = r.right;
                }
                if (r.top < top) {
                    top = r.top;
                }
                if (r.bottom > bottom) {
                    bottom = r.bottom;
                }
            }
            // Keeps the result from being inverted, for example when every right edge is below
            // zero and right keeps its starting 0.
            if (left > right) {
                left = right;
            }
            if (top > bottom) {
                top = bottom;
            }
            PointF pt = converter.toPagePoint(pageIndex, left, top);
            PointF pt2 = converter.toPagePoint(pageIndex, right, bottom);
            setBounds(new RectF(pt.x,pt.y,pt2.x,pt2.y));
        }
    }

    public void setRects(List<RectF> rectList, int pageIndex) {
        rects.clear();
        if (rectList != null && !rectList.isEmpty()) {
            for (RectF r : rectList) {
                // Empty rectangles are dropped and the rest are copied, so later changes to the
                // caller's list or rectangles do not reach this tool.
                if (!r.isEmpty())
                    rects.add(new RectF(r));
            }
        }
        computeBounds(pageIndex);
    }

    /**
     * Reads each quad as left q[0], top q[1], right q[2] and bottom q[5], the layout syncPoints
     * writes. Entries that are null or not eight long are skipped, and unlike in setRects, empty
     * rectangles are kept.
     */
    public ArrayList<RectF> quadsToRects(int[][] quads) {
        ArrayList<RectF> rects = new ArrayList<>();
        for (int[] q : quads) {
            if (q == null || q.length != 8) {
                continue;
            }
            float left = q[0];
            float top = q[1];
            float right = q[2];
            float bottom = q[5];
            RectF r = new RectF();
            r.left = left;
            r.top = top;
            r.right = right;
            r.bottom = bottom;
            rects.add(r);
        }
        return rects;
    }

    protected abstract int resolveSubtype();

    @Override
    public boolean hitTest(float x, float y) {
        // Always reports no hit.
        return false;
    }

    @Override
    public int getAnnotationSubtype() {
        return resolveSubtype();
    }

    @Override
    public boolean hasQuads() {
        return true;
    }

    @Override
    public boolean hasRectBounds() {
        return false;
    }

    @Override
    public void loadAnnotation(PDFAnnotation at) {
        super.loadAnnotation(at);
        rects = quadsToRects(at.m());
    }

    @Override
    public void syncPoints() {
        if (annotation == null) {
            return;
        }
        if (rects.isEmpty()) {
            return;
        }
        int[][] quads = new int[rects.size()][];
        for (int i = 0; i < rects.size(); i++) {
            RectF r = rects.get(i);
            quads[i] = new int[8];
            // Corners are truncated to int, so a left of 10.7 is written as 10. Nothing is written
            // when there is no annotation or no rectangle.
            quads[i][0] = quads[i][4] = (int) r.left;
            quads[i][1] = quads[i][3] = (int) r.top;
            quads[i][2] = quads[i][6] = (int) r.right;
            quads[i][5] = quads[i][7] = (int) r.bottom;
        }
        annotation.a(quads);
        annotation.a(AnnotationTool.MODE_WORD);
    }

}
