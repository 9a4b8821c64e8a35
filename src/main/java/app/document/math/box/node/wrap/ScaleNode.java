/*
 * Measures the box at its own size, then scales the result. place sets the child's scale, so
 * drawChild draws it at em times factor, and width, height and depth grow by the same factor.
 */
package app.document.math.box.node.wrap;

import app.document.math.MathProcessor;
import app.document.math.box.node.LayoutNode;

/** A box drawn at factor times its font size. */
public class ScaleNode extends BoxWrapper {
    private final float factor;

    public ScaleNode(MathProcessor env, LayoutNode box, float factor) {
        super(env, box);
        this.factor = factor;
    }

    @Override
    public void measure() {
        super.measure();
        place(box, 0, 0, factor);
        width *= factor;
        height *= factor;
        depth *= factor;
    }
}
