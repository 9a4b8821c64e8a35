package app.office.xls.model.record;

import app.office.excel.io.RecordInput;

/**
 * A CATSERRANGE record: where the value axis crosses this category axis, the label and tick-mark
 * spacing, then flags: bit 0 crossing between categories, bit 1 crossing at the last category,
 * bit 2 categories in reverse order.
 */
public class AxisScaling {
    public int crossCategory;
    public int labelInterval;
    public int markInterval;
    public boolean between;
    public boolean crossesAtMax;
    public boolean maxMin;

    public void read(RecordInput r) {
        crossCategory = r.readUShort();
        labelInterval = r.readUShort();
        markInterval = r.readUShort();
        // Only bits 0 to 2 of this word are kept; higher bits are ignored.
        int flags = r.readUShort();
        between = (flags & 1) != 0;
        crossesAtMax = (flags & 2) != 0;
        maxMin = (flags & 4) != 0;
    }
}
