package app.sheet.formula;

import a.f.sheet.SheetCell;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.ss.usermodel.CellType;

/**
 * A sheet reader's cell as the formula engine's cell, at its place in the engine's sheet, with
 * the cell's value or formula.
 */
public class CellAdapter extends HSSFCell {

    public CellAdapter(RowAdapter row, SheetCell cell) {
        // Reader columns are 1-based and POI's 0-based, so the column moves down by one. The row
        // number comes from the POI row.
        super(row.sheet.sheet.getWorkbook(), row.sheet.sheet, row.row.getRowNum(), (short) (cell.getColumnIndex() - 1));
        WorkbookAdapter.copyCell(cell, this);
    }

    /** A formula's numeric result reads as text too. */
    @Override
    public String getStringCellValue() {
        // POI's getStringCellValue throws on a formula with a numeric cached result, so such a
        // result is turned into text here.
        if (getCellTypeEnum() == CellType.FORMULA && getCachedFormulaResultTypeEnum() == CellType.NUMERIC) {
            return CellEvaluator.toText(getNumericCellValue());
        }
        return super.getStringCellValue();
    }
}
