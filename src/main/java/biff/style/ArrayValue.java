/*
 * One value of an array constant: create picks the value kind from its type byte, readFields reads
 * its data, and toString gives it as formula text.
 */
package biff.style;

import app.office.excel.io.RecordInput;

/**
 * One value of an array constant (SerAr): empty, number, string, boolean or error.
 */
public class ArrayValue extends Record {
    private final int type;
    private String text = "";

    private ArrayValue(int type) {
        this.type = type;
    }

    /** The value for this type byte, null for a type that does not exist. */
    public static ArrayValue create(int type) {
        // The type bytes as readFields handles them: 0x01 number, 0x02 string, 0x04 boolean, 0x10
        // error, 0x00 empty.
        switch (type) {
            case 0x00:
            case 0x01:
            case 0x02:
            case 0x04:
            case 0x10:
                return new ArrayValue(type);
            default:
                return null;
        }
    }

    @Override
    public void readFields(RecordInput in) {
        switch (type) {
            case 0x01: {
                double d = in.readDouble();
                // Whole numbers below 1e15 print without a fraction: 3.0 gives "3", while 2.5
                // gives "2.5".
                text = d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
                break;
            }
            case 0x02: {
                UnicodeString s = new UnicodeString(UnicodeString.UnicodeKind.XLUnicodeString);
                s.read(in);
                // Quotes inside are doubled, so He said "hi" becomes "He said ""hi""".
                text = "\"" + s.getText().replace("\"", "\"\"") + "\"";
                break;
            }
            case 0x04:
                text = in.readUByte() != 0 ? "TRUE" : "FALSE";
                // One byte of value, then 7 bytes of padding, so the value takes 8 bytes like a
                // number.
                in.skip(7);
                break;
            case 0x10:
                text = SharedFormula.errorText(in.readUByte());
                in.skip(7);
                break;
            default:
                in.skip(8);
                break;
        }
    }

    @Override
    public String toString() {
        return text;
    }
}
