/*
 * Base for annotation shapes held as a screen-space bounds rectangle with selection and lock flags
 * and two handle bitmaps. A move (startMove, updateMove, endMove) shifts the whole rectangle and a
 * drag (startDrag, updateDrag, endDrag) moves its right and bottom edges; while either runs
 * getDisplayBounds shows the preview, and the end call commits it only for a selected shape.
 * drawShape shows the dashed bounds and handles when selected and the content otherwise.
 * applyShape and loadAnnotation carry bounds, colour and stroke width between screen and page
 * units.
 */
package com.Zalratec.annotation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.tencent.pdfium.PDFAnnotation;

public abstract class BaseShape extends AnnotationTool {

    protected Paint paint2 = new Paint();
    protected RectF bounds = null;
    private boolean selected = false;
    protected Bitmap startHandle = null;
    protected Bitmap endHandle = null;
    private boolean locked = false;

    /**
     * Vertical range a move or drag may reach, set through setLimits before a gesture.
     */
    protected float limitTop;
    protected float limitBottom;

    /**
     * Each start point is set by its start call, each delta by its update call, and both are
     * nulled by the end call, so a non-null delta means a gesture is running.
     */
    protected PointF dragStart;
    protected PointF dragDelta;
    protected PointF moveStart;
    protected PointF moveDelta;


