package app.office.xls.model.record;

import app.office.excel.io.RecordInput;
import biff.style.XfProps;

/**
 * An XFEXT record: extension properties (full colors, font scheme, indent) of the XF at xfIndex.
 */
public class XfRange {
    public int xfIndex;
    public XfProps props = new XfProps();

    public void read(RecordInput r) {
        // Same 14-byte lead as StyleHeader; the properties are read from where the index ends.
        r.skip(14);
        xfIndex = r.readUShort();
        props.readFrom(r);
    }
}
