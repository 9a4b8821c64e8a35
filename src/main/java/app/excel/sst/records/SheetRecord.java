package app.excel.sst.records;

import app.office.excel.io.RecordInput;
import biff.style.UnicodeString;

/**
 * A BOUNDSHEET record (one sheet of the workbook: where its BOF is, visibility, type, name), with
 * the used range that the sheet's DIMENSIONS record adds later.
 */
public class SheetRecord {
    public String name;
    public String title;
    public int firstRow;
    public int firstCol;
    public int lastRow;
    public int lastCol;
    public int rowCount;
    public int colCount;
    public boolean visible;
    public int flags;
    /** Stream offset of the sheet's BOF record. */
    public long extra;
    public int state;
    public int kind;
    public UnicodeString nameString;

    public void read(RecordInput in) {
        // The 32-bit unsigned offset is kept as long; Worksheet compares it with int offsets.
        extra = in.readUInt();
        flags = in.readUShort();
        // The low two bits are the state, and only state 0 is visible; the high byte is the sheet
        // kind.
        state = flags & 3;
        kind = flags >> 8;
        visible = state == 0;
        nameString = new UnicodeString(UnicodeString.UnicodeKind.ShortXLUnicodeString);
        nameString.read(in);
        name = nameString.getText();
        // The title starts as the name.
        title = name;
    }
}
