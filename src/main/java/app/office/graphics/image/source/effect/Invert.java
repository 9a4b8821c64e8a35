/*
 * Inverts a wrapped source's red, green and blue for ImageSource.draw, which composes this matrix
 * with any outer effects' matrices.
 */
package app.office.graphics.image.source.effect;

import android.content.Context;
import android.graphics.ColorMatrix;

import app.office.graphics.image.source.ImageSource;

/** Draws a source in inverted colours (black becomes white); alpha stays. */
public class Invert extends ImageSource {

    public Invert(Context context, ImageSource source) {
        super(source.getEnv(), source);
    }

    @Override
    protected ColorMatrix getMatrix() {
        // Each colour channel c becomes 255 - c (red 200 gives 55), while the last row passes
        // alpha through unchanged.
        return new ColorMatrix(new float[] {
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0});
    }
}
