package app.sheet.model;

import app.ooxml.names.TreeNode;
import app.sheet.address.CellAddress2;

/** A cell range element (&lt;mergeCell ref="A1:C3"&gt;); a single cell ref is a range of one cell. */
public class CellRangeElement extends TreeNode {

    /**
     * end picks the part after the colon, otherwise the part before it.
     */
    private CellAddress2 corner(boolean end) {
        String ref = getAttribute("ref");
        if (ref == null) {
            return null;
        }
        int colon = ref.indexOf(':');
        // Without a colon both corners are the same cell: "B2" gives B2 as start and end, while
        // "A1:C3" gives A1 and C3.
        return CellAddress2.parse(colon < 0 ? ref : end ? ref.substring(colon + 1) : ref.substring(0, colon));
    }

    /** The 1-based first row, -1 when the ref can't be read; likewise below. */
    public int getStartRow() {
        CellAddress2 a = corner(false);
        return a != null ? a.row : -1;
    }

    public int getEndRow() {
        CellAddress2 a = corner(true);
        return a != null ? a.row : -1;
    }

    public int getStartCol() {
        CellAddress2 a = corner(false);
        return a != null ? a.column : -1;
    }

    public int getEndCol() {
        CellAddress2 a = corner(true);
        return a != null ? a.column : -1;
    }
}
