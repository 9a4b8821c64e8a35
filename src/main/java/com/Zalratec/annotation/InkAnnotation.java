/*
 * Freehand ink tool. Touch points are clamped vertically and smoothed into a Path of quadratic
 * segments. On release they are resampled along that path and enclosed in a bounding rectangle
 * that is passed to setBounds. Moving shifts the points and the path together. syncPoints writes
 * the points to the annotation as a flat x,y array through toScreenPoint, and loadAnnotation reads
 * them back through toPagePoint.
 */
package com.Zalratec.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;

import com.tencent.pdfium.PDFAnnotation;

import java.util.ArrayList;
import java.util.List;

public class InkAnnotation extends BaseShape {

    List<PointF> points;
    /**
     * Bounding box of the points, grown from the first touch by updateBounds.
     */
    RectF bounds3;
    Path path = new Path();
    private float lastX;
    private float lastY;

    private void updateBounds() {
        for (PointF point : points) {
            if (point.x < bounds3.left)
                bounds3.left = point.x;
            if (point.x > bounds3.right)
                bounds3.right = point.x;
            if (point.y < bounds3.top)
                bounds3.top = point.y;
            if (point.y > bounds3.bottom)
                bounds3.bottom = point.y;
        }
    }

    /**
     * Samples the path at equal distances, with up to three samples per collected point. For
     * example, 10 points on a path 300 long give a gap of 10 and samples at 0, 10, ..., 290. A
     * zero-length path yields an empty list.
     */
    private List<PointF> resamplePoints() {
        List<PointF> resampledPoints = new ArrayList<PointF>();
        PathMeasure measurer = new PathMeasure(path, false);
        float pathLength = measurer.getLength();
        float distance = 0;
        float gap = pathLength / (points.size() * 3);
        float[] pos = new float[2];
        int sampledIndex = 0;
        while ((distance < pathLength)
                && (sampledIndex < (points.size() * 3))) {
            // get point from the path
            measurer.getPosTan(distance, pos, null);
            resampledPoints.add(sampledIndex, new PointF(pos[0], pos[1]));
            distance = distance + gap;
            sampledIndex++;
        }
        return resampledPoints;
    }



    @Override
    protected void onTap(float x, float y) {

    }

    @Override
    protected void drawBounds(Canvas canvas, RectF bounds) {
        canvas.drawRect(bounds, paint2);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (path != null) {
            paint.setStrokeJoin(Paint.Join.ROUND);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void beginShape(float x, float y) {
        points = new ArrayList<>();
        // Keeps the start half a stroke inside limitTop and limitBottom: with limitBottom 500 and
        // stroke 4, a press at 510 becomes 498.
        if (y > limitBottom - strokeWidth / 2) {
            y = limitBottom - strokeWidth / 2;
        } else if (y < limitTop + strokeWidth / 2) {
            y = limitTop + strokeWidth / 2;
        }
        points.add(new PointF(x, y));
        bounds3 = new RectF(x, y, x, y);
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    protected void finishShape(float x, float y) {
        if (points == null)
            return;
        // clamp against the limit in the direction of movement
        if (y >= points.get(points.size()-1).y) {
            // Direction is judged against the last recorded point; the clamp here has no
            // averaging, unlike the one in updateShape.
            y = Math.min(y, limitBottom-strokeWidth/2);
        } else {
            y = Math.max(y, limitTop+strokeWidth/2);
        }
        points.add(new PointF(x, y));
        // The release point is not averaged, so the stroke ends exactly where the finger lifts.
        path.quadTo(lastX, lastY, x, y);
        // Resampling replaces the raw points before the bounds are measured, and the bounds are
        // grown by inflateRect before setBounds.
        points = resamplePoints();
        updateBounds();
        setBounds(inflateRect(bounds3));
    }

    @Override
    public void updateMove(float x, float y) {
        super.updateMove(x, y);
    }

    @Override
    public void startMove(float x, float y) {
        super.startMove(x, y);
    }

    @Override
    public void endMove(float x, float y) {
        // Points and path are offset by the same delta so the stored points still match what is
        // drawn.
        if (isSelected() && moveDelta != null && points != null) {
            for (PointF p : points) {
                p.x += moveDelta.x;
                p.y += moveDelta.y;
            }
            path.offset(moveDelta.x, moveDelta.y);
        }
        super.endMove(x, y);
    }

    @Override
    public void syncPoints() {
        float[] inkList = null;
        if (points != null) {
            inkList = new float[points.size() * 2];
            for (int i = 0; i < points.size(); i++) {
                PointF p = points.get(i);
                p = converter.toScreenPoint(p.x, p.y, pageIndex);
                inkList[2 * i] = p.x;
                inkList[2 * i + 1] = p.y;
            }
        }
        // A null array is passed when no points exist.
        annotation.b(inkList);
    }

    @Override
    protected void updateShape(float x, float y) {
        if (points == null) {
            return;
        }
        if (y >= points.get(points.size()-1).y) {
            y = Math.min(y, limitBottom-strokeWidth/2);
        } else {
            y = Math.max(y, limitTop+strokeWidth/2);
        }
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // A jump of 3 or more on either axis ends the segment at the midpoint: a last point of (0,
        // 0) and a touch at (10, 0) add (5, 0). The previous point serves as the quadTo control
        // point.
        if (dx >= 3 || dy >= 3) {
            x = (x + lastX) / 2;
            y = (y + lastY) / 2;
        }

        points.add(new PointF(x, y));
        path.quadTo(lastX, lastY, x, y);

        lastX = x;
        lastY = y;
    }

    @Override
    public int getToolKey() {
        return 4;
    }

    @Override
    public boolean hasQuads() {
        return false;
    }

    @Override
    public boolean hasRectBounds() {
        return false;
    }

    @Override
    public int getAnnotationSubtype() {
        return 15;
    }

    @Override
    public void loadAnnotation(PDFAnnotation at) {
        super.loadAnnotation(at);
        float[] t = at.h();
        if (t != null) {
            points = new ArrayList<>();
            // Values are read as x,y pairs. Integer division drops an odd trailing value, so a
            // length of 5 gives two points.
            for (int i = 0; i < t.length/2; i++) {
                PointF p = converter.toPagePoint(pageIndex, t[i*2], t[i*2+1]);
                points.add(p);
            }
        }
    }
}
