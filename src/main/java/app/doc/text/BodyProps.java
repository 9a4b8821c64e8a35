package app.doc.text;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import app.doc.shape.LayoutContext;
import app.graphics.PageCanvas;
import app.text.style.TextParagraph;

/**
 * The text body of a shape: its paragraphs, its insets and text direction, and whether the shape
 * grows to fit the text (autoFit, with minHeight the height the text needs).
 */
public class BodyProps {
    /** The body's insets, rotation and text flow (bodyPr). */
    public static class Insets {
        public boolean verticalText;
        public boolean wrapText = true;
        public float rotation;
        public float leftInset;
        public float rightInset;
        public float topInset;
        public float bottomInset;
    }

    public final Insets insets = new Insets();
    public final List<TextParagraph> paragraphs = new ArrayList<>();
    public boolean autoFit;
    public float minHeight;
    private boolean selected;

    /**
     * Measures the paragraphs: keeps the height they need (insets included) in minHeight and
     * returns the width of the widest one with the side insets.
     */
    public float measure(LayoutContext context, RectF bounds) {
        float width = 0f;
        // The top and bottom insets count even with no paragraphs, so an empty body still has that
        // height.
        float height = insets.topInset + insets.bottomInset;
        for (TextParagraph p : paragraphs) {
            // A paragraph without a paint adds neither width nor height.
            if (p.paint == null) continue;
            if (p.hasText()) width = Math.max(width, p.paint.measureText(p.text));
            // An empty paragraph that has a paint still adds a line: its font spacing plus its own
            // spacing.
            height += p.paint.getFontSpacing() + p.getSpacing();
        }
        minHeight = height;
        return width + insets.leftInset + insets.rightInset;
    }

    /** Draws the paragraphs one a line from the top-left inset corner of bounds. */
    public void drawText(PageCanvas canvas, RectF bounds) {
        if (bounds == null) return;
        float y = bounds.top + insets.topInset;
        for (TextParagraph p : paragraphs) {
            if (p.paint == null) continue;
            // ascent() is negative, so subtracting it moves y down from the line's top to its
            // baseline.
            y -= p.paint.ascent();
            if (p.hasText()) canvas.drawText(p.text, bounds.left + insets.leftInset, y, p.paint);
            // descent and spacing take y to the top of the next line.
            y += p.paint.descent() + p.getSpacing();
        }
    }

    public void setSelected(LayoutContext context, boolean selected) {
        this.selected = selected;
    }
}
