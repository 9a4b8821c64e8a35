/*
 * Records where a layout item sits, as bounds, page references and column, row, line and position
 * indices, and copies, compares and orders these records. With a parent set, position, columns,
 * pages, offsets and moved-item restoring act on the root of the parent chain, so a whole chain
 * shares one set of those values. pushStateToParent sends line, sort, indent, wrap, margin and
 * z-order values up to the root, while pull copies some of them down from the immediate parent.
 * arrangePair works on deep copies, so ordering and collapsing two nodes leaves the caller's nodes
 * and chains unchanged.
 */
package app.editor.column;

import app.office.run.RenderItem;
import app.office.writer.shape.FlowItem;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Placement record of a layout item: bounds, page references and
 * line/column indices. Several getters and setters delegate to the
 * parent node when one is set.
 */
public class LayoutNode {
    public RectF bounds = new RectF();

    public RenderItem startPage = null;
    public RenderItem endPage = null;

    // -1 means unset.
    private int startColumn = -1;
    /**
     * Columns and position are read and written through accessors that forward to the root, so a
     * non-root node's own values are kept but not used by them; isUnplaced is the exception and
     * reads this node's own startColumn.
     */
    private int endColumn = -1;
    public int rowIndex = -1;

    private int position = -1;
    public int spanCount = -1;
    public int lineIndex = -1;
    public int zOrder = -1;
    public int sortKey = -1;
    /** The sort key before the last move (PageController restores it; -1 when none). */
    public int lastSortKey = -1;
    /** A second line the node spans, or -1 (ActionQueue folds it into the lowest dirty line). */
    public int secondLineIndex = -1;
    public int indent = -1;
    public boolean wrapped = false;
    public int stackLevel = 0;
    public int order = -1;
    public boolean fixed = false;
    public float offsetX = 0;
    public float offsetY = 0;
    public int minWidthHint = -1;
    public int minHeightHint = -1;
    /** Index in movedItems at which restoreItem() puts movedAnchor back. */
    public int insertIndex = -1;
    /**
     * Target of the forwarding accessors; copies get their own copied chain instead of sharing
     * this one.
     */
    public LayoutNode parent = null;
    /**
     * Set on each ancestor by setOwnerChain and returned by getLatest; copies share the same owner
     * object rather than copying it.
     */
    public LayoutNode owner = null;
    public boolean hidden = false;
    public float marginLeft = 0;
    public float marginTop = 0;
    /** Amount by which arrangePair shifts the end column and position. */
    public int shiftAmount = 0;
    public String label = null;

    public ArrayList<FlowItem> movedItems;
    public FlowItem movedAnchor;

    public boolean dirty;

    public LayoutNode() {
    }

    /** Copies layout state from the parent node, if any. */
    public void pull() {
        // Only the immediate parent is read, and only these six fields; columns, position and
        // pages need no copy because their accessors already read the root.
        if (parent != null) {
            wrapped = parent.wrapped;
            fixed = parent.fixed;
            sortKey = parent.sortKey;
            indent = parent.indent;
            stackLevel = parent.stackLevel;
            zOrder = parent.zOrder;
        }
    }

    public void copyFrom(LayoutNode source) {
        if (source != null) {
            bounds.left = source.bounds.left;
            bounds.top = source.bounds.top;
            bounds.right = source.bounds.right;
            bounds.bottom = source.bounds.bottom;
            startPage = source.startPage;
            endPage = source.endPage;
            startColumn = source.startColumn;
            endColumn = source.endColumn;
            rowIndex = source.rowIndex;
            position = source.position;
            lineIndex = source.lineIndex;
            sortKey = source.sortKey;
            wrapped = source.wrapped;
            stackLevel = source.stackLevel;
            order = source.order;
            indent = source.indent;
            fixed = source.fixed;
            offsetX = source.offsetX;
            offsetY = source.offsetY;
            minWidthHint = source.minWidthHint;
            minHeightHint = source.minHeightHint;
            insertIndex = source.insertIndex;
            owner = source.owner;
            if (source.parent != null) {
                // Recursive copying gives this node its own chain, so later setters and shifts on
                // it reach the copied root rather than the source's.
                this.parent = new LayoutNode(source.parent);
            }
            hidden = source.hidden;
            marginLeft = source.marginLeft;
            marginTop = source.marginTop;
            shiftAmount = source.shiftAmount;
            label = source.label;
            zOrder = source.zOrder;
        }
    }

