package app.office.core.xls.records;

import app.excel.sst.SheetTable;
import app.office.core.xls.values.CellPosition;

/** An RK cell: a number packed into 30 bits. */
public class RkRecord {
    public final SheetTable context;
    public CellPosition position;
    public double value;

    public RkRecord(SheetTable context) {
        this.context = context;
    }

    /** The number of an RK value: bit 0 divides by 100, bit 1 marks a 30-bit integer, else the top bits of a double. */
    public static double decode(int rk) {
        // rk >> 2 shifts arithmetically, so a negative integer keeps its sign. Example: rk 14
        // (binary 1110) is the integer 3, and rk 15 is 3 / 100 = 0.03.
        double value = (rk & 2) != 0 ? (double) (rk >> 2) : Double.longBitsToDouble((long) (rk & 0xFFFFFFFC) << 32);
        return (rk & 1) != 0 ? value / 100 : value;
    }
}
