package app.document.math.box.node;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.document.math.MathProcessor;
import app.document.math.box.node.symbol.SymbolNode;

/**
 * A box between an opening and a closing delimiter in the given colour (a missing one is left
 * out). Delimiters stretch to reach as far above and below the math axis as the box does, plus
 * EXTRA em.
 */
public class BracketsLayout extends LayoutNode {
    public static final float EXTRA = 0.05f;
    protected final LayoutNode box;
    protected final SymbolNode left;
    protected final SymbolNode right;
    private final int color;

    public BracketsLayout(MathProcessor env, LayoutNode box, SymbolNode left, SymbolNode right, int color) {
        super(env);
        this.box = box;
        this.left = left;
        this.right = right;
        this.color = color;
    }

    @Override
    public void measure() {
        box.measure();
        // How far the delimiters must reach from the axis: the farther of the box's top and
        // bottom, plus EXTRA. With height 1.0 and depth 0.3, that is max(0.75, 0.55) + 0.05 = 0.8.
        float reach = Math.max(box.height - AXIS, box.depth + AXIS) + EXTRA;
        width = 0;
        // Starts from the box's size so that the box counts even when both delimiters are null.
        height = box.height;
        depth = box.depth;
        if (left != null) add(left, reach);
        // The box sits after the left delimiter, or at 0 when there is none.
        place(box, width, 0, 1f);
        width += box.width;
        if (right != null) add(right, reach);
    }

    private void add(SymbolNode delimiter, float reach) {
        delimiter.measure();
        // Reaches the same distance above and below the axis. Symbols that are not delimiters keep
        // their natural size.
        if (delimiter.isDelimiter()) delimiter.stretchHeight(AXIS + reach, reach - AXIS);
        place(delimiter, width, 0, 1f);
        width += delimiter.width;
        height = Math.max(height, delimiter.height);
        depth = Math.max(depth, delimiter.depth);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float em) {
        drawChild(box, canvas, paint, x, y, em);
        // Only the delimiters get this colour; the box is drawn before it is set and keeps the
        // colour around it.
        int old = paint.getColor();
        paint.setColor(color);
        if (left != null) drawChild(left, canvas, paint, x, y, em);
        if (right != null) drawChild(right, canvas, paint, x, y, em);
        paint.setColor(old);
    }
}
