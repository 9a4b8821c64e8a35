package app.document.math;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.document.math.box.node.LayoutNode;

import java.util.List;

/**
 * A laid-out formula: its lines one under the other, spacing pixels apart, aligned left (0),
 * centred (1) or right (2), inside the padding. Sizes are whole pixels.
 */
public class EditContext {
    private final List<LayoutNode> lines;
    private final float em;
    private final float spacing;
    private final int align;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Padding padding = new Padding(0, 0, 0, 0);
    private final float contentWidth;
    private final float contentHeight;

    EditContext(List<LayoutNode> lines, float em, float spacing, int align) {
        this.lines = lines;
        this.em = em;
        this.spacing = spacing;
        this.align = align;
        float w = 0;
        float h = spacing * Math.max(0, lines.size() - 1);
        for (LayoutNode line : lines) {
            w = Math.max(w, line.getWidth() * em);
            h += (line.getHeight() + line.getDepth()) * em;
        }
        contentWidth = w;
        contentHeight = h;
        paint.setColor(0xFF000000);
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }

    public int getWidth() {
        return (int) Math.ceil(contentWidth) + padding.left + padding.right;
    }

    public int getHeight() {
        return (int) Math.ceil(contentHeight) + padding.top + padding.bottom;
    }

    /** The paint the formula is drawn with. */
    public Paint getPaint() {
        return paint;
    }

    /** Draws the formula with its top left corner, padding included, at (x, y). */
    public void draw(Canvas canvas, int x, int y) {
        float top = y + padding.top;
        for (LayoutNode line : lines) {
            float left = x + padding.left + (contentWidth - line.getWidth() * em) * align / 2;
            line.draw(canvas, paint, left, top + line.getHeight() * em, em);
            top += (line.getHeight() + line.getDepth()) * em + spacing;
        }
    }
}
