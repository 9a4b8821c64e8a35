package app.office.xls.model.record;

import app.office.excel.io.RecordInput;

/**
 * A NAMECMT record: after the 12-byte future-record header, the lengths of a defined name and of
 * its comment, then both strings.
 */
public class FontStyle {
    public String name = "";
    public String comment = "";

    /**
     * Both lengths come before both strings, and each string has its own option byte.
     */
    public void read(RecordInput r) {
        r.skip(12);
        int cchName = r.readUShort();
        int cchComment = r.readUShort();
        name = readChars(r, cchName);
        comment = readChars(r, cchComment);
    }

    /** A string without its count: an option byte (bit 0 two-byte characters), then cch characters. */
    static String readChars(RecordInput r, int cch) {
        // The option byte is read even when cch is 0.
        boolean high = (r.readUByte() & 1) != 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cch; i++) {
            sb.append(high ? (char) r.readUShort() : (char) r.readUByte());
        }
        return sb.toString();
    }
}
