package app.sheet.shape;

/**
 * A table's style: its parts, and which of the special rows and columns and bands are shown.
 */
public class TableStyle {
    /**
     * Every flag is off by default, so a bare style shows no special rows, columns or bands.
     */
    public TableStyleParts parts = null;
    public boolean showFirstRow = false;
    public boolean showLastRow = false;
    public boolean showFirstColumn = false;
    public boolean showLastColumn = false;
    public boolean bandedRows = false;
    public boolean bandedColumns = false;
}
