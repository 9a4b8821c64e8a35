package app.sheet.cell;

import a.f.sheet.CellContext;
import a.f.sheet.SheetCell;

/**
 * A recorded cell edit: the query and the new cell, applied to its row once the row is loaded.
 */
public class CellChange {

    /** The edited cell and the row it goes to. */
    public class Target {
        public final int rowId;
        CellContext row;

        Target(int rowId) {
            this.rowId = rowId;
        }

        public void setRow(CellContext row) {
            this.row = row;
        }

        /** Puts the new cell into its row. */
        public void apply() {
            if (row != null) {
                row.addCell(value);
            }
        }
    }

    public final RowQuery query;
    public final Target cell;
    final SheetCell value;

    public CellChange(RowQuery query, SheetCell value) {
        this.query = query;
        this.value = value;
        this.cell = new Target(query.row);
    }

    public SheetCell getCell() {
        return value;
    }
}
