package app.office.xls.model.record;

import app.office.excel.io.RecordInput;
import app.office.xls.model.area.SharedFormulaRange;
import biff.style.CellRef;
import biff.style.FormulaTokens;

/**
 * An ARRAY record: an array formula over a range, after the formula record of its first cell.
 */
public class ArrayFormula {
    public static final int TYPE = 0x221;

    public final CellRef cell;
    public SharedFormulaRange range = new SharedFormulaRange();
    public FormulaTokens formula;
    public boolean alwaysCalc;

    public ArrayFormula(CellRef cell) {
        this.cell = cell;
    }

    public int getRecordType() {
        return TYPE;
    }

    public void read(RecordInput r) {
        range.read(r);
        // Bit 0 of the option word is fAlwaysCalc; the rest of the word is not kept.
        alwaysCalc = (r.readUShort() & 1) != 0;
        // Four reserved bytes lie between the options and the token size.
        r.skip(4);
        int size = r.readUShort();
        // The tokens are read relative to the cell whose FORMULA record comes before this one.
        formula = new FormulaTokens(cell);
        formula.read(r, size);
    }
}
