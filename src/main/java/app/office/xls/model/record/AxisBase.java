package app.office.xls.model.record;

import app.office.excel.io.RecordInput;

/**
 * A chart AXIS record: which axis this is (0 category or horizontal value, 1 value, 2 series),
 * then 16 reserved bytes.
 */
public class AxisBase {
    public int axisType;

    public void read(RecordInput r) {
        // Only the type is read; the 16 reserved bytes are left unread.
        axisType = r.readUShort();
    }
}
