/*
 * Moves a wrapped source's colours halfway to white, a matrix that ImageSource.draw composes with
 * any outer effects' matrices.
 */
package app.office.graphics.image.source.effect;

import android.content.Context;
import android.graphics.ColorMatrix;

import app.office.graphics.image.source.ImageSource;

/** Draws a source tinted: each colour halfway towards white; alpha stays. */
public class Tint extends ImageSource {

    public Tint(Context context, ImageSource source) {
        super(source.getEnv(), source);
    }

    @Override
    protected ColorMatrix getMatrix() {
        // Each colour channel c becomes 0.5c + 127.5: black 0 gives 127.5, white 255 stays 255,
        // and alpha passes through unchanged.
        return new ColorMatrix(new float[] {
                0.5f, 0, 0, 0, 127.5f,
                0, 0.5f, 0, 0, 127.5f,
                0, 0, 0.5f, 0, 127.5f,
                0, 0, 0, 1, 0});
    }
}
