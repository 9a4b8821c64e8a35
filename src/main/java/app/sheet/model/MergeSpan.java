package app.sheet.model;

/**
 * A merged range as the sheet lays it out: its cells (1-based), the visible columns it spans and
 * the visible rows it spans.
 */
public class MergeSpan {
    public int startCol;
    public int endCol;
    public int startRow;
    public int endRow;
    /**
     * These counts cover visible columns and rows only, so they can be smaller than endCol -
     * startCol + 1.
     */
    public int colCount;
    public int rowCount;
}
