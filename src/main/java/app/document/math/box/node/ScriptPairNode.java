/*
 * Centres optional limits over and under a base, across whichever is widest of the base and the
 * limits at script size. measure measures all three children before it places any of them. It then
 * sets each limit GAP em from the base's ink, scaling its offsets by SCRIPT_SCALE.
 */
package app.document.math.box.node;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.document.math.MathProcessor;

/**
 * A base with limits at SCRIPT_SCALE centred under and over it (a big operator's limits, lim
 * with n under it), GAP em away. An empty limit takes no room.
 */
public class ScriptPairNode extends LayoutNode {
    public static final float GAP = 0.1f;
    protected final LayoutNode base;
    protected final LayoutNode under;
    protected final LayoutNode over;

    public ScriptPairNode(MathProcessor env, LayoutNode base, LayoutNode under, LayoutNode over) {
        super(env);
        this.base = base;
        this.under = under;
        this.over = over;
    }

    @Override
    public void measure() {
        base.measure();
        under.measure();
        over.measure();
        float k = SCRIPT_SCALE;
        // Limit widths are multiplied by k because a limit's em is k of this box's. E.g. base 1.0
        // and under 2.0 give width max(1.0, 1.4) = 1.4, with the base offset by 0.2.
        width = Math.max(base.width, Math.max(k * under.width, k * over.width));
        place(base, (width - base.width) / 2, 0, 1f);
        height = base.height;
        depth = base.depth;
        if (!isEmpty(over)) {
            // The over baseline is raised so that its scaled depth ends exactly GAP above the
            // base's height.
            float up = base.height + GAP + k * over.depth;
            place(over, (width - k * over.width) / 2, -up, k);
            height = up + k * over.height;
        }
        if (!isEmpty(under)) {
            // The under baseline is lowered so that its scaled height begins GAP below the base's
            // depth.
            float down = base.depth + GAP + k * under.height;
            place(under, (width - k * under.width) / 2, down, k);
            depth = down + k * under.depth;
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float em) {
        drawChild(base, canvas, paint, x, y, em);
        drawChild(under, canvas, paint, x, y, em);
        drawChild(over, canvas, paint, x, y, em);
    }
}