    /**
     * Adds amount to the root's position: a root at 10 shifted by -2 ends at 8, and an unset -1
     * changes like any other value.
     */
    public void shiftPosition(int amount) {
        if (parent != null) {
            parent.shiftPosition(amount);
        } else {
            position += amount;
        }
    }

    /** Copy constructor; the parent chain is copied deeply. */
    public LayoutNode(LayoutNode other) {
        // A null source gives a node with all defaults; spanCount, lastSortKey, secondLineIndex,
        // movedItems, movedAnchor and dirty are copied neither here nor in copyFrom.
        if (other != null) {
            bounds.left = other.bounds.left;
            bounds.top = other.bounds.top;
            bounds.right = other.bounds.right;
            bounds.bottom = other.bounds.bottom;
            startPage = other.startPage;
            endPage = other.endPage;
            startColumn = other.startColumn;
            endColumn = other.endColumn;
            rowIndex = other.rowIndex;
            position = other.position;
            lineIndex = other.lineIndex;
            sortKey = other.sortKey;
            wrapped = other.wrapped;
            stackLevel = other.stackLevel;
            indent = other.indent;
            order = other.order;
            fixed = other.fixed;
            offsetX = other.offsetX;
            offsetY = other.offsetY;
            minWidthHint = other.minWidthHint;
            minHeightHint = other.minHeightHint;
            insertIndex = other.insertIndex;
            owner = other.owner;
            if (other.parent != null) {
                this.parent = new LayoutNode(other.parent);
            }
            hidden = other.hidden;
            marginLeft = other.marginLeft;
            marginTop = other.marginTop;
            shiftAmount = other.shiftAmount;
            label = other.label;
            zOrder = other.zOrder;
        }
    }

    /**
     * Moves the caller's point in place by the root's offsets: root offsets (5, -3) take (10, 10)
     * to (15, 7).
     */
    public void offset(PointF point) {
        if (parent != null) {
            parent.offset(point);
        } else {
            point.offset(offsetX, offsetY);
        }
    }

    public boolean isAfter(LayoutNode other) {
        if (other != null) {
            if (other.lineIndex > lineIndex) {
                return true;
            }
            if (other.lineIndex == lineIndex) {
                if (other.sortKey > sortKey) {
                    return true;
                }
                if (other.sortKey == sortKey
                        && (other.bounds.top >= bounds.bottom
                        || (other.bounds.bottom == bounds.bottom
                        && other.bounds.left > bounds.right))) {
                    return true;
                }
            }
        }
        return false;
    }

    public void shiftEnd(int amount) {
        if (parent != null) {
            parent.shiftEnd(amount);
        } else {
            endColumn += amount;
        }
    }

    /**
     * Copies line, sort key, indent, wrap, margins and z-order from a child and then pushes them
     * to its own parent, so one pushStateToParent call on a leaf carries them up every level to
     * the root; stackLevel and fixed are not sent up.
     */
    private void copyStateFrom(LayoutNode other) {
        if (other != null) {
            lineIndex = other.lineIndex;
            sortKey = other.sortKey;
            indent = other.indent;
            wrapped = other.wrapped;
            marginLeft = other.marginLeft;
            marginTop = other.marginTop;
            zOrder = other.zOrder;
            pushStateToParent();
        }
    }

    /**
     * Unsets indices and drops parent and owner; fixed, hidden, the margins, spanCount,
     * lastSortKey, secondLineIndex, the moved-item pair and dirty keep their values.
     */
    public void reset() {
        bounds.setEmpty();
        startPage = null;
        endPage = null;
        startColumn = -1;
        endColumn = -1;
        rowIndex = -1;
        position = -1;
        lineIndex = -1;
        sortKey = -1;
        wrapped = false;
        stackLevel = 0;
        order = -1;
        indent = -1;
        offsetX = 0;
        offsetY = 0;
        minWidthHint = -1;
        minHeightHint = -1;
        insertIndex = -1;
        owner = null;
        parent = null;
        shiftAmount = 0;
        label = null;
        zOrder = -1;
    }

