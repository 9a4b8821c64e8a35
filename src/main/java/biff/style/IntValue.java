package biff.style;

import app.office.excel.io.RecordInput;

/**
 * A one-byte property value (an alignment code, a flag).
 */
public class IntValue extends Record {
    public int value;
    public final String name;

    public IntValue(int value, String name) {
        this.value = value;
        this.name = name;
    }

    @Override
    public void read(RecordInput in) {
        // Unsigned, so 0 to 255; replaces the constructor's value.
        value = in.readUByte();
    }
}
