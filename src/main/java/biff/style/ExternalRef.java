package biff.style;

import app.office.excel.io.RecordInput;

/**
 * The external book and sheet index of an external reference token.
 */
public class ExternalRef extends Record {
    public int book;
    public int sheet;

    @Override
    public void read(RecordInput in) {
        // Book index first, then sheet, both unsigned words.
        book = in.readUShort();
        sheet = in.readUShort();
    }
}
