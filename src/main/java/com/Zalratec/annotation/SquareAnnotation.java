/*
 * Rectangle tool. A press fixes the start corner, and moves and the release set the opposite
 * corner, with y clamped to limitTop or limitBottom. Each step rebuilds bounds2 as a normalised
 * rectangle, and the release also hands it to setBounds. Moves and drags translate bounds2 after
 * the gesture, and loadAnnotation takes it from the loaded bounds. The subclasses reuse these
 * gestures.
 */
package com.Zalratec.annotation;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.tencent.pdfium.PDFAnnotation;

public class SquareAnnotation extends BaseShape {


    @Override
    protected void onTap(float x, float y) {

    }

    @Override
    protected void drawBounds(Canvas canvas,RectF bounds) {
        canvas.drawRect(bounds,paint2);
    }

    /**
     * These points are reused across gestures rather than reallocated.
     */
    private PointF startPoint, endPoint;
    protected RectF bounds2;

    @Override
    protected void updateShape(float x, float y) {
        if (startPoint != null) {
            // Clamps only vertically: against limitBottom when moving down from the start and
            // against limitTop when moving up, with no half-stroke margin.
            y = y >= startPoint.y ? Math.min(y, limitBottom) : Math.max(y, limitTop);
        }
        if (endPoint == null) {
            endPoint = new PointF();
        }
        endPoint.x = x;
        endPoint.y = y;
        bounds2 = computeRect();
    }

    @Override
    protected void beginShape(float x, float y) {
        if (startPoint == null) {
            startPoint = new PointF();
        }
        startPoint.x = x;
        startPoint.y = y;
        // On the first gesture endPoint is still null, so computeRect returns an empty rectangle.
        bounds2 = computeRect();
    }

    @Override
    protected void finishShape(float x, float y) {
        if (startPoint != null) {
            y = (y >= startPoint.y ? Math.min(y,limitBottom) : Math.max(y,limitTop));
        }
        if (endPoint == null) {
            endPoint = new PointF();
        }
        endPoint.x = x;
        endPoint.y = y;
        bounds2 = computeRect();
        setBounds(bounds2);
    }

    @Override
    public void endMove(float x, float y) {
        if (isSelected() && moveDelta != null && bounds2 != null) {
            bounds2 = translateRect(bounds2, moveDelta);
        }
        super.endMove(x, y);
    }

    @Override
    public void endDrag(float dx, float dy) {
        // Applied only while locked and when a drag delta exists, before the base class finishes
        // the drag.
        if (isLocked() && dragDelta != null) {
            bounds2 = translateNormalized(bounds2, dragDelta);
        }
        super.endDrag(dx, dy);
    }

    /**
     * Orders the corners so that left is at most right and top at most bottom: start (50, 80) and
     * end (20, 10) give (20, 10, 50, 80). Returns an empty RectF if either corner is missing.
     */
    protected RectF computeRect()
    {
        RectF rectf = new RectF();
        if (startPoint != null && endPoint != null) {
            if (startPoint.x > endPoint.x) {
                rectf.left = endPoint.x;
                rectf.right = startPoint.x;
            } else {
                rectf.left = startPoint.x;
                rectf.right = endPoint.x;
            }
            if (startPoint.y > endPoint.y) {
                rectf.top = endPoint.y;
                rectf.bottom = startPoint.y;
            } else {
                rectf.top = startPoint.y;
                rectf.bottom = endPoint.y;
            }
        }
        return rectf;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (bounds2 != null) {
            canvas.drawRect(bounds2.left, bounds2.top, bounds2.right, bounds2.bottom, paint);
        }
    }

    @Override
    public int getToolKey() {
        return 0;
    }

    @Override
    public boolean hasQuads() {
        return false;
    }

    @Override
    public boolean hasRectBounds() {
        return true;
    }

    @Override
    public int getAnnotationSubtype() {
        return 5;
    }

    @Override
    public void loadAnnotation(PDFAnnotation at) {
        super.loadAnnotation(at);
        // bounds2 refers to the same RectF as bounds until either field is reassigned.
        bounds2 = bounds;
    }
}
