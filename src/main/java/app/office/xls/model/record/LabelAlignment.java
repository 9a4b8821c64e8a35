package app.office.xls.model.record;

import app.office.excel.io.RecordInput;

/**
 * A CATLAB record: after the 12-byte future-record header, the label distance from the axis
 * (0 to 1000), the alignment (1 left, 2 centre, 3 right) and a flag for automatic labels.
 */
public class LabelAlignment {
    public int offset;
    public int align;
    public boolean auto;

    /**
     * Skips the 12-byte future-record header; of the last field only bit 0 is kept and the other
     * flag bits are dropped.
     */
    public void read(RecordInput r) {
        r.skip(12);
        offset = r.readUShort();
        align = r.readUShort();
        auto = (r.readUShort() & 1) != 0;
    }
}
