package app.office.xls.model.record;

import app.office.excel.io.RecordInput;
import app.office.xls.model.area.SharedFormulaRange;
import biff.style.CellRef;
import biff.style.FormulaTokens;

/**
 * A SHRFMLA record: a formula that a range of cells shares, written once after its first cell.
 */
public class SharedFormula {
    public static final int TYPE = 0x4BC;

    public final CellRef cell;
    public SharedFormulaRange range = new SharedFormulaRange();
    public FormulaTokens formula;
    public int useCount;

    public SharedFormula(CellRef cell) {
        this.cell = cell;
    }

    public int getRecordType() {
        return TYPE;
    }

    /**
     * Field order is fixed: the range, one skipped byte, the use count, then the token byte count.
     */
    public void read(RecordInput r) {
        range.read(r);
        r.skip(1);
        useCount = r.readUByte();
        int size = r.readUShort();
        // The tokens are built for cell, the first cell of the range, and given size as their byte
        // count.
        formula = new FormulaTokens(cell);
        formula.read(r, size);
    }
}
