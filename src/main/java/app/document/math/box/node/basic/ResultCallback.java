package app.document.math.box.node.basic;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.document.math.MathProcessor;
import app.document.math.box.node.LayoutNode;

import java.util.ArrayList;
import java.util.List;

/**
 * An equation array: boxes stacked top to bottom, each centred, with the stack centred on the
 * math axis.
 */
public class ResultCallback extends LayoutNode {
    /** Space between the depth of one item and the height of the next, in em. */
    public static final float GAP = 0.25f;
    private final List<LayoutNode> children = new ArrayList<LayoutNode>();

    public ResultCallback(MathProcessor env) {
        super(env);
    }

    public void add(LayoutNode box) {
        children.add(box);
    }

    @Override
    public void measure() {
        width = 0;
        float total = 0;
        for (LayoutNode child : children) {
            child.measure();
            width = Math.max(width, child.getWidth());
            total += child.getHeight() + child.getDepth();
        }
        // Gaps go only between items.
        total += GAP * Math.max(0, children.size() - 1);
        // Half the stack sits above the axis. Two items of height 0.7 and depth 0.3 give total
        // 2.25, height 1.375 and depth 0.875.
        height = total / 2 + AXIS;
        depth = total - height;
        float top = -height;
        for (LayoutNode child : children) {
            // Each item's baseline sits its own height below the running top.
            place(child, (width - child.getWidth()) / 2, top + child.getHeight(), 1f);
            top += child.getHeight() + child.getDepth() + GAP;
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float em) {
        for (LayoutNode child : children) {
            drawChild(child, canvas, paint, x, y, em);
        }
    }
}
