package app.office.xls.model.record;

import app.office.excel.io.RecordInput;

import java.io.ByteArrayOutputStream;

/**
 * A LBL (defined name) record: flags (bit 5 a built-in name, whose name is one code byte), the
 * shortcut key, the name's length, the formula's byte count, the sheet it belongs to (0 the
 * workbook), then the name and the formula tokens.
 */
public class StyleXf {
    public int flags;
    public boolean builtin;
    public int sheet;
    public boolean hasName;
    public String name = "";
    public ByteArrayOutputStream nameText = new ByteArrayOutputStream();

    public void read(RecordInput r) {
        flags = r.readUShort();
        builtin = (flags & 0x20) != 0;
        // The shortcut key byte is read and dropped.
        r.readUByte();
        int cch = r.readUByte();
        int cce = r.readUShort();
        r.skip(2);
        sheet = r.readUShort();
        r.skip(4);
        // A zero-character name leaves hasName false.
        hasName = cch > 0;
        name = FontStyle.readChars(r, cch);
        // The loop runs at most cce times and ends at the first readInt that is not positive.
        for (int i = 0; i < cce && r.readInt() > 0; i++) {
            nameText.write(r.readUByte());
        }
    }
}
