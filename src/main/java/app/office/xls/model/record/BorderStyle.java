package app.office.xls.model.record;

import app.office.excel.io.RecordInput;

/**
 * A NAMEPUBLISH record: after the 12-byte future-record header, flags (bit 0 published to a
 * server, bit 1 a workbook parameter), then the name with a two-byte count.
 */
public class BorderStyle {
    public boolean published;
    public boolean workbookParameter;
    public String name = "";

    public void read(RecordInput r) {
        // The future-record header carries nothing this record needs.
        r.skip(12);
        int flags = r.readUShort();
        published = (flags & 1) != 0;
        workbookParameter = (flags & 2) != 0;
        // The count word comes first; readChars then reads the option byte and the characters.
        name = FontStyle.readChars(r, r.readUShort());
    }
}
