package app.document.math.box.node;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.document.math.MathProcessor;

import java.util.ArrayList;
import java.util.List;

/** A row: boxes side by side on one baseline, each with its indent on either side. */
public class BubbleItem extends LayoutNode {
    protected final List<LayoutNode> children = new ArrayList<LayoutNode>();

    public BubbleItem(MathProcessor env) {
        super(env);
    }

    public void add(LayoutNode box) {
        children.add(box);
    }

    @Override
    public void measure() {
        // Reset so that measuring again does not add to the previous size.
        width = height = depth = 0;
        for (LayoutNode child : children) {
            child.measure();
            // Each child's origin sits one indent past the room taken by the children before it.
            place(child, width + child.indent, 0, 1f);
            // A child takes its width plus its indent on both sides.
            width += child.width + 2 * child.indent;
            height = Math.max(height, child.height);
            depth = Math.max(depth, child.depth);
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float em) {
        for (LayoutNode child : children) {
            drawChild(child, canvas, paint, x, y, em);
        }
    }

    /** Starts a new row before a box that would pass maxWidth; a box wider than that keeps a row of its own. */
    @Override
    public List<LayoutNode> breakLines(float maxWidth) {
        List<LayoutNode> lines = new ArrayList<LayoutNode>();
        BubbleItem line = null;
        float used = 0;
        for (LayoutNode child : children) {
            // Uses the widths from the last measure, so measure must run first.
            float w = child.width + 2 * child.indent;
            // Opens the first row, then a new row whenever this child would pass maxWidth. With
            // maxWidth 5 and widths 3, 3, 6 the rows are [3], [3], [6].
            if (line == null || used + w > maxWidth && !line.children.isEmpty()) {
                line = new BubbleItem(env);
                lines.add(line);
                used = 0;
            }
            line.add(child);
            used += w;
        }
        // The children are shared with this row; measuring the new rows places them again,
        // overwriting where this row put them.
        for (LayoutNode l : lines) {
            l.measure();
        }
        // A row with no children comes back as itself.
        return lines.isEmpty() ? super.breakLines(maxWidth) : lines;
    }
}
