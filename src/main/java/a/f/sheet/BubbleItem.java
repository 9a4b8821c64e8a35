/*
 * Holds one plain text cell in public fields and maps the SheetCell accessors onto them; the cell
 * type, value type and cached formula result type all share the single field x, and both spans are
 * fixed at one.
 */
package a.f.sheet;

import app.sheet.formula.CellStyle2;

/**
 * A plain text cell, as the HTML, XML and CSV tables hold them: y1 is the row, x2 the column,
 * x the cell type and x1 the style index.
 */
public class BubbleItem extends SheetCellBase {

    public int y1;
    public int x2;
    public int x;
    public int x1;
    public String text;
    /**
     * Package-private; setFormulaText and setFormula both write it and removeFormula nulls it, so
     * getFormulaText returns null for a cell without a formula.
     */
    String formula;

    @Override
    public String getFormulaText() {
        return formula;
    }

    @Override
    public void setFormulaText(String text) {
        formula = text;
    }

    @Override
    public void setFormula(String formula) {
        this.formula = formula;
    }

    @Override
    public void removeFormula() {
        formula = null;
    }

    @Override
    public int getColumnIndex() {
        return x2;
    }

    @Override
    public void setColumnIndex(int newIndex) {
        x2 = newIndex;
    }

    @Override
    public int getRowIndex() {
        return y1;
    }

    @Override
    public void setRowIndex(int newIndex) {
        y1 = newIndex;
    }

    @Override
    public double getNumericValue() {
        // Not stored: worked out from the current text on each call, so a setText shows in the
        // number at once.
        return numberOf(text);
    }

    @Override
    public int getCachedFormulaResultType() {
        // The cached result type and the value type are one field, so a cell reports its own type
        // as its formula result type.
        return x;
    }

    @Override
    public int getValueType() {
        return x;
    }

    @Override
    public void setValueType(int newType) {
        x = newType;
    }

    /**
     * setCellType and setValueType both write x, so either one changes what both getters return.
     */
    @Override
    public void setCellType(int type) {
        x = type;
    }

    @Override
    public int getRowSpan() {
        return 1;
    }

    @Override
    public int getColumnSpan() {
        return 1;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setValueAt(int row, String text) {
        // Moves the cell to another row and replaces its text; the column in x2 stays as it was.
        this.y1 = row;
        this.text = text;
    }

    @Override
    public String getRawText() {
        return text;
    }

    @Override
    public String getDisplayText() {
        return text;
    }

    @Override
    public CellStyle2 getStyle() {
        // Always null: the style index set into x1 is kept but not turned into a style here.
        return null;
    }

    @Override
    public void setStyleIndex(int index) {
        x1 = index;
    }
}
