package app.office.core.xls.records;

import app.office.io.RecordReader;

import java.io.IOException;

/** A ROW record: the row's column span, height in twips, and whether it is hidden or styled. */
public class RowInfoRecord {
    public int row;
    public int firstColumn;
    public int lastColumn;
    public int height;
    public boolean hidden;
    public boolean hasStyle;
    public int styleIndex;

    /** Reads the body of a ROW record. */
    public static RowInfoRecord read(RecordReader in) throws IOException {
        RowInfoRecord info = new RowInfoRecord();
        info.row = in.readUShort();
        info.firstColumn = in.readUShort();
        info.lastColumn = in.readUShort();
        int height = in.readUShort();
        // Only the low 15 bits are the height; the top bit is masked off.
        info.height = height & 0x7FFF;
        // The four bytes between height and flags are skipped unread.
        in.skip(4);
        int flags = in.readUShort();
        info.hidden = (flags & 0x20) != 0;
        info.hasStyle = (flags & 0x80) != 0;
        // Only the low 12 bits of the last field are the style index.
        info.styleIndex = in.readUShort() & 0xFFF;
        return info;
    }
}
