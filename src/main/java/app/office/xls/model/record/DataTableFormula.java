/*
 * Parses one data-table record into public fields: read takes the range first, then five unsigned
 * 16-bit words in a fixed order.
 */
package app.office.xls.model.record;

import app.office.excel.io.RecordInput;
import app.office.xls.model.area.SharedFormulaRange;

/**
 * A TABLE record (a what-if data table): its range, options and the input cells.
 */
public class DataTableFormula {
    public static final int TYPE = 0x236;

    public SharedFormulaRange range = new SharedFormulaRange();
    public int options;
    public int rowInputRow;
    public int colInputRow;
    public int rowInputCol;
    public int colInputCol;

    public int getRecordType() {
        return TYPE;
    }

    /**
     * The order of reads follows the record's byte layout, so reordering these lines would shift
     * every later field; each readUShort gives a value from 0 to 65535.
     */
    public void read(RecordInput r) {
        range.read(r);
        options = r.readUShort();
        rowInputRow = r.readUShort();
        colInputRow = r.readUShort();
        rowInputCol = r.readUShort();
        colInputCol = r.readUShort();
    }
}
