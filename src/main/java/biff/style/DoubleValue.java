package biff.style;

import app.office.excel.io.RecordInput;

/**
 * A font size: stored as twips in four bytes, kept in points.
 */
public class DoubleValue extends Record {
    public double value;
    public final String name;

    public DoubleValue(double value, String name) {
        this.value = value;
        this.name = name;
    }

    @Override
    public void read(RecordInput in) {
        // A twip is 1/20 point, so 240 reads as 12.0.
        value = in.readUInt() / 20.0;
    }
}
