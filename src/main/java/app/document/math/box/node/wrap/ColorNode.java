/*
 * Draws a wrapped box in one colour, keeping the size that BoxWrapper.measure gives. draw fills
 * the background first, then sets the paint colour that the children inherit, then restores the
 * caller's colour. breakLines wraps each resulting line again, so the colour carries onto every
 * line.
 */
package app.document.math.box.node.wrap;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.document.math.MathProcessor;
import app.document.math.box.node.LayoutNode;

import java.util.ArrayList;
import java.util.List;

/** A box drawn in an ARGB colour, over a background colour when one is given. */
public class ColorNode extends BoxWrapper {
    private final int color;
    private final Integer background;

    public ColorNode(MathProcessor env, LayoutNode box, int color, Integer background) {
        super(env, box);
        this.color = color;
        this.background = background;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float em) {
        int old = paint.getColor();
        if (background != null) {
            paint.setColor(background);
            // The background is filled before the child so that the glyphs land on top of it.
            canvas.drawRect(x, y - height * em, x + width * em, y + depth * em, paint);
        }
        paint.setColor(color);
        // Symbols with a null colour draw in the paint's current colour, so setting it here
        // colours them.
        super.draw(canvas, paint, x, y, em);
        paint.setColor(old);
    }

    /** The lines of the box, each in this colour. */
    @Override
    public List<LayoutNode> breakLines(float maxWidth) {
        List<LayoutNode> lines = new ArrayList<LayoutNode>();
        for (LayoutNode line : box.breakLines(maxWidth)) {
            ColorNode colored = new ColorNode(env, line, color, background);
            // Each wrapper is measured at once so every returned line already has its size, as a
            // row's broken lines do.
            colored.measure();
            lines.add(colored);
        }
        return lines;
    }
}
