package biff.style;

import app.excel.sst.util.BitOps;
import app.office.excel.io.RecordInput;

/**
 * A cell range of a formula token: first and last row and column, each with its relative flag.
 * RgceArea holds cells; RgceAreaRel holds offsets from the formula's cell where a part is relative.
 */
public class AreaRef extends Record {
    public enum AreaKind {
        RgceArea,
        RgceAreaRel
    }

    public final AreaKind kind;
    public int firstRow;
    public int lastRow;
    public int firstCol;
    public int lastCol;
    public boolean firstRowRel;
    public boolean lastRowRel;
    public boolean firstColRel;
    public boolean lastColRel;
    private boolean resolved;

    public AreaRef(AreaKind kind) {
        this.kind = kind;
    }

    /** Rows as words, then columns as words whose bit 14 marks a relative column, bit 15 a relative row. */
    @Override
    public void read(RecordInput in) {
        firstRow = in.readUShort();
        lastRow = in.readUShort();
        int c0 = in.readUShort();
        int c1 = in.readUShort();
        // Bit 15 marks a relative row and bit 14 a relative column, so 0xC005 gives column 5 with
        // both relative.
        firstRowRel = (c0 & 0x8000) != 0;
        firstColRel = (c0 & 0x4000) != 0;
        lastRowRel = (c1 & 0x8000) != 0;
        lastColRel = (c1 & 0x4000) != 0;
        firstCol = c0 & 0x3FFF;
        lastCol = c1 & 0x3FFF;
        if (kind == AreaKind.RgceAreaRel) {
            // relative parts are signed offsets: 16-bit rows, 8-bit columns
            firstRow = firstRowRel ? (short) firstRow : firstRow;
            lastRow = lastRowRel ? (short) lastRow : lastRow;
            // The cast keeps the low 8 bits of the 14-bit column, so 0xFF becomes -1.
            firstCol = firstColRel ? (byte) firstCol : firstCol;
            lastCol = lastColRel ? (byte) lastCol : lastCol;
        }
    }

    public int getFirstRow() {
        return firstRow;
    }

    public int getLastRow() {
        return lastRow;
    }

    public int getFirstCol() {
        return firstCol;
    }

    public int getLastCol() {
        return lastCol;
    }

    public void setRowRelative(boolean relative) {
        // Both ends change together; set the fields directly to make them differ.
        firstRowRel = relative;
        lastRowRel = relative;
    }

    public void setColRelative(boolean relative) {
        firstColRel = relative;
        lastColRel = relative;
    }

    /** Turns the relative offsets into cells by adding the base cell (once; the area becomes RgceArea-like). */
    public void resolveAgainst(CellRef base) {
        if (kind != AreaKind.RgceAreaRel || base == null || resolved) {
            return;
        }
        // Set first so that a second call never adds the base again.
        resolved = true;
        // Results wrap, rows to 0-65535 and columns to 0-255: offset -1 from row 0 gives 65535.
        firstRow = firstRowRel ? (firstRow + base.getRow()) & 0xFFFF : firstRow;
        lastRow = lastRowRel ? (lastRow + base.getRow()) & 0xFFFF : lastRow;
        firstCol = firstColRel ? (firstCol + base.getCol()) & 0xFF : firstCol;
        lastCol = lastColRel ? (lastCol + base.getCol()) & 0xFF : lastCol;
    }

    /** The range as A1:B2; with absolute set, "$" marks the parts that are not relative. */
    public String format(boolean absolute) {
        // Without absolute, every part is passed as relative, so no "$" appears.
        return BitOps.formatRef(firstRow, firstRowRel || !absolute, firstCol, firstColRel || !absolute) + ":"
                + BitOps.formatRef(lastRow, lastRowRel || !absolute, lastCol, lastColRel || !absolute);
    }
}
