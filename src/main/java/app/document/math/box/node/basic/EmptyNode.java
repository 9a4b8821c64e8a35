package app.document.math.box.node.basic;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.document.math.MathProcessor;
import app.document.math.box.node.LayoutNode;

/** A box of no size that draws nothing: a missing argument. */
public class EmptyNode extends LayoutNode {
    /**
     * All sizes stay at their field default of 0, and isEmpty lets layouts skip this box.
     */
    public EmptyNode(MathProcessor env) {
        super(env);
    }

    @Override
    public void measure() {
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float em) {
    }
}
