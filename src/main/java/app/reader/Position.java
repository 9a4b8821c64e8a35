package app.reader;

import android.graphics.RectF;

/**
 * A place in the laid-out document that the page layout and the editor's page columns are
 * handed (see PageLayout.setOwner): index is the place (a row, or a node's order), and the page
 * it lies on, measured from the top left of the page's text area, is what floating shapes are
 * placed against (PositionSpec): the page's top lies getLeftEdge() above the text, its left
 * getTopEdge() left of it, its bottom getRightEdge() below the text's top, and getSize() is the
 * page's width.
 */
public class Position {
    public int index;
    private float leftEdge, topEdge, rightEdge, size, textWidth, textHeight;

    /**
     * The edges and sizes stay 0 until setPage is called.
     */
    public Position(int index) {
        this.index = index;
    }

    /** Places the position on a page of the given size whose text area is text (page units). */
    public void setPage(float pageWidth, float pageHeight, RectF text) {
        // On a 612 by 792 page with text at (72, 72, 540, 720): leftEdge 72, topEdge 72, rightEdge
        // 720, size 612, textWidth 468, textHeight 648.
        leftEdge = text.top;
        topEdge = text.left;
        rightEdge = pageHeight - text.top;
        size = pageWidth;
        textWidth = text.width();
        textHeight = text.height();
    }

    public float getLeftEdge() {
        return leftEdge;
    }

    public float getTopEdge() {
        return topEdge;
    }

    public float getRightEdge() {
        return rightEdge;
    }

    public float getSize() {
        return size;
    }

    public float getTextWidth() {
        return textWidth;
    }

    public float getTextHeight() {
        return textHeight;
    }
}
