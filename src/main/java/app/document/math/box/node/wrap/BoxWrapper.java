package app.document.math.box.node.wrap;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.document.math.MathProcessor;
import app.document.math.box.node.LayoutNode;

/** One box kept whole as a unit; it takes the box's size and draws nothing of its own. */
public class BoxWrapper extends LayoutNode {
    protected final LayoutNode box;

    public BoxWrapper(MathProcessor env, LayoutNode box) {
        super(env);
        this.box = box;
    }

    @Override
    public void measure() {
        box.measure();
        // Subclasses call this first, then place the box again and add their own room.
        place(box, 0, 0, 1f);
        width = box.getWidth();
        height = box.getHeight();
        depth = box.getDepth();
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float em) {
        drawChild(box, canvas, paint, x, y, em);
    }
}
