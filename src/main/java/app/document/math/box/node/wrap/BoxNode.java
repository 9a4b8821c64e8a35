/*
 * Frames a box with a stroked rectangle. measure grows the wrapped size by a gap plus a rule on
 * every side and shifts the box right by that edge. draw strokes the frame along the outer edge of
 * the grown size.
 */
package app.document.math.box.node.wrap;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.document.math.MathProcessor;
import app.document.math.box.node.LayoutNode;

/** A box in a rectangular frame of rule thickness, GAP em away from it. */
public class BoxNode extends BoxWrapper {
    public static final float GAP = 0.1f;

    public BoxNode(MathProcessor env, LayoutNode box) {
        super(env, box);
    }

    @Override
    public void measure() {
        super.measure();
        // E.g. edge = 0.15 em, so a box 1.0 wide becomes 1.3 wide.
        float edge = GAP + RULE;
        place(box, edge, 0, 1f);
        width += 2 * edge;
        height += edge;
        depth += edge;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float em) {
        super.draw(canvas, paint, x, y, em);
        float half = RULE * em / 2;
        Paint.Style style = paint.getStyle();
        float stroke = paint.getStrokeWidth();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(RULE * em);
        // The stroke is centred on its path, so insetting by half a rule keeps the whole line
        // inside width, height and depth.
        canvas.drawRect(x + half, y - height * em + half, x + width * em - half, y + depth * em - half, paint);
        // Style and stroke width are put back so that later fills are not drawn as outlines.
        paint.setStyle(style);
        paint.setStrokeWidth(stroke);
    }
}
