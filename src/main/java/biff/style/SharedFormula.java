package biff.style;

import app.office.excel.io.RecordInput;

/**
 * An error value of a formula (one byte), written as its Excel text (#DIV/0! and the like).
 */
public class SharedFormula extends Record {
    public int code;

    @Override
    public void read(RecordInput in) {
        code = in.readUByte();
    }

    public static String errorText(int code) {
        switch (code) {
            case 0x00: return "#NULL!";
            case 0x07: return "#DIV/0!";
            case 0x0F: return "#VALUE!";
            case 0x17: return "#REF!";
            case 0x1D: return "#NAME?";
            case 0x24: return "#NUM!";
            case 0x2A: return "#N/A";
            case 0x2B: return "#GETTING_DATA";
            // Unlisted codes still give text, so 5 becomes #ERR5!. ArrayValue uses this for its
            // error values.
            default: return "#ERR" + code + "!";
        }
    }

    @Override
    public String toString() {
        return errorText(code);
    }
}
