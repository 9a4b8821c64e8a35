package app.office.xls.model.record;

import app.office.excel.io.RecordInput;

/**
 * A CONTINUE record after a formula's STRING record: more characters of that text, after an
 * option byte whose bit 0 says they are two bytes wide.
 */
public class ChartLabel {
    public String text = "";

    public void read(RecordInput r) {
        boolean high = (r.readUByte() & 1) != 0;
        StringBuilder sb = new StringBuilder();
        // There is no count: the text runs to the end of the record.
        while (!r.isEof()) {
            // With the bit set, each character takes two bytes.
            sb.append(high ? (char) r.readUShort() : (char) r.readUByte());
        }
        text = sb.toString();
    }
}
