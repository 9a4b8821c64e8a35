package app.sheet.model;

import app.ooxml.names.TreeNode;

/** A &lt;row r hidden&gt; of the sheet data; its children are its cells (CellFormat), in column order. */
public class RowElement extends TreeNode {

    /** The row's 1-based number, -1 when it has none. */
    public int getRowIndex() {
        try {
            String r = getAttribute("r");
            return r != null ? Integer.parseInt(r) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getHiddenAttr() {
        return getAttribute("hidden");
    }

    public boolean isHidden() {
        String hidden = getHiddenAttr();
        // Only "1" or "true" in any case counts as hidden, as for columns.
        return "1".equals(hidden) || "true".equalsIgnoreCase(hidden);
    }

    /** The row's cell in that column, or null. */
    public CellFormat getCell(int col) {
        if (children != null) {
            for (TreeNode child : children) {
                // A linear search on each cell's parsed column; a cell whose reference can't be
                // read reports column -1.
                if (child instanceof CellFormat && ((CellFormat) child).getColIndex() == col) {
                    return (CellFormat) child;
                }
            }
        }
        return null;
    }

    /** The row's rightmost cell, or null for an empty row. */
    public CellFormat getLastCell() {
        // This relies on every child being a CellFormat kept in column order; the cast fails on
        // any other last child.
        return children != null && !children.isEmpty() ? (CellFormat) children.get(children.size() - 1) : null;
    }
}
