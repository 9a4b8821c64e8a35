package app.office.excel.io;

import app.excel.sst.SheetTable;

/**
 * Little-endian reader over the body of one BIFF record. Positions count from the start of the
 * body; the workbook's BIFF context (SheetTable) travels with it.
 */
public class RecordInput {
    private final byte[] data;
    private final int start;
    private final int length;
    private final int type;
    private final SheetTable table;
    private boolean[] flags;
    private int pos;

    /**
     * start is the absolute offset of the body in data; length is the body's length; type is -1
     * when the bytes do not come from a record.
     */
    public RecordInput(byte[] data, int start, int length, int type, SheetTable table) {
        this.data = data;
        this.start = start;
        this.length = length;
        this.type = type;
        this.table = table;
    }

    /** A reader over a whole byte array, as formula tokens or a test hand it in. */
    public RecordInput(byte[] data, SheetTable table) {
        this(data, 0, data.length, -1, table);
    }

    /** Lets the reader hand on the stream's per-byte read marks (see readFlags). */
    public void setFlags(boolean[] flags) {
        this.flags = flags;
    }

    public int getType() {
        return type;
    }

    /**
     * Bounds are checked against the record's length, not the array's. A read past the end throws
     * before pos moves, so pos stays where it was.
     */
    private int at(int n) {
        if (pos + n > length) {
            throw new IndexOutOfBoundsException("record " + type + ": read past its " + length + " bytes");
        }
        int p = start + pos;
        pos += n;
        return p;
    }

    public int readUByte() {
        return data[at(1)] & 0xFF;
    }

    public byte readByte() {
        return data[at(1)];
    }

    public int readUShort() {
        int p = at(2);
        // Little-endian: the bytes 0x34 0x12 read as 0x1234.
        return (data[p] & 0xFF) | (data[p + 1] & 0xFF) << 8;
    }

    public short readShort() {
        return (short) readUShort();
    }

    public long readUInt() {
        int p = at(4);
        // The 0xFFL masks keep each byte from sign-extending, so the result is always
        // 0..4294967295.
        return ((data[p] & 0xFFL) | (data[p + 1] & 0xFFL) << 8 | (data[p + 2] & 0xFFL) << 16
                | (data[p + 3] & 0xFFL) << 24);
    }

    /** A 32-bit field read unsigned. */
    public long readLong() {
        return readUInt();
    }

    public double readDouble() {
        int p = at(8);
        long bits = 0;
        // Bytes 7 down to 0 are shifted in, so byte 7 ends up highest: a little-endian IEEE
        // double.
        for (int i = 7; i >= 0; i--) {
            bits = bits << 8 | (data[p + i] & 0xFF);
        }
        return Double.longBitsToDouble(bits);
    }

    /**
     * The per-byte read marks of the stream this record lies in (null when none were handed in);
     * a reader that goes on past this record marks what it takes there.
     */
    public boolean[] readFlags() {
        return flags;
    }

    /** The count of body bytes not read yet: what is left of the record for a following reader. */
    public int readInt() {
        return length - pos;
    }

    public int peekUByte() {
        // Reads, then steps back; at the end of the record it throws just as readUByte does.
        int v = readUByte();
        pos -= 1;
        return v;
    }

    public int peekUShort() {
        int v = readUShort();
        pos -= 2;
        return v;
    }

    public void skip(int n) {
        // Bounds-checked like a read: skipping past the end throws and leaves pos unchanged.
        at(n);
    }

    public void advance(int n) {
        skip(n);
    }

    public void rewind(int n) {
        // Clamps at 0 instead of throwing when n is more than what has been read.
        pos = Math.max(0, pos - n);
    }

    public int getLength() {
        return length;
    }

    public int getPosition() {
        return pos;
    }

    /** Absolute offset of the next byte in the underlying stream. */
    public int getStreamOffset() {
        return start + pos;
    }

    public boolean isEof() {
        return pos >= length;
    }

    public String describe() {
        return "record 0x" + Integer.toHexString(type) + " length " + length + " at " + pos;
    }

    public SheetTable getSheetTable() {
        return table;
    }

    public SheetTable readSheetTable() {
        return table;
    }
}
