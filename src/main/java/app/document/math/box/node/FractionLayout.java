package app.document.math.box.node;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.document.math.MathProcessor;

/**
 * A fraction: the numerator centred above a bar on the math axis, the denominator centred below
 * it, each GAP em from the bar. The bar is drawn in the fraction's colour.
 */
public class FractionLayout extends LayoutNode {
    /**
     * A bar is drawn with this much clear space on either side of it.
     */
    public static final float GAP = 3 * RULE;
    public static final float PAD = 0.1f;
    protected final LayoutNode numerator;
    protected final LayoutNode denominator;
    protected final int color;
    /** Whether the bar is drawn; a stack without one keeps the same spacing. */
    protected boolean bar = true;

    /**
     * The denominator comes before the numerator; BinomialLayout depends on this order.
     */
    public FractionLayout(MathProcessor env, LayoutNode denominator, LayoutNode numerator, int color) {
        super(env);
        this.denominator = denominator;
        this.numerator = numerator;
        this.color = color;
    }

    @Override
    public void measure() {
        numerator.measure();
        denominator.measure();
        // PAD on each side lets the bar reach past the wider of the two boxes.
        width = Math.max(numerator.width, denominator.width) + 2 * PAD;
        // Numerator baseline height: axis, half the bar, GAP, then the numerator's depth. For
        // example, 0.25 + 0.025 + 0.15 + depth 0.2 = 0.625.
        float up = AXIS + RULE / 2 + GAP + numerator.depth;
        // Denominator baseline drop, chosen so that its top sits GAP below the bar's lower edge.
        float down = denominator.height + GAP + RULE / 2 - AXIS;
        place(numerator, (width - numerator.width) / 2, -up, 1f);
        place(denominator, (width - denominator.width) / 2, down, 1f);
        height = up + numerator.height;
        depth = down + denominator.depth;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float em) {
        drawChild(numerator, canvas, paint, x, y, em);
        drawChild(denominator, canvas, paint, x, y, em);
        if (bar) {
            int old = paint.getColor();
            paint.setColor(color);
            // y grows downwards, so the axis is above the baseline at y minus AXIS.
            float axis = y - AXIS * em;
            // The bar spans the full width, including PAD.
            canvas.drawRect(x, axis - RULE * em / 2, x + width * em, axis + RULE * em / 2, paint);
            paint.setColor(old);
        }
    }
}
