package app.office.xls.model.record;

import app.office.excel.io.RecordInput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An AXCEXT record: the category (date) axis range and units, with flags saying which of them
 * are automatic and whether the axis is a date axis (bit 4).
 */
public class AxisTitle {
    public int minimum;
    public int maximum;
    public int majorUnit;
    public int majorUnitType;
    public int minorUnit;
    public int minorUnitType;
    public int baseUnit;
    public int crossDate;
    public int flags;

    public void read(RecordInput r) {
        // Nine unsigned words in order, 18 bytes in all; the flags word is kept whole.
        minimum = r.readUShort();
        maximum = r.readUShort();
        majorUnit = r.readUShort();
        majorUnitType = r.readUShort();
        minorUnit = r.readUShort();
        minorUnitType = r.readUShort();
        baseUnit = r.readUShort();
        crossDate = r.readUShort();
        flags = r.readUShort();
    }

    /**
     * Called between the tick-mark elements and c:crosses, where an axis takes none of this
     * record's values, so nothing is written there.
     */
    public int writeXml(Document xmlDoc, Element parent) {
        // Writes nothing and returns 0, leaving parent unchanged.
        return 0;
    }
}
