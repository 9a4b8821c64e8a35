package biff.style;

import app.office.excel.io.RecordInput;

/**
 * A two-byte property value (a weight, an underline or script code, a format index).
 */
public class LongValue extends Record {
    public long value;
    public final String name;

    public LongValue(long value, String name) {
        this.value = value;
        this.name = name;
    }

    @Override
    public void read(RecordInput in) {
        // Replaces the constructor's value with the stored two-byte number.
        value = in.readShort();
    }
}
