package app.office.core.xls.records;

import app.excel.sst.SheetTable;
import app.office.core.xls.values.CellPosition;

/** A BLANK cell: a styled cell without a value. */
public class BlankRecord {
    public final SheetTable context;
    /**
     * Set by whoever builds the record, and null until then.
     */
    public CellPosition position;

    public BlankRecord(SheetTable context) {
        this.context = context;
    }
}
