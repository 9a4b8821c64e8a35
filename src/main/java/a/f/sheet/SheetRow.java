package a.f.sheet;

import app.document.util.DocException;
import app.sheet.cell.RowQuery;

/**
 * A row of an XLS sheet, whose cells come from the sheet's cell records. It is built with the
 * row's style index and its "first:last" column span.
 */
public class SheetRow extends CellContext {

    public SheetRow(SheetContext context, int rowId, float top, float bottom, float height,
            String styleIndex, boolean hidden, String spans, int styleId) {
        // A styleId of 0 or more is used as it is; only a negative one falls back to parsing the
        // styleIndex text. A non-numeric styleIndex throws NumberFormatException here.
        super(context, rowId, top, bottom, height, spans, hidden, null,
                styleId < 0 && styleIndex != null && !styleIndex.isEmpty() ? Integer.parseInt(styleIndex) : styleId);
    }

    /**
     * Turns the records of this row up to latestRow into cells; returns whether the row is
     * complete. A row without records is.
     */
    public boolean expandRows(int rowIndex, int latestRow) throws DocException {
        isFinal = true;
        return true;
    }

    /** Makes the row's cells from its records, once. */
    @Override
    public void loadCells(int firstCol, int lastCol) throws DocException {
        // Locking on the row lets concurrent callers expand it only once. The flag is set after
        // expandRows returns, so a throw leaves the row unloaded for the next call.
        synchronized (this) {
            if (!loaded) {
                expandRows(rowId, Integer.MAX_VALUE);
                loaded = true;
            }
        }
    }

    /** Puts the edited cell at column col; returns whether the row took it. */
    public boolean updateRow(int col, SheetCell cell) {
        if (cell == null) {
            // A null cell removes whatever sits at col, holding the lock on cells while the
            // collection changes.
            synchronized (cells) {
                cells.remove(col);
            }
        } else {
            addCell(cell);
        }
        return true;
    }

    /** The new cell an edit puts into this row, or null where the row makes none. */
    SheetCell createEditRow(RowQuery query) {
        return null;
    }

    /** Sets the text of the cell at column col, if there is one. */
    public void setCellText(String text, int col) {
        SheetCell cell = getCell(col);
        if (cell != null) {
            cell.setText(text);
        }
    }
}
