package app.office.sheet.formula;

import org.apache.poi.hssf.usermodel.HSSFSheet;

/** One sheet of the workbook that the formula engine evaluates: the sheet reader's cells as POI cells. */
public class FormulaSheet {
    /**
     * The sheet as passed in; null is not refused.
     */
    public final HSSFSheet sheet;

    public FormulaSheet(HSSFSheet sheet) {
        this.sheet = sheet;
    }
}
