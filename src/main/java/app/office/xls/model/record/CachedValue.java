package app.office.xls.model.record;

import app.office.excel.io.RecordInput;
import biff.style.UnicodeString;

/**
 * A STRING record: the text result of the formula before it.
 */
public class CachedValue {
    public static final int TYPE = 0x207;

    /**
     * The kind sets the layout read: a two-byte count, an option byte, then the characters.
     */
    public UnicodeString value = new UnicodeString(UnicodeString.UnicodeKind.XLUnicodeString);

    public int getRecordType() {
        return TYPE;
    }

    public void read(RecordInput r) {
        value.read(r);
    }
}
