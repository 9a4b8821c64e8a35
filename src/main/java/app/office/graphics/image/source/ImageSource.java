package app.office.graphics.image.source;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ColorFilter;
import android.graphics.Paint;

import app.document.math.MathProcessor;
import app.document.math.box.node.LayoutNode;
import app.document.math.box.node.wrap.BoxWrapper;

/**
 * A formula's boxes as the source of its picture. The effects (Invert, Tint, Recolor) wrap a
 * source and change the colours it is drawn in: each one's colour matrix applies to what the
 * sources inside it give, so the outermost effect acts last.
 */
public class ImageSource extends BoxWrapper {

    public ImageSource(MathProcessor env, LayoutNode box) {
        super(env, box);
    }

    public MathProcessor getEnv() {
        return env;
    }

    /** This source's colour change; null draws the colours unchanged. */
    protected ColorMatrix getMatrix() {
        // By default no colour change, so the effects around this source alone apply.
        return null;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float em) {
        draw(canvas, paint, x, y, em, null);
    }

    /** Draws with outer, the colour change of the effects around this one (null for none). */
    protected void draw(Canvas canvas, Paint paint, float x, float y, float em, ColorMatrix outer) {
        ColorMatrix own = getMatrix();
        ColorMatrix matrix = outer;
        if (own != null) {
            // Own first, then outer: postConcat(outer) runs the inner effect's change before the
            // outer one's. White in Tint inside Invert: Tint keeps 255, Invert gives 0. White in
            // Invert inside Tint: Invert gives 0, Tint gives 127.5.
            matrix = new ColorMatrix(own);
            if (outer != null) matrix.postConcat(outer);
        }
        // A wrapped source passes the combined matrix inwards instead of setting a filter, so only
        // the innermost draw sets one filter, holding every effect.
        if (box instanceof ImageSource) {
            ((ImageSource) box).draw(canvas, paint, x, y, em, matrix);
            return;
        }
        // The filter replaces any filter the paint already had; the old one is restored afterwards
        // so the caller's paint comes back unchanged.
        ColorFilter old = paint.getColorFilter();
        if (matrix != null) paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        super.draw(canvas, paint, x, y, em);
        paint.setColorFilter(old);
    }
}
