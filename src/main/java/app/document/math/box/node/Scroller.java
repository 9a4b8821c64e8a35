package app.document.math.box.node;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.document.math.MathProcessor;

/**
 * A base with a subscript and a superscript at SCRIPT_SCALE, after the base or, for pre-scripts,
 * before it. The superscript is raised at least SUP_MIN em and its ink stays above a quarter em;
 * the subscript is lowered at least SUB_MIN em with its top no higher than 0.4 em; when both are
 * there they keep four rules apart. An empty script takes no room.
 */
public class Scroller extends LayoutNode {
    public static final float SUP_MIN = 0.4f;
    public static final float SUB_MIN = 0.2f;
    public static final float SCRIPT_SPACE = 0.05f;
    private final boolean pre;
    protected final LayoutNode base;
    protected final LayoutNode sub;
    protected final LayoutNode sup;

    public Scroller(MathProcessor env, Boolean pre, LayoutNode base, LayoutNode sub, LayoutNode sup) {
        super(env);
        // null counts as false.
        this.pre = Boolean.TRUE.equals(pre);
        this.base = base;
        this.sub = sub;
        this.sup = sup;
    }

    @Override
    public void measure() {
        base.measure();
        // Both scripts are always measured, so a missing one must be an EmptyNode.
        sub.measure();
        sup.measure();
        float k = SCRIPT_SCALE;
        boolean hasSub = !isEmpty(sub);
        boolean hasSup = !isEmpty(sup);
        // Superscript raise: at least base.height - 0.25 and SUP_MIN, and enough that the bottom
        // of its ink stays 0.25 above the baseline.
        float up = Math.max(Math.max(base.height - 0.25f, SUP_MIN), k * sup.depth + 0.25f);
        // Subscript drop: at least base.depth + 0.1 and SUB_MIN, and enough that the top of its
        // ink is no higher than 0.4.
        float down = Math.max(Math.max(base.depth + 0.1f, SUB_MIN), k * sub.height - 0.4f);
        if (hasSub && hasSup) {
            // Clear space between the superscript's ink bottom and the subscript's ink top. With
            // up 0.4, superscript depth 0, subscript height 0.49 and down 0.2, this is 0.4 - 0.29
            // = 0.11.
            float gap = (up - k * sup.depth) - (k * sub.height - down);
            // Only the subscript moves: in the example above, down grows by 0.09 to 0.29.
            if (gap < 4 * RULE) down += 4 * RULE - gap;
        }
        // The script column is as wide as the wider script that is present, plus SCRIPT_SPACE, or
        // 0 when neither is present.
        float scripts = hasSub || hasSup ? Math.max(hasSup ? k * sup.width : 0, hasSub ? k * sub.width : 0) + SCRIPT_SPACE : 0;
        float baseX = pre ? scripts : 0;
        float scriptX = pre ? 0 : base.width;
        place(base, baseX, 0, 1f);
        // pre-scripts end flush against the base
        place(sup, pre ? scripts - SCRIPT_SPACE - k * sup.width : scriptX, -up, k);
        place(sub, pre ? scripts - SCRIPT_SPACE - k * sub.width : scriptX, down, k);
        width = base.width + scripts;
        // An empty script adds nothing, so the box keeps at least the base's size.
        height = Math.max(base.height, hasSup ? up + k * sup.height : 0);
        depth = Math.max(base.depth, hasSub ? down + k * sub.depth : 0);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float em) {
        drawChild(base, canvas, paint, x, y, em);
        drawChild(sub, canvas, paint, x, y, em);
        drawChild(sup, canvas, paint, x, y, em);
    }
}
