package app.office.core.xls.values;

/** Where a BIFF cell lies (0-based row and column) and its raw XF index (-1: none). */
public class CellPosition {
    public int row;
    public int column;
    /**
     * -1 when the record carries no XF index.
     */
    public int style;

    public CellPosition(int row, int column, int style) {
        this.row = row;
        this.column = column;
        this.style = style;
    }
}
