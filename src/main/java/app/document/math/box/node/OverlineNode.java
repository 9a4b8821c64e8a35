/*
 * Draws a box unchanged at its own origin and paints one or two filled bars above it in a given
 * colour. measure reserves room for the bars plus one rule of clear space above the top one. draw
 * works out where each bar goes from the box's measured height.
 */
package app.document.math.box.node;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.document.math.MathProcessor;

/** A box with one line, or two, of rule thickness over it in the given colour. */
public class OverlineNode extends LayoutNode {
    public static final float GAP = 3 * RULE;
    protected final LayoutNode box;
    private final int color;
    private final boolean twice;

    public OverlineNode(MathProcessor env, LayoutNode box, int color, boolean twice) {
        super(env);
        this.box = box;
        this.color = color;
        this.twice = twice;
    }

    @Override
    public void measure() {
        box.measure();
        place(box, 0, 0, 1f);
        width = box.width;
        // One bar tops out at GAP plus RULE above the box's ink, and a second bar adds two rules
        // more; the last RULE is the clear space. E.g. height 0.7 with one bar: 0.7 + 0.15 + 0.05
        // + 0.05 = 0.95 em.
        height = box.height + GAP + (twice ? 3 : 1) * RULE + RULE;
        depth = box.depth;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float em) {
        drawChild(box, canvas, paint, x, y, em);
        int old = paint.getColor();
        paint.setColor(color);
        for (int i = 0; i < (twice ? 2 : 1); i++) {
            // Bar i has its lower edge two rules above bar i-1, so a gap of one rule is left
            // between the bars.
            float bottom = y - (box.height + GAP + 2 * i * RULE) * em;
            canvas.drawRect(x, bottom - RULE * em, x + width * em, bottom, paint);
        }
        // Restoring the colour keeps later siblings from drawing in the overline's colour.
        paint.setColor(old);
    }
}
