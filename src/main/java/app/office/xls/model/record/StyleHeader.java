package app.office.xls.model.record;

import app.office.excel.io.RecordInput;

/**
 * An XFCRC record: how many XFs the XFEXT records after it were written for, and their checksum.
 */
public class StyleHeader {
    public int xfCount;
    public long crc;

    public void read(RecordInput r) {
        // The 14 bytes before the count are skipped unread, as in XfRange.
        r.skip(14);
        xfCount = r.readUShort();
        crc = r.readUInt();
    }
}
