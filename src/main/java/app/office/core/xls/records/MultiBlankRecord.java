package app.office.core.xls.records;

import app.excel.sst.SheetTable;

import java.util.ArrayList;
import java.util.List;

/** A MULBLANK record: blank cells of one row, from firstColumn to lastColumn, each with its XF. */
public class MultiBlankRecord {
    public final SheetTable context;
    public int firstColumn;
    public int lastColumn;
    /**
     * -1 while styles is empty; otherwise CellRecord sets it to the first cell's XF.
     */
    public int defaultStyle = -1;
    public List<Integer> styles = new ArrayList<Integer>();

    public MultiBlankRecord(SheetTable context) {
        this.context = context;
    }
}
