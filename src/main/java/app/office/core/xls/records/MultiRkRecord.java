package app.office.core.xls.records;

import app.excel.sst.SheetTable;
import app.office.core.xls.values.CellPosition;

import java.util.ArrayList;
import java.util.List;

/** A MULRK record: RK numbers of neighbouring cells in one row. */
public class MultiRkRecord {
    public final SheetTable context;
    /**
     * positions and values run in parallel, so entry i of each belongs to the same cell.
     */
    public List<CellPosition> positions = new ArrayList<CellPosition>();
    public List<Double> values = new ArrayList<Double>();

    public MultiRkRecord(SheetTable context) {
        this.context = context;
    }
}
