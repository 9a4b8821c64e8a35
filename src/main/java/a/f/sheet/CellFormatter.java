package a.f.sheet;

/**
 * Turns a cell into the text that the sheet shows for it.
 */
public interface CellFormatter {

    boolean isColumnHidden(int col);

    /** The sheet whose formats apply when none is given. */
    AdapterState getDefaultFormat();

    /** The shown text of a cell of the sheet, in the given column style (or the cell's own). */
    String format(AdapterState sheet, SheetCell cell, SheetData.SheetColumn style);
}
