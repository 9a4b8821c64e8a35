package app.office.io;

import app.excel.sst.SheetTable;
import app.excel.sst.WorkbookStream;
import app.office.model.Record;

import java.io.IOException;

/**
 * Reads the workbook stream record by record where a value runs on from one record into the
 * CONTINUE records after it (the shared strings): one block is the body of one record.
 */
public class RecordReader {
    /** Record type of a CONTINUE block. */
    public static final int CONTINUE = 0x3C;

    private final Record stream;
    private boolean[] flags;
    private int blockEnd;
    private int pos;
    private int header;

    /** A reader on the record whose header starts at offset. */
    public RecordReader(Record stream, int offset) {
        this.stream = stream;
        seek(offset);
    }

    /** Moves to the start of the body of the record whose header is at offset. */
    public void seek(int offset) {
        header = offset;
        // Offsets are clamped to the stream end. A header cut short gives an empty block, and a
        // length running past the end is cut there. Header at 100 with length 8 gives body 104 to
        // 112.
        pos = Math.min(offset + 4, stream.length);
        blockEnd = Math.min(pos + (offset + 4 <= stream.length ? ByteUtils2.readUShort(stream.data, offset + 2) : 0),
                stream.length);
    }

    /** The type of the record last moved to with seek. */
    public int getType() {
        // -1 when fewer than two bytes remain at the header.
        return header + 2 <= stream.length ? ByteUtils2.readUShort(stream.data, header) : -1;
    }

    /** An IEEE double, little-endian. */
    public double readDouble() throws IOException {
        // The low word comes first and is masked, so its sign bit cannot fill the upper 32 bits.
        long low = readInt() & 0xFFFFFFFFL;
        return Double.longBitsToDouble(low | (long) readInt() << 32);
    }

    public SheetTable getContext() {
        return stream instanceof WorkbookStream ? ((WorkbookStream) stream).getBiffContext() : null;
    }

    /** The stream's read marks; each byte taken through this reader is marked there. */
    public void setFlags(boolean[] flags) {
        this.flags = flags;
    }

    /** Leaves the last length bytes of the current block to read. */
    public void setLength(int length) {
        // Only moves forward and never rewinds past bytes already read.
        pos = Math.max(pos, blockEnd - length);
    }

    public int remaining() {
        return blockEnd - pos;
    }

    /** Whether a CONTINUE block follows the current one. */
    public boolean hasMore() {
        // Needs a full 4-byte header at the block end before looking at its type.
        return blockEnd + 4 <= stream.length && ByteUtils2.readUShort(stream.data, blockEnd) == CONTINUE;
    }

    /** Moves into the CONTINUE block after the current one. */
    public void nextBlock() throws IOException {
        if (!hasMore()) {
            throw new IOException("no CONTINUE record at " + blockEnd);
        }
        seek(blockEnd);
    }

    /** Takes n bytes of the current block, opening the next block first when this one is used up. */
    private int take(int n) throws IOException {
        // The next block is opened only when this one is fully used. A value split across a block
        // end, such as a 2-byte read with 1 byte left, throws instead.
        if (remaining() == 0 && n > 0) {
            nextBlock();
        }
        if (remaining() < n) {
            throw new IOException("value runs past its record at " + pos);
        }
        int p = pos;
        pos += n;
        // Marks are absolute stream offsets. CONTINUE headers skipped by seek are never marked,
        // but option bytes read through readUByte are.
        if (flags != null) {
            for (int i = p; i < pos && i < flags.length; i++) {
                flags[i] = true;
            }
        }
        return p;
    }

    public int readUByte() throws IOException {
        return stream.data[take(1)] & 0xFF;
    }

    public int readUShort() throws IOException {
        return ByteUtils2.readUShort(stream.data, take(2));
    }

    public int readInt() throws IOException {
        int p = take(4);
        // The shift by 16 carries the top word into the sign bit, giving a signed 32-bit value.
        return ByteUtils2.readUShort(stream.data, p) | ByteUtils2.readUShort(stream.data, p + 2) << 16;
    }

    /**
     * Reads count characters, one byte each (Latin-1) or two (UTF-16LE) as highByte says. When the
     * characters run into the next block, that block starts with its own option byte, whose bit 0
     * gives the width from there on.
     */
    public String readChars(int count, boolean highByte) throws IOException {
        StringBuilder sb = new StringBuilder(count);
        while (sb.length() < count) {
            if (remaining() == 0) {
                nextBlock();
                // Each new block restarts with an option byte, so the character width can change
                // partway through a string.
                highByte = (readUByte() & 1) != 0;
            }
            sb.append(highByte ? (char) readUShort() : (char) readUByte());
        }
        return sb.toString();
    }

    /** Skips n bytes, across block ends. */
    public void skip(int n) throws IOException {
        while (n > 0) {
            // A step of at least 1 makes take open the next block when this one is empty. Skipping
            // past the last block throws from nextBlock.
            int step = Math.min(n, Math.max(remaining(), 1));
            take(step);
            n -= step;
        }
    }
}
