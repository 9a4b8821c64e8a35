package app.office.xls.model.record;

import app.office.excel.io.RecordInput;

/**
 * A GELFRAME record: an OfficeArt property table (8-byte header whose instance is the property
 * count, then 6-byte entries: a 14-bit id with blip and complex bits, and a 32-bit value).
 */
public class ChartLayout {
    public int[] ids = new int[0];
    public long[] values = new long[0];

    public void read(RecordInput r) {
        // The header's first word holds a 4-bit version and a 12-bit instance: 0x0053 gives 5
        // properties.
        int count = r.readUShort() >> 4;
        // The rest of the header is the 2-byte type and the 4-byte length.
        r.skip(6);
        ids = new int[count];
        values = new long[count];
        for (int i = 0; i < count && r.readInt() >= 6; i++) {
            // Only the low 14 bits are the id; the blip and complex bits are masked off.
            ids[i] = r.readUShort() & 0x3FFF;
            values[i] = r.readUInt();
        }
    }
}
