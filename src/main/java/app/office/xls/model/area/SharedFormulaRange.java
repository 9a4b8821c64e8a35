package app.office.xls.model.area;

import app.excel.sst.util.BitOps;
import app.office.excel.io.RecordInput;
import biff.style.CellRef;

/**
 * The cell range that a shared or array formula covers (a RefU: rows as words, columns as bytes).
 */
public class SharedFormulaRange {
    public int firstRow;
    public int lastRow;
    public int firstCol;
    public int lastCol;

    /**
     * Six bytes in all: two words for the rows, then one byte for each column.
     */
    public void read(RecordInput in) {
        firstRow = in.readUShort();
        lastRow = in.readUShort();
        firstCol = in.readUByte();
        lastCol = in.readUByte();
    }

    public boolean contains(CellRef cell) {
        // Both bounds are inclusive, so a one-cell range contains only its own cell.
        return cell.row >= firstRow && cell.row <= lastRow && cell.col >= firstCol && cell.col <= lastCol;
    }

    /** The range as A1:B2; with relative false, every part is written absolute ($A$1:$B$2). */
    public String toRefString(boolean relative) {
        String first = BitOps.formatRef(firstRow, relative, firstCol, relative);
        // A single-cell range is written as one reference, with no colon.
        if (firstRow == lastRow && firstCol == lastCol) {
            return first;
        }
        return first + ":" + BitOps.formatRef(lastRow, relative, lastCol, relative);
    }

    @Override
    public String toString() {
        return toRefString(true);
    }
}
