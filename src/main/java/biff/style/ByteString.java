package biff.style;

import app.office.excel.io.RecordInput;

/**
 * A property value stored as an unsigned number one byte (BIFF_BYTE) or one word (BIFF_WORD)
 * wide; length holds the number read.
 */
public class ByteString extends Record {
    public enum StringKind {
        BIFF_BYTE,
        BIFF_WORD
    }

    public StringKind kind;
    public long length;
    public String name;

    public ByteString(StringKind kind, int length, String name) {
        this.kind = kind;
        this.length = length;
        this.name = name;
    }

    @Override
    public void read(RecordInput in) {
        // Replaces the constructor's length. BIFF_WORD reads two bytes and BIFF_BYTE one, both
        // unsigned.
        length = kind == StringKind.BIFF_BYTE ? in.readUByte() : in.readUShort();
    }
}