    public void setMovedItem(ArrayList<FlowItem> shapes, FlowItem anchor) {
        movedItems = shapes;
        movedAnchor = anchor;
    }

    /**
     * One level only: the immediate parent, or this node when it has none, never null.
     */
    public LayoutNode getParent() {
        return parent != null ? parent : this;
    }

    public int getPosition() {
        return parent != null ? parent.getPosition() : position;
    }

    public RenderItem getStartPage() {
        return parent != null ? parent.getStartPage() : startPage;
    }

    public int getStartColumn() {
        return parent != null ? parent.getStartColumn() : startColumn;
    }

    public void setStartColumn(int col) {
        if (parent != null) {
            parent.setStartColumn(col);
        } else {
            startColumn = col;
        }
    }

    public int getEndColumn() {
        return parent != null ? parent.getEndColumn() : endColumn;
    }

    public void setEndColumn(int col) {
        if (parent != null) {
            parent.setEndColumn(col);
        } else {
            endColumn = col;
        }
    }

    public RenderItem getEndPage() {
        return parent != null ? parent.getEndPage() : endPage;
    }

    /**
     * Insertion needs insertIndex within 0 to size - 1: with a list of 3 and insertIndex 1 the
     * anchor goes to index 1 and insertIndex becomes 2, while insertIndex 3, -1 or an empty list
     * inserts nothing. The pair is cleared either way, so a second call does nothing.
     */
    public void restoreItem() {
        if (parent != null) {
            parent.restoreItem();
        } else {
            if (movedItems != null && movedAnchor != null) {
                int idx = this.insertIndex;
                if (idx >= 0 && idx < movedItems.size()) {
                    movedItems.add(this.insertIndex, movedAnchor);
                    this.insertIndex++;
                }
            }
            movedItems = null;
            movedAnchor = null;
        }
    }

    public float getHeight() {
        final RenderItem page = startPage;
        return page != null ? page.getHeight() : bounds.height();
    }

    /**
     * Walks from the immediate parent up to the root setting owner on each; this node's own owner
     * is untouched, and a null owner or a parentless node changes nothing.
     */
    public void setOwnerChain(LayoutNode owner) {
        if (owner == null) {
            return;
        }

        LayoutNode current = this;
        while (current.parent != null) {
            current.parent.owner = owner;
            current = current.parent;
        }
    }

    public void setPosition(int position) {
        if (parent != null) {
            parent.setPosition(position);
        } else {
            this.position = position;
        }
    }

    /**
     * True when lineIndex is -1, or when start column or row is unset and none of minWidthHint,
     * minHeightHint and insertIndex is set; lineIndex 3, startColumn -1 and insertIndex 0 counts
     * as placed.
     */
    public boolean isUnplaced() {
        return ((this.startColumn == -1 || this.rowIndex == -1) && this.minWidthHint == -1 && this.minHeightHint == -1 && this.insertIndex == -1) || this.lineIndex == -1;
    }

    public int getRowIndex() {
        final int rowIndex = this.rowIndex;
        return this.parent != null ? parent.getRoot().insertIndex : rowIndex;
    }

    public void pushStateToParent() {
        if (parent != null) {
            parent.copyStateFrom(this);
        }
    }

    public LayoutNode getRoot() {
        return parent != null ? parent.getRoot() : this;
    }

    /**
     * Bounds, line and row are compared from own fields, but columns through the forwarding
     * accessors, so nodes whose roots agree match even if their own column fields differ.
     */
    public boolean isSameAs(LayoutNode other) {
        if (other == null) {
            return false;
        }
        return bounds.equals(other.bounds)
                && lineIndex == other.lineIndex
                && rowIndex == other.rowIndex
                && getStartColumn() == other.getStartColumn()
                && getEndColumn() == other.getEndColumn();
    }

    public LayoutNode getLatest() {
        return owner != null ? owner : this;
    }

