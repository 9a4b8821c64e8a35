package app.office.xls.model.record;

import app.office.excel.io.RecordInput;

/**
 * A chart FRAME record: the frame type (0 plain, 4 shadowed) and whether the chart sizes and
 * places it by itself.
 */
public class ShapeFill {
    public int frameType;
    public boolean autoSize;
    public boolean autoPosition;

    /**
     * Only bits 0 and 1 of the flags word are kept; the rest are ignored.
     */
    public void read(RecordInput r) {
        frameType = r.readUShort();
        int flags = r.readUShort();
        autoSize = (flags & 1) != 0;
        autoPosition = (flags & 2) != 0;
    }
}
