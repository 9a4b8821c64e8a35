/*
 * Places an element from string rules: an anchor to measure from ("margin", "page", "text",
 * "paragraph") and an alignment ("left", "top", "center", "right", "bottom", "inside", "outside",
 * "inline"). applyPosition writes the results into the caller's PointF. Each axis either adds a
 * plain offset to its anchor or, when an alignment is set, takes an aligned offset from
 * computeAlignedOffset. Page geometry comes from the context metrics and a Position for the
 * current page index. Empty anchors are rewritten to "margin" in the fields themselves, so later
 * calls see the default.
 */
package app.doc.shape;

import android.graphics.PointF;
import android.text.TextUtils;
import app.reader.Layouts;
import app.reader.Position;
import app.reader.ReaderView;

public class PositionSpec {
    public float topInset = 0, bottomInset = 0, leftInset = 0, rightInset = 0;
    public float vOffset = 0, hOffset = 0;
    public String vRelativeTo = null, hRelativeTo = null, hAlign = null, vAlign = null;

    public PositionSpec() {}

    public boolean hasPositionRules() {
        // True when any one of the four rule strings is non-empty.
        return !TextUtils.isEmpty(this.vRelativeTo) || !TextUtils.isEmpty(this.hRelativeTo) || !TextUtils.isEmpty(this.hAlign) || !TextUtils.isEmpty(this.vAlign);
    }

    /**
     * Returns null when no vertical alignment is set, leaving the caller's own offset in use; it
     * still defaults vRelativeTo as a side effect.
     */
    public Float computeVerticalOffset(LayoutContext context, float textHeight) {
        if (TextUtils.isEmpty(this.vRelativeTo))
            this.vRelativeTo = "margin";

        if (!TextUtils.isEmpty(this.vAlign))
            return Float.valueOf(computeAlignedOffset(context, this.vAlign, this.vRelativeTo, textHeight, true, null));
        else
            return null;
    }

    /**
     * Updates previousPosition in place and returns true on every path; textWidth is unboxed only
     * when hAlign is set.
     */
    public boolean applyPosition(LayoutContext context, PointF previousPosition, Float textWidth, int mode, Position pos) {
        if (TextUtils.isEmpty(this.vRelativeTo))
            this.vRelativeTo = "margin";

        if (pos == null)
            pos = context.getMetrics().getPositionOf(context.pageIndex);

        if (TextUtils.isEmpty(this.vAlign))
            previousPosition.y = Math.max(-pos.getLeftEdge(), computeRelativeOffset(context, this.vRelativeTo, this.vOffset, previousPosition.y));
        else
            previousPosition.y = 0;

        if (TextUtils.isEmpty(this.hRelativeTo))
            this.hRelativeTo = "margin";

        if (TextUtils.isEmpty(this.hAlign))
            previousPosition.x = computeHorizontalOffset(context, this.hRelativeTo, this.hOffset, previousPosition.x, mode, pos);
        else
            previousPosition.x = computeAlignedOffset(context, this.hAlign, this.hRelativeTo, textWidth.floatValue(), false, pos);

        return true;
    }

    /**
     * "margin" or empty yields the offset alone, "page" adds it to the negated page edge, "text"
     * and "paragraph" add it to the previous y, and any other value gives 0, e.g. "page" with edge
     * -20 and offset 5 gives 25.
     */
    public static float computeRelativeOffset(LayoutContext context, String relativeTo, float offset, float previousYPosition) {
        float pageMargin = -context.getMetrics().getPositionOf(context.pageIndex).getLeftEdge();
        float margin = 0;
        if (TextUtils.isEmpty(relativeTo) || relativeTo.equals("margin"))
            margin += offset;
        else if (relativeTo.equals("page"))
            margin = pageMargin + offset;
        else if (!relativeTo.equals("text")) {
            if (relativeTo.equals("paragraph")) {
                margin = previousYPosition + offset;
            }
        } else
            margin = previousYPosition + offset;

        return margin;
    }

