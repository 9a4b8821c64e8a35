package app.document.math.box.node.wrap;

import app.document.math.MathProcessor;
import app.document.math.box.node.LayoutNode;

/** A box with empty space around it: PAD_X em on each side, PAD_Y em above and below. */
public class PaddedNode extends BoxWrapper {
    public static final float PAD_X = 0.15f;
    public static final float PAD_Y = 0.1f;

    public PaddedNode(MathProcessor env, LayoutNode box) {
        super(env, box);
    }

    @Override
    public void measure() {
        super.measure();
        // With a box 1.0 wide, the result is 1.3 wide, and the box starts at 0.15.
        place(box, PAD_X, 0, 1f);
        width += 2 * PAD_X;
        height += PAD_Y;
        depth += PAD_Y;
    }
}
