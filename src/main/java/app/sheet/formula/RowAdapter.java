package app.sheet.formula;

import a.f.sheet.CellContext;
import app.office.sheet.formula.FormulaSheet;

import org.apache.poi.hssf.usermodel.HSSFRow;

/** A row of the sheet reader within the formula engine's sheet. */
public class RowAdapter {
    final FormulaSheet sheet;
    final HSSFRow row;

    public RowAdapter(FormulaSheet sheet, CellContext row) {
        this.sheet = sheet;
        // Reader rows are 1-based and POI's 0-based. A missing POI row is created so the cell has
        // somewhere to go.
        HSSFRow found = sheet.sheet.getRow(row.rowId - 1);
        this.row = found != null ? found : sheet.sheet.createRow(row.rowId - 1);
    }
}
