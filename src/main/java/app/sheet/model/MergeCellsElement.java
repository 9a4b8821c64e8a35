package app.sheet.model;

import app.ooxml.names.TreeNode;

/** The &lt;mergeCells&gt; element of a worksheet: its children are the merged ranges (CellRangeElement). */
public class MergeCellsElement extends TreeNode {

    private interface Test {
        boolean test(CellRangeElement range);
    }

    /**
     * The first match in child order wins, so where ranges overlap the earlier one answers.
     */
    private CellRangeElement find(Test test) {
        if (children != null) {
            for (TreeNode child : children) {
                // Children that are not ranges are skipped.
                if (child instanceof CellRangeElement && test.test((CellRangeElement) child)) {
                    return (CellRangeElement) child;
                }
            }
        }
        return null;
    }

    /** The number of columns of the range that starts at the cell, -1 when none starts there. */
    public int getIndexToStart(int row, int col) {
        CellRangeElement range = find(r -> r.getStartRow() == row && r.getStartCol() == col);
        // For example, a range B2:D4 starting at row 2, column 2 gives 4 - 2 + 1 = 3.
        return range != null ? range.getEndCol() - range.getStartCol() + 1 : -1;
    }

    /** The columns from the cell to the end of the range holding it (the cell's own included), -1 outside. */
    public int getIndexToEnd(int row, int col) {
        CellRangeElement range = find(r -> r.getStartRow() <= row && row <= r.getEndRow()
                && r.getStartCol() <= col && col <= r.getEndCol());
        // For example, cell row 3, column 3 inside B2:D4 gives 4 - 3 + 1 = 2.
        return range != null ? range.getEndCol() - col + 1 : -1;
    }

    /** Whether a range takes in any cell of the row. */
    public boolean isRowCovered(int row) {
        // Only rows are compared; a range counts whatever its columns.
        return find(r -> r.getStartRow() <= row && row <= r.getEndRow()) != null;
    }

    public boolean isCellStart(int row, int col) {
        return find(r -> r.getStartRow() == row && r.getStartCol() == col) != null;
    }

    public boolean isCellEnd(int row, int col) {
        return find(r -> r.getEndRow() == row && r.getEndCol() == col) != null;
    }

    /** Whether no range takes in a cell of the row. */
    public boolean isRowFree(int row) {
        return !isRowCovered(row);
    }
}
