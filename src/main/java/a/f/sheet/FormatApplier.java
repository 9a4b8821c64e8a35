package a.f.sheet;

import app.sheet.address.CellAddress2;
import app.sheet.cell.RowQuery;

/**
 * Callback receiving a cell address together with a row query.
 */
public interface FormatApplier {
    /**
     * Applies a format to the cell at the given address.
     */
    void applyFormat(CellAddress2 address, RowQuery filter);
}
