package app.sheet.cell;

/**
 * Told of each cell written back into the sheet XML.
 */
public interface CellListener {
    /**
     * The row and column of the cell just written.
     */
    void onCellWritten(int row, int col);
}
