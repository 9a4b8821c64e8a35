package app.excel.sst;

import app.office.excel.io.RecordInput;

/**
 * A NAME record: a defined name of the workbook. Built-in names (print area and the like) are
 * stored as a one-character code and get their "_xlnm." name.
 */
public class NameRecord {
    private static final String[] BUILTIN = {"Consolidate_Area", "Auto_Open", "Auto_Close", "Extract",
            "Database", "Criteria", "Print_Area", "Print_Titles", "Recorder", "Data_Form", "Auto_Activate",
            "Auto_Deactivate", "Sheet_Title", "_FilterDatabase"};

    public String name;
    public boolean builtin;
    /** 1-based sheet the name is local to, 0 for a workbook name. */
    public int sheetIndex;

    public void read(RecordInput in) {
        int options = in.readUShort();
        // Bytes between the fields are skipped; count is the name's length in characters, not
        // bytes.
        in.skip(1);
        int count = in.readUByte();
        in.skip(4);
        sheetIndex = in.readUShort();
        in.skip(4);
        // Bit 0 of this byte makes every character two bytes; otherwise each is one byte.
        boolean high = (in.readUByte() & 1) != 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(high ? (char) in.readUShort() : (char) in.readUByte());
        }
        builtin = (options & 0x20) != 0;
        name = sb.toString();
        // Only a one-character built-in name whose code falls inside BUILTIN is renamed; any other
        // keeps its raw text.
        if (builtin && name.length() == 1 && name.charAt(0) < BUILTIN.length) {
            name = "_xlnm." + BUILTIN[name.charAt(0)];
        }
    }
}
