package a.f.sheet;

import app.sheet.cell.RowQuery;
import app.sheet.formula.CellStyle2;

/**
 * Cell interface for spreadsheet rendering: position, text, formula and
 * style accessors of a single cell.
 */
public interface SheetCell {

    /** Callback receiving a cell together with its sheet and row query. */
    interface CellListener {
        /**
         * @param sheet   sheet owning the cell
         * @param v       the cell
         * @param filter  row query the cell belongs to
         */
        void onCellUpdate(SheetContext sheet, SheetCell v, RowQuery filter);
    }

    String getFormulaText();

    int getColumnIndex();

    void setFormula(String formula);

    double getNumericValue();

    /**
     * Binds this cell to a sheet and a row query.
     *
     * @param sheet  owning sheet
     * @param filter row query
     */
    void bindTo(SheetContext sheet, RowQuery filter);

    SheetCell clone();

    int getCachedFormulaResultType();

    void setColumnIndex(int newIndex);

    /**
     * Number of rows this cell spans.
     */
    int getRowSpan();

    /** Set the text content for this cell. */
    void setText(String text);

    void removeFormula();

    String getRawText();

    CellStyle2 getStyle();

    int getValueType();

    void setRowIndex(int newIndex);

    int getRowIndex();

    void setValueType(int newType);

    /**
     * Number of columns this cell spans.
     */
    int getColumnSpan();

    int getFontIndex();

    void setFontIndex(int fontIndex);

    void setValueAt(int row, String text);

    String getDisplayText();

    void setFormulaText(String text);

    void setCellType(int type);

    void setStyleIndex(int index);
}