    /**
     * Fills output with ordered copies of a and b, collapsing their bounds
     * where needed; returns whether they were swapped.
     */
    public static boolean arrangePair(LayoutNode a, LayoutNode b,
                                      LayoutNode[] output, boolean adjustShift) {
        // Both null, or fewer than two output slots, returns false with output untouched.
        if ((a == null && b == null) || output == null || output.length < 2) {
            return false;
        }

        boolean swapped = false;

        if (a != null && !a.isUnplaced()) {
            if (b != null && !b.isUnplaced()) {
                // Both placed: order by rowIndex, then by the insertIndex of each copy's immediate
                // parent (its own without one), then start column, then bounds.left; a full tie
                // keeps a first. Equal rows and insertIndex with columns 7 and 3 put b first and
                // return true.
                LayoutNode localA = new LayoutNode(a);
                LayoutNode localB = new LayoutNode(b);

                int aRow = localA.rowIndex, bRow = localB.rowIndex;
                boolean aFirst;
                if (aRow <= bRow) {
                    if (aRow == bRow && localA.getParent().insertIndex > localB.getParent().insertIndex) {
                        aFirst = false;
                    } else if (localA.rowIndex == localB.rowIndex
                            && localA.getParent().insertIndex == localB.getParent().insertIndex) {
                        int aCol = localA.getStartColumn(), bCol = localB.getStartColumn();
                        if (aCol > bCol || (aCol == bCol && localA.bounds.left > localB.bounds.left)) {
                            aFirst = false;
                        } else {
                            aFirst = true;
                        }
                    } else {
                        aFirst = true;
                    }
                } else {
                    aFirst = false;
                }

                if (aFirst) {
                    output[0] = localA;
                    output[1] = localB;
                    swapped = false;
                } else {
                    output[0] = localB;
                    output[1] = localA;
                    swapped = true;
                }
                LayoutNode keep = output[0], shifted = output[1];

                // Same left edge, line, row and position: an inverted first (left past right) is
                // clamped to its right and, with adjustShift, its end column and position move
                // back by its shiftAmount; otherwise the second is clamped and moved forward, so
                // shiftAmount 2 takes position 10 to 12.
                if (shifted.bounds.left == keep.bounds.left
                        && shifted.lineIndex == keep.lineIndex
                        && shifted.rowIndex == keep.rowIndex
                        && shifted.getPosition() == keep.getPosition()) {
                    if (keep.bounds.left > keep.bounds.right) {
                        keep.bounds.left = keep.bounds.right;
                        if (adjustShift) {
                            keep.shiftEnd(-keep.shiftAmount);
                            keep.shiftPosition(-keep.shiftAmount);
                        }
                    } else {
                        shifted.bounds.left = shifted.bounds.right;
                        if (adjustShift) {
                            shifted.shiftEnd(shifted.shiftAmount);
                            shifted.shiftPosition(shifted.shiftAmount);
                        }
                    }
                }
            } else {
                // Only a placed: both outputs copy a; inverted bounds collapse the first and set
                // swapped, otherwise the second is collapsed and shifted forward by a's
                // shiftAmount.
                LayoutNode localA = new LayoutNode(a);
                LayoutNode localB = new LayoutNode(localA);
                if (localA.bounds.left > localA.bounds.right) {
                    localA.bounds.left = localA.bounds.right;
                    swapped = true;
                    if (adjustShift) {
                        localA.shiftEnd(-localA.shiftAmount);
                        localA.shiftPosition(-localA.shiftAmount);
                    }
                } else {
                    localB.bounds.left = localB.bounds.right;
                    swapped = false;
                    if (adjustShift) {
                        localB.shiftEnd(localA.shiftAmount);
                        localB.shiftPosition(localA.shiftAmount);
                    }
                }
                output[0] = localA;
                output[1] = localB;
            }
        } else if (b != null && !b.isUnplaced()) {
            // Only b placed gets the same handling with b's shiftAmount; with neither placed,
            // output is not written and false is returned.
            LayoutNode localA = new LayoutNode(b);
            LayoutNode localB = new LayoutNode(b);
            if (localA.bounds.left > localA.bounds.right) {
                localA.bounds.left = localA.bounds.right;
                swapped = true;
                if (adjustShift) {
                    localA.shiftEnd(-b.shiftAmount);
                    localA.shiftPosition(-b.shiftAmount);
                }
            } else {
                localB.bounds.left = localB.bounds.right;
                swapped = false;
                if (adjustShift) {
                    localB.shiftEnd(b.shiftAmount);
                    localB.shiftPosition(b.shiftAmount);
                }
            }
            output[0] = localA;
            // As with only a placed, the collapse and shift act on copies of b, never on b.
            output[1] = localB;
        }

        return swapped;
    }
}
