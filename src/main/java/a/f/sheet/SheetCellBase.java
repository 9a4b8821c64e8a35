package a.f.sheet;

import app.sheet.cell.RowQuery;

/**
 * What the sheet readers' cells share: the sheet and row query a cell is bound to, its font
 * index, copying, and reading its value as a number.
 */
public abstract class SheetCellBase implements SheetCell, Cloneable {
    protected int fontIndex;
    protected SheetContext sheet;
    protected RowQuery query;

    /** The value as a number, NaN when it holds none. */
    protected static double numberOf(String value) {
        try {
            // Null throws NullPointerException and bad text NumberFormatException; catching
            // RuntimeException turns both into NaN.
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    @Override
    public void bindTo(SheetContext sheet, RowQuery filter) {
        this.sheet = sheet;
        this.query = filter;
    }

    @Override
    public SheetCell clone() {
        try {
            // Shallow copy: the clone shares this cell's sheet and row query until it is bound
            // again with bindTo.
            return (SheetCell) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int getFontIndex() {
        return fontIndex;
    }

    @Override
    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }
}
