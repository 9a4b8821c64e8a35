package app.drawing.shape;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import app.document.shape.Scroller;
import app.graphics.PageCanvas;

/**
 * Gradient fill (a:gradFill): colours at stop positions (0 to 1) along a line at an angle through
 * the frame (degrees clockwise from left to right), or out from the frame's centre for a path
 * gradient. It also gives the Shader that paints text (Scroller).
 */
public class GradientFill extends Fill implements Scroller {
    public int[] colors;
    public float[] positions;
    public float angle = 0f;
    public boolean radial = false;

    @Override
    public Shader createShader(RectF bounds, int alpha) {
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        if (radial) {
            // Half the diagonal, so the last colour reaches the corners. The radius is at least 1
            // because RadialGradient rejects a radius of zero.
            float radius = Math.max(1f, (float) Math.hypot(bounds.width(), bounds.height()) / 2f);
            return new RadialGradient(cx, cy, radius, colors, positions, Shader.TileMode.CLAMP);
        }
        double a = Math.toRadians(angle);
        float dx = (float) Math.cos(a);
        float dy = (float) Math.sin(a);
        // half the length of the frame's projection on the gradient's direction
        float half = (Math.abs(bounds.width() * dx) + Math.abs(bounds.height() * dy)) / 2f;
        // At angle 0 the gradient runs from the left edge to the right edge. For a 100 by 50 frame
        // at 45 degrees, half is about 53.
        return new LinearGradient(cx - dx * half, cy - dy * half, cx + dx * half, cy + dy * half, colors, positions,
                Shader.TileMode.CLAMP);
    }

    @Override
    public void draw(PageCanvas canvas, RectF frame) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(createShader(frame, 255));
        // A null canvas filter leaves the paint without a filter.
        paint.setColorFilter(canvas.colorFilter);
        canvas.drawRect(frame, paint);
    }
}
