package app.office.xls.stream;

import app.excel.sst.SheetTable;
import app.office.excel.io.RecordInput;
import app.office.io.ByteUtils2;

import java.util.Vector;

/**
 * A cursor over the records of a BIFF substream. The record parts read the records they expect
 * in order: readRecord takes the next record only when it has the asked type.
 */
public class RecordStream {
    /** Chart BEGIN and END records, which bracket nested blocks. */
    public static final int BEGIN = 0x1033;
    public static final int END = 0x1034;

    private final byte[] data;
    private final int end;
    private final SheetTable workbookInfo;
    /**
     * Offset of the next record's header. It moves only forward, except when readRecords rolls
     * back a run that is too short.
     */
    private int pos;

    public RecordStream(byte[] data, int offset, int end, SheetTable workbookInfo) {
        this.data = data;
        this.pos = offset;
        this.end = end;
        this.workbookInfo = workbookInfo;
    }

    public SheetTable getWorkbookInfo() {
        return workbookInfo;
    }

    /** Offset of the next record's header. */
    public int getOffset() {
        return pos;
    }

    public boolean isEof() {
        // True once fewer than four bytes, a whole header, remain.
        return pos + 4 > end;
    }

    private int typeAt(int at) {
        return at + 4 <= end ? ByteUtils2.readUShort(data, at) : -1;
    }

    private int nextAfter(int at) {
        // The header is the type, then the body length; the next record starts after both. at must
        // point at a full header.
        return at + 4 + ByteUtils2.readUShort(data, at + 2);
    }

    /** Type of the next record, -1 at the end. */
    public int peekType() {
        return typeAt(pos);
    }

    /** Takes the next record whatever its type; null at the end or on a record cut short. */
    public RecordInput next() {
        if (isEof()) {
            return null;
        }
        int type = ByteUtils2.readUShort(data, pos);
        int len = ByteUtils2.readUShort(data, pos + 2);
        // A record running past end ends the stream: pos jumps to end, so every later call sees
        // the end.
        if (pos + 4 + len > end) {
            pos = end;
            return null;
        }
        RecordInput in = new RecordInput(data, pos + 4, len, type, workbookInfo);
        pos += 4 + len;
        return in;
    }

    /** Takes the next record if it has this type, else leaves the cursor and returns null. */
    public RecordInput readRecord(int type) {
        // On a type mismatch the cursor does not move, so the caller may try another type.
        return peekType() == type ? next() : null;
    }

    /**
     * Takes the run of consecutive records of this type, at most max of them (0: no limit). A run
     * shorter than min gives null and takes nothing.
     */
    public Vector<RecordInput> readRecords(int type, int min, int max) {
        int start = pos;
        Vector<RecordInput> v = new Vector<RecordInput>();
        while (peekType() == type && (max == 0 || v.size() < max)) {
            RecordInput in = next();
            if (in == null) {
                break;
            }
            v.add(in);
        }
        // Example: min 2 with one matching record returns null and rewinds, so that record is
        // still next.
        if (v.size() < min) {
            pos = start;
            return null;
        }
        return v;
    }

    /** Whether a record of this type is among the next lookahead records. */
    public boolean hasRecord(int type, int lookahead) {
        int at = pos;
        // Walks the headers without moving the cursor, and stops at end even when lookahead is not
        // used up.
        for (int i = 0; i < lookahead && at + 4 <= end; i++) {
            if (typeAt(at) == type) {
                return true;
            }
            at = nextAfter(at);
        }
        return false;
    }

    /**
     * Skips the next record if it has this type; with optional set, the parse goes on whether or
     * not it is there (an AXIS block's BEGIN and END).
     */
    public void skipRecord(int type, boolean optional) {
        // Never fails: when the next record has another type, the cursor stays where it was.
        readRecord(type);
    }
}
