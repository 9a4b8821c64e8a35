package app.office.graphics.image.source.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;

import app.office.graphics.image.source.ImageSource;

/**
 * Draws a source in one colour (a formula in its run's font colour), keeping each pixel's alpha,
 * over a background colour when one is given. A null colour leaves the colours as they are.
 */
public class Recolor extends ImageSource {
    private final Integer color;
    private final Integer background;

    public Recolor(Context context, ImageSource source, Integer color, Integer background) {
        super(source.getEnv(), source);
        this.color = color;
        this.background = background;
    }

    @Override
    protected ColorMatrix getMatrix() {
        // With no colour there is no matrix, so only the effects around this one apply.
        if (color == null) return null;
        // The rgb rows ignore the source's colour, so every pixel takes the colour's rgb. Alpha
        // becomes source alpha × colour alpha / 255: a colour alpha of 51 gives one fifth.
        return new ColorMatrix(new float[] {
                0, 0, 0, 0, Color.red(color),
                0, 0, 0, 0, Color.green(color),
                0, 0, 0, 0, Color.blue(color),
                0, 0, 0, Color.alpha(color) / 255f, 0});
    }

    @Override
    protected void draw(Canvas canvas, Paint paint, float x, float y, float em, ColorMatrix outer) {
        if (background != null) {
            int old = paint.getColor();
            paint.setColor(background);
            // Drawn first, with the paint as it comes and before any effect's filter is set, so
            // the source lies on top. The rectangle runs from height above the baseline y to depth
            // below it and is width across, all scaled by em.
            canvas.drawRect(x, y - height * em, x + width * em, y + depth * em, paint);
            paint.setColor(old);
        }
        super.draw(canvas, paint, x, y, em, outer);
    }
}
