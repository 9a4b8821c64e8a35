package app.doc.shape;

import app.reader.Layouts;
import app.reader.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * The page geometry of a laid-out document, one Position a page, read across the page in the
 * coordinates floating shapes are placed in (origin at the top left of the page's text area).
 * In page layout text runs between the margins; in flow layout (Layouts.MODE_FLOW) it runs from
 * one edge of the page to the other.
 */
public class PageMetrics {
    private final List<Position> positions = new ArrayList<Position>();

    public void add(Position position) {
        positions.add(position);
    }

    /** The page's position, or null for an index with no page. */
    public Position getPositionOf(int pageIndex) {
        // Out-of-range indices, negative ones included, give null rather than throwing.
        return pageIndex >= 0 && pageIndex < positions.size() ? positions.get(pageIndex) : null;
    }

    /** Where text starts across the page. */
    public float getSpan(Position pos, int mode) {
        // With topEdge 72, size 600 and flow layout, text runs from -72 to 528. In page layout it
        // runs from 0 to textWidth.
        return mode == Layouts.MODE_FLOW ? -pos.getTopEdge() : 0;
    }

    /** Where text ends across the page (end), or starts (!end). */
    public float getEdge(Position pos, int mode, boolean end) {
        if (!end) return getSpan(pos, mode);
        return mode == Layouts.MODE_FLOW ? pos.getSize() - pos.getTopEdge() : pos.getTextWidth();
    }
}
