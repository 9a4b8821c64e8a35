/*
 * Describes a drop shadow by colour, blur radius, distance and angle in degrees, and turns it into
 * Paint shadow layers, glow blurs, shifted drawing on a PageCanvas and enlarged bounds. Every
 * offset comes from computeOffset, which scales distance by scale, so with the default 0.5 a
 * distance of 10 moves the shadow 5 units.
 */
package app.text.style;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import app.graphics.PageCanvas;

public class ShadowEffect {
    public float scale = 0.5f;
    public int color;
    public float radius;
    public float distance;
    public float angle;
    private PointF offset;

    public void applyShadow(Paint paint) {
        PointF offset = getOffset();
        paint.setShadowLayer(radius, offset.x, offset.y, color);
    }

    public void applyGlow(Paint paint, float alphaScale) {
        // Scales only the alpha channel by alphaScale and keeps RGB; e.g. alpha 200 with alphaScale
        // 0.5 gives alpha 100.
        paint.setColor(Math.round(Color.alpha(color) * alphaScale) << 24 | (color & 0x00FFFFFF));
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
    }

    public void applyShadowWithAlpha(Paint paint, float alphaScale) {
        // Passing 0 as the angle offset gives the same offset as getOffset.
        applyShadowAtAngle(paint, alphaScale, 0);
    }

    /**
     * Draws a copy of r moved by getOffset, leaving r unchanged.
     */
    public void drawRectShadow(PageCanvas canvas, RectF r, Paint paint) {
        RectF temp = new RectF(r);
        PointF offset = getOffset();
        temp.offset(offset.x, offset.y);
        canvas.drawRect(temp, paint);
    }

    /**
     * restore undoes the translation, so after a successful draw the canvas is as before; any
     * Throwable is caught and printed, not rethrown.
     */
    public void drawPathShadow(PageCanvas canvas, Path path, Paint paint) {
        try {
            canvas.save();

            PointF offset = getOffset();
            canvas.translate(offset.x, offset.y);
            canvas.drawPath(path, paint);

            canvas.restore();
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * angleOffset is subtracted from angle, and the alpha is scaled as in applyGlow before the
     * colour becomes the shadow colour.
     */
    public void applyShadowAtAngle(Paint paint, float alphaScale, float angleOffset) {
        PointF point = computeOffset(angleOffset);
        int c = Math.round(Color.alpha(color) * alphaScale) << 24 | (color & 0x00FFFFFF);
        paint.setShadowLayer(radius, point.x, point.y, c);
    }

    /**
     * The offset is computed from the current angle, distance and scale on each call, so later
     * changes to them are reflected in it as they are in applyShadowWithAlpha.
     */
    public PointF getOffset() {
        offset = computeOffset(0);
        return offset;
    }

    /**
     * Example: angle 90, distance 4, scale 0.5 and angleOffset 0 give about (0, 2); angle 0 gives
     * (2, 0).
     */
    private PointF computeOffset(float angleOffset) {
        float angleDiff = angle - angleOffset;
        float radianAngle = (float)(angleDiff / 180 * Math.PI);
        float offsetX = distance * (float)Math.cos(radianAngle) * scale;
        float offsetY = distance * (float)Math.sin(radianAngle) * scale;
        return new PointF(offsetX, offsetY);
    }

    /**
     * A fully transparent colour returns the same bounds object; otherwise a new rect is shifted
     * and grown by radius on each side, so radius 3 widens it by 6.
     */
    public RectF getShadowBounds(RectF bounds) {
        if (Color.alpha(color) == 0) {
            return bounds;
        }
        RectF temp = new RectF(bounds);
        PointF offset = getOffset();
        temp.offset(offset.x, offset.y);
        temp.left -= radius;
        temp.top -= radius;
        temp.bottom += radius;
        temp.right += radius;
        return temp;
    }

    /**
     * Passing -rotation adds rotation to angle, so angle 45 with rotation 45 yields the offset for
     * 90 degrees.
     */
    public RectF getShadowBoundsAtAngle(RectF bounds, float rotation) {
        if (Color.alpha(color) == 0) {
            return bounds;
        }
        RectF temp = new RectF(bounds);
        PointF offset = computeOffset(-rotation);
        temp.offset(offset.x, offset.y);
        temp.left -= radius;
        temp.top -= radius;
        temp.bottom += radius;
        temp.right += radius;
        return temp;
    }
}
