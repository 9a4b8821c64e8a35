package app.office.xls.model.record;

import app.office.excel.io.RecordInput;

/**
 * A NAMEFNGRP12 record: after the 12-byte future-record header, the name's length, the function
 * category it is filed under, and the name.
 */
public class FillStyle {
    public int group;
    public String name = "";

    public void read(RecordInput r) {
        r.skip(12);
        // The length comes before the group word, but the characters come after it.
        int cch = r.readUShort();
        group = r.readUShort();
        // readChars reads the option byte before the cch characters.
        name = FontStyle.readChars(r, cch);
    }
}
