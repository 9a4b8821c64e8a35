/*
 * Parses a FORMULA record from a RecordInput into public fields: the cell header, the cached
 * result, two option flags and the formula's tokens, which are built with the cell's position.
 * Result turns the cached value into text, and both classes copy themselves with Object.clone.
 */
package app.office.xls.model.record;

import app.office.excel.io.RecordInput;
import biff.style.CellRef;
import biff.style.FormulaTokens;
import biff.style.SharedFormula;

/**
 * A FORMULA record: the cell, its cached result, option flags and the formula's tokens.
 */
public class FormulaRecord implements Cloneable {
    public static final int TYPE = 0x06;

    /** Row, column and XF index of a cell record. */
    public static class CellHeader implements Cloneable {
        public int row;
        public int col;
        public int xfIndex;

        public CellRef getRef() {
            return new CellRef(row, col, true, true);
        }

        @Override
        public CellHeader clone() {
            try {
                return (CellHeader) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The value the formula had when the file was saved. Types: 0 text (it follows in a STRING
     * record), 1 boolean, 2 error, 3 empty text, 4 number.
     */
    public static class Result {
        int type;
        double number;
        int code;

        public int getType() {
            return type;
        }

        public String getText() {
            switch (type) {
                case 1:
                    // Any nonzero code reads as true, so 1 and 255 both give "1".
                    return code != 0 ? "1" : "0";
                case 2:
                    return SharedFormula.errorText(code);
                case 4:
                    // A whole number under 1e15 in magnitude prints without a decimal point (3.0
                    // gives "3"), while 2.5 or 1e15 go through String.valueOf(double).
                    return number == Math.rint(number) && Math.abs(number) < 1e15
                            ? String.valueOf((long) number) : String.valueOf(number);
                default:
                    return "";
            }
        }
    }

    public CellHeader cellHeader = new CellHeader();
    public Result result = new Result();
    public FormulaTokens formula;
    public boolean alwaysCalc;
    public boolean isShared;

    public void read(RecordInput r) {
        cellHeader.row = r.readUShort();
        cellHeader.col = r.readUShort();
        cellHeader.xfIndex = r.readUShort();
        // Skips the first six bytes of the 8-byte result field; the last two equal 0xFFFF only for
        // a non-number result.
        r.skip(6);
        if (r.readUShort() == 0xFFFF) {
            // Back to the field's start: type byte, one skipped byte, code byte, five skipped
            // bytes, eight in all.
            r.rewind(8);
            result.type = r.readUByte();
            r.skip(1);
            result.code = r.readUByte();
            r.skip(5);
        } else {
            // Otherwise the same eight bytes are read again as the double.
            r.rewind(8);
            result.type = 4;
            result.number = r.readDouble();
        }
        int options = r.readUShort();
        alwaysCalc = (options & 1) != 0;
        isShared = (options & 8) != 0;
        r.skip(4);
        int size = r.readUShort();
        // Built from the cell's position, so cellHeader must already be read.
        formula = new FormulaTokens(getPosition());
        formula.read(r, size);
    }

    public CellRef getPosition() {
        return cellHeader.getRef();
    }

    @Override
    public FormulaRecord clone() {
        try {
            // The copy shares cellHeader, result and formula with the original.
            return (FormulaRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
