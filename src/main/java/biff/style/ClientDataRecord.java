package biff.style;

import app.office.excel.io.RecordInput;

/**
 * The body of an OfficeArt record that the host fills with its own data: the header gives its
 * length, and the bytes are kept as they stand.
 */
public class ClientDataRecord {
    public int length;
    public byte[] data = new byte[0];

    public void readHeader(int bodyLength) {
        length = bodyLength;
    }

    public void readFrom(RecordInput in) {
        // readHeader must run first: the stored count is capped at the header length, so a zero
        // length reads no bytes.
        int n = Math.min(length, in.readInt());
        data = new byte[n];
        for (int i = 0; i < n; i++) {
            data[i] = in.readByte();
        }
    }
}