    public void setStartHandle(Bitmap startHandle) {
        this.startHandle = startHandle;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    /**
     * Draws at the previewed bounds, the start handle centred on the top-left corner and the end
     * handle on the bottom-right; paint2 becomes a grey dashed stroke before drawBounds so
     * subclasses draw with it.
     */
    protected final void drawControls(Canvas canvas) {
        if (bounds == null) {
            return;
        }
        RectF rect = getDisplayBounds();

        paint2.setStyle(Paint.Style.STROKE);
        paint2.setColor(0xFF666666);
        paint2.setStrokeWidth(2);
        paint2.setPathEffect(new DashPathEffect(new float[]{6, 6}, 0));
        drawBounds(canvas, rect);

        if (startHandle != null) {
            int width = startHandle.getWidth();
            int height = startHandle.getHeight();
            canvas.drawBitmap(startHandle, rect.left - width / 2, rect.top - height / 2, paint2);
        }

        if (endHandle != null) {
            int width = endHandle.getWidth();
            int height = endHandle.getHeight();
            canvas.drawBitmap(endHandle, rect.right - width / 2, rect.bottom - height / 2, paint2);
        }
    }

    /**
     * Counts an active move but not a drag and rounds up: bottom 500.4, scrollY 100 and a move of
     * 20 give 421.
     */
    public int getScreenBottom(int scrollY) {
        float screenBottom = bounds.bottom - scrollY;
        if (moveDelta != null) {
            screenBottom += moveDelta.y;
        }

        return (int) Math.ceil(screenBottom);
    }

    public boolean hitTest(float x, float y) {
        if (bounds == null) {
            return false;
        }
        // Strict comparisons, so a point on the edge misses; tests the committed bounds, not a
        // previewed move.
        return x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom;
    }

    protected abstract void drawContent(Canvas canvas);

    protected abstract void drawBounds(Canvas canvas, RectF area);


    protected boolean hitStartHandle(float x, float y) {
        if (!isSelected() || bounds == null || startHandle == null) {
            return false;
        }

        // The hit area spans a full bitmap size each side of the committed top-left corner, twice
        // the drawn handle.
        int width = startHandle.getWidth();
        int height = startHandle.getHeight();

        RectF handleRect = new RectF();
        handleRect.left = bounds.left - width;
        handleRect.top = bounds.top - height;
        handleRect.right = bounds.left + width;
        handleRect.bottom = bounds.top + height;

        return handleRect.contains(x, y);
    }

    /**
     * Ignored until startMove; x is free and y is clamped so the bounds stay within limitTop and
     * limitBottom. With bounds 100 to 200 and limits 50 to 300, a move down by 150 becomes 100 and
     * up by 80 becomes -50.
     */
    public void updateMove(float x, float y) {
        if (moveStart == null) {
            return;
        }
        if (moveDelta == null) {
            moveDelta = new PointF();
        }
        moveDelta.x = x - moveStart.x;
        if (bounds != null) {
            if (y >= moveStart.y) {
                float b = limitBottom - bounds.bottom;
                moveDelta.y = Math.min(y - moveStart.y, b);
            } else {
                float t = limitTop - bounds.top;
                moveDelta.y = Math.max(y - moveStart.y, t);
            }

        } else {
            moveDelta.y = y - moveStart.y;
        }
    }

    public void startMove(float x, float y) {
        if (moveStart == null) {
            moveStart = new PointF();
        }
        moveStart.x = x;
        moveStart.y = y;
    }

    public void endMove(float x, float y) {

        if (isSelected() && moveDelta != null && bounds != null) {
            bounds = translateRect(bounds, moveDelta);
        }

        moveDelta = null;
        moveStart = null;
    }

    protected RectF translateRect(RectF rect, PointF delta) {
        RectF newRect = new RectF();
        newRect.left = rect.left + delta.x;
        newRect.right = rect.right + delta.x;
        newRect.top = rect.top + delta.y;
        newRect.bottom = rect.bottom + delta.y;

        return newRect;
    }

    /**
     * A drag moves the bottom edge, so both clamps use bounds.bottom to keep it between limitTop
     * and limitBottom.
     */
    public void updateDrag(float x, float y) {
        if (dragStart == null) {
            return;
        }
        if (dragDelta == null) {
            dragDelta = new PointF();
        }
        dragDelta.x = x - dragStart.x;
        if (bounds != null) {
            if (y >= dragStart.y) {
                float b = limitBottom - bounds.bottom;
                dragDelta.y = Math.min(y - dragStart.y, b);
            } else {
                float t = limitTop - bounds.bottom;
                dragDelta.y = Math.max(y - dragStart.y, t);
            }

        } else {
            dragDelta.y = y - dragStart.y;
        }

    }

    public void startDrag(float x, float y) {
        if (dragStart == null) {
            dragStart = new PointF();
        }
        dragStart.x = x;
        dragStart.y = y;
    }

    public void endDrag(float x, float y) {
        if (isSelected() && dragDelta != null) {
            bounds = translateNormalized(bounds, dragDelta);
        }

        dragStart = null;
        dragDelta = null;
    }

    /**
     * Moves only the right and bottom edges, then swaps edges that crossed: (10,10,50,50) with
     * delta (-60,0) gives right -10, swapped to left -10, right 10. Null rect gives null, null
     * delta the rect itself.
     */
    public RectF translateNormalized(RectF rect, PointF delta) {
        if (rect == null) {
            return null;
        }
        if (delta == null) {
            return rect;
        }

        RectF newRect = new RectF(rect);
        newRect.right += delta.x;
        newRect.bottom += delta.y;
        if (newRect.left > newRect.right) {
            float t = newRect.left;
            newRect.left = newRect.right;
            newRect.right = t;
        }

        if (newRect.top > newRect.bottom) {
            float t = newRect.top;
            newRect.top = newRect.bottom;
            newRect.bottom = t;
        }

        return newRect;
    }

    protected boolean hitEndHandle(float x, float y) {
        if (!isSelected() || bounds == null || endHandle == null) {
            return false;
        }

        int width = endHandle.getWidth();
        int height = endHandle.getHeight();

        RectF handleRect = new RectF();
        handleRect.left = bounds.right - width;
        handleRect.top = bounds.bottom - height;
        handleRect.right = bounds.right + width;
        handleRect.bottom = bounds.bottom + height;

        return handleRect.contains(x, y);
    }

    public void setLimits(float top, float bottom) {
        this.limitTop = top;
        this.limitBottom = bottom;
    }

    public RectF getBounds() {
        return this.bounds;
    }

    /**
     * Needs bounds set; a move delta wins over a drag delta. The result is a new rectangle, so
     * changing it leaves bounds alone.
     */
    public RectF getDisplayBounds() {
        RectF rect = new RectF(bounds);

        if (moveDelta != null) {
            return translateRect(rect, moveDelta);
        } else if (dragDelta != null) {
            return translateNormalized(rect, dragDelta);
        }

        return rect;
    }

    public void setSelected(boolean b) {
        this.selected = b;
    }

    public void setLocked(boolean b) {
        this.locked = b;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isLocked() {
        return locked;
    }


    /**
     * A selected shape shows only its controls, not its content.
     */
    @Override
    protected final void drawShape(Canvas canvas) {
        if (isSelected()) {
            drawControls(canvas);
        } else {
            drawContent(canvas);
        }
    }


    public void setEndHandle(Bitmap endHandle) {
        this.endHandle = endHandle;
    }

    /**
     * Centre of the bounds, or (0,0) with none; applyShape and loadAnnotation pass its y to
     * getPageIndexAt to pick the scale.
     */
    @Override
    public PointF getLastPoint() {
        PointF point = new PointF();
        if (bounds != null) {
            point.x = (bounds.left + bounds.right) / 2;
            point.y = (bounds.top + bounds.bottom) / 2;
        }
        return point;
    }


    /**
     * Removes the old half-stroke padding before the width changes and adds the new one, so the
     * inner area stays put: bounds 0 to 100 at width 4 give 2 to 98, then -3 to 103 at width 10.
     * Needs bounds set.
     */
    @Override
    public void setStrokeWidth(float width) {
        RectF noStrok = shrinkRect( bounds );
        super.setStrokeWidth(width);
        this.setBounds( inflateRect( noStrok ) );
    }

    private RectF shrinkRect( RectF rect ) {
        RectF newRect = new RectF();
        newRect.left = rect.left + strokeWidth / 2;
        newRect.top = rect.top + strokeWidth / 2;
        newRect.right = rect.right - strokeWidth / 2;
        newRect.bottom = rect.bottom - strokeWidth / 2;

        return newRect;
    }

    protected RectF inflateRect( RectF rect ) {
        RectF newRect = new RectF();
        newRect.left = rect.left - strokeWidth / 2;
        newRect.top = rect.top - strokeWidth / 2;
        newRect.right = rect.right + strokeWidth / 2;
        newRect.bottom = rect.bottom + strokeWidth / 2;

        return newRect;
    }



    public int getScreenTop(int scrollY) {
        float screenTop = bounds.top - scrollY;
        if (moveDelta != null) {
            screenTop += moveDelta.y;
        }

        return (int) Math.ceil(screenTop);
    }

    /**
     * syncPoints runs first so subclasses can write their own points. A strokeWidth of -1 is not
     * written; otherwise the screen width is divided by the page scale, so 6 at scale 2 is stored
     * as 3.
     */
    @Override
    public void applyShape() {

        syncPoints();

        if ( bounds == null ) {
            return;
        }
        PointF p1 = converter.screenToPage( bounds.left, bounds.top, pageIndex );
        PointF p2 = converter.screenToPage( bounds.right, bounds.bottom, pageIndex );


        RectF b = new RectF( p1.x, p1.y, p2.x, p2.y );
        annotation.a( b );


        if ( colorRgba != null ) {
            annotation.a( colorRgba );
        }

        if ( strokeWidth != -1 ) {
            int y = this.converter.getPageIndexAt( this.getLastPoint().y );
            float scale = this.converter.getPageScale( y );
            float size = strokeWidth / scale;
            annotation.a( size );
        }


        annotation.u();
    }

    public void syncPoints() {
    }

    /**
     * Reverses applyShape's scaling; with no bounds yet, getLastPoint gives y 0 for the scale
     * lookup.
     */
    @Override
    public void loadAnnotation(PDFAnnotation annot) {
        colorRgba = annot.e();


        int y = this.converter.getPageIndexAt( this.getLastPoint().y );
        float scale = this.converter.getPageScale( y );
        strokeWidth = annot.d() * scale;
    }

    /**
     * A positive distance moves the shape up.
     */
    public void shiftVertically(int distance) {
        RectF temp = new RectF();

        temp.left = bounds.left;
        temp.right = bounds.right;

        temp.top = bounds.top - distance;
        temp.bottom = bounds.bottom - distance;
        setBounds( temp );
    }
}
