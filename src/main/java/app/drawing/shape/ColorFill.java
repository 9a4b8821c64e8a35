/*
 * Paints a shape's inside in one ARGB colour, as a rectangle or a closed path; every draw builds a
 * fresh anti-aliased paint through createPaint, whose colour filter comes from the path mode or
 * else from the canvas.
 */
package app.drawing.shape;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.graphics.PageCanvas;

/**
 * Fill with one colour (ARGB).
 */
public class ColorFill extends Fill {
    public int color;

    public ColorFill() {
    }

    public ColorFill(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    @Override
    public int getAlpha() {
        // Unsigned shift keeps the top byte in 0 to 255: 0x80FF0000 gives 128, where a signed
        // shift would give -128.
        return color >>> 24;
    }

    /** Fill paint in this colour, with the colour filter of mode and canvas, if any. */
    protected Paint createPaint(PageCanvas canvas, int mode) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(color);
        // In normal mode this is the canvas filter, which may be null, hence the check.
        ColorFilter filter = getColorFiter(mode, canvas.colorFilter);
        if (filter != null)
            paint.setColorFilter(filter);
        return paint;
    }

    @Override
    public void draw(PageCanvas canvas, RectF frame) {
        canvas.drawRect(frame, createPaint(canvas, ShapeStyle.MODE_NORM));
    }

    @Override
    public void draw(PageCanvas canvas, RectF frame, Path closed) {
        // Paints the path directly in normal mode rather than clipping to it as Fill does.
        draw(canvas, frame, closed, ShapeStyle.MODE_NORM);
    }

    @Override
    public void draw(PageCanvas canvas, RectF frame, Path closed, int mode) {
        // A null outline paints nothing.
        if (closed != null) canvas.drawPath(closed, createPaint(canvas, mode));
    }
}
