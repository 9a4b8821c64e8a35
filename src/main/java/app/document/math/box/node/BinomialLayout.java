/*
 * Lays out a binomial as a fraction with no bar and wraps it in parentheses stretched to the
 * fraction's height and depth, shifting the fraction's parts right to make room.
 */
package app.document.math.box.node;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.document.math.MathProcessor;
import app.document.math.box.node.symbol.SymbolNode;

/** Two boxes stacked as in a fraction but with no bar, between parentheses of the given colour. */
public class BinomialLayout extends FractionLayout {
    protected final SymbolNode open;
    protected final SymbolNode close;

    public BinomialLayout(MathProcessor env, LayoutNode top, LayoutNode bottom, int color) {
        super(env, bottom, top, color);
        bar = false;
        open = new SymbolNode(env, "lbrack", 4, true, color);
        close = new SymbolNode(env, "rbrack", 5, true, color);
    }

    @Override
    public void measure() {
        super.measure();
        open.measure();
        close.measure();
        open.stretchHeight(height, depth);
        close.stretchHeight(height, depth);
        place(open, 0, 0, 1f);
        // Both parts move by the opening parenthesis width after super.measure has placed them.
        // The closing one goes past the old width, so with 0.3 em parentheses and a 1.0 em stack
        // it sits at 1.3 and the node is 1.6 wide.
        numerator.x += open.width;
        denominator.x += open.width;
        place(close, open.width + width, 0, 1f);
        width += open.width + close.width;
        height = Math.max(height, Math.max(open.height, close.height));
        depth = Math.max(depth, Math.max(open.depth, close.depth));
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float em) {
        super.draw(canvas, paint, x, y, em);
        drawChild(open, canvas, paint, x, y, em);
        drawChild(close, canvas, paint, x, y, em);
    }
}