    public static float computeHorizontalOffset(LayoutContext context, String relativeTo, float offset, float previousXPosition, int mode, Position pos) {
        // Starts from the metrics span for the resolved mode; "margin" adds the offset to it,
        // "page" uses the negated top edge plus the offset, "text" the previous x plus the offset,
        // and other anchors give 0.
        int modeType = Layouts.resolveMode(mode);
        if (pos == null)
            pos = context.getMetrics().getPositionOf(context.pageIndex);

        float pageMargin = -pos.getTopEdge();
        float margin = context.getMetrics().getSpan(pos, modeType);
        if (TextUtils.isEmpty(relativeTo) || relativeTo.equals("margin"))
            margin += offset;
        else if (relativeTo.equals("page"))
            margin = pageMargin + offset;
        else if (!relativeTo.equals("text")) {
            margin = 0;
        } else
            margin = previousXPosition + offset;
        return margin;
    }

    public static float computeAlignedOffset(LayoutContext context, String align, String relativeTo, float textWidth, boolean vertical, Position pos) {
        if (pos == null)
            pos = context.getPosition(context.pageIndex);

        ReaderView reader = context.getReader();
        float currentOffset2;
        float pageOffset2;
        float currentOffset;
        float pageOffset;
        // The vertical axis measures from layout-mode edges and the left and right edges, and the
        // horizontal axis from span and edge metrics and the top edge plus size; unnamed anchors
        // give 0 throughout.
        if (vertical) {
            pageOffset = Layouts.edgeOf(reader.getLayoutMode(), context);
            pageOffset2 = -pos.getLeftEdge();
            currentOffset = Layouts.edgeOf(reader.getLayoutMode(), pos, context);
            currentOffset2 = pos.getRightEdge();
        } else {
            int modeType = Layouts.resolveMode(context.getMode());
            pageOffset = context.getMetrics().getSpan(pos, modeType);
            currentOffset = context.getMetrics().getEdge(pos, modeType, true);
            pageOffset2 = -pos.getTopEdge();
            currentOffset2 = pos.getSize() + pageOffset2;
        }

        // Margin centring takes the midpoint of the two edges minus half the width, e.g. (500 +
        // 100 - 200) / 2 = 200; page centring centres within the position size from the page
        // offset.
        if (align.equals("center")) {
            if (!TextUtils.isEmpty(relativeTo) && !relativeTo.equals("margin")) {
                if (relativeTo.equals("page"))
                    return (pos.getSize() - textWidth) / 2.0f + pageOffset2;
                else
                    return 0;
            } else
                return (currentOffset + pageOffset - textWidth) / 2.0f;
        } else if (!align.equals("left") && !align.equals("top")) {
            // Right and bottom end-align, e.g. a margin edge of 500 with width 200 gives 300;
            // "outside" does the same below, while "inside" start-aligns.
            if (!align.equals("right") && !align.equals("bottom")) {
                if (align.equals("inside")) {
                    if (relativeTo.equals("margin"))
                        return pageOffset;
                    else if (relativeTo.equals("page"))
                        return pageOffset2;
                    else
                        return 0;
                } else if (!align.equals("outside")) {
                    // "inline" and any unrecognised alignment both come out as 0.
                    if (align.equals("inline"))
                        return 0;
                } else if (relativeTo.equals("margin"))
                    return currentOffset - textWidth;
                else if (!relativeTo.equals("page"))
                    return 0;
                else
                    return currentOffset2 - textWidth;
            } else if (relativeTo.equals("margin"))
                return currentOffset - textWidth;
            else if (!relativeTo.equals("page"))
                return 0;
            else
                return currentOffset2 - textWidth;
        } else if (relativeTo.equals("margin"))
            return pageOffset;
        else if (!relativeTo.equals("page"))
            return 0;
        else
            return pageOffset2;

        return 0;
    }
}
