package a.f.sheet;

import java.util.ArrayList;

/**
 * Row block filled with already built rows of cells; every added row gets
 * the sheet's default row height and is stacked below the previous one.
 */
public class SheetTable extends RowBlock {

    /**
     * Create an empty block.
     */
    public SheetTable(SheetContext sheet) {
        // Starts with no rows; firstRowId is taken from the first added row.
        super(sheet, 0, null, null);
    }

    /**
     * Add a row to the bottom of this block.
     *
     * @param startRow row number of the new row (1-based)
     * @param cells    cells of the row, may be null
     */
    public void addRow(int startRow, ArrayList<SheetCell> cells) {
        // Only the first added row sets firstRowId; later rows leave it unchanged.
        if (this.firstRowId <= 0) {
            this.firstRowId = startRow;
        }
        float rowH = this.sheet.getDefaultRowHeight();
        // Rows stack without gaps: with a default height of 20, the third row spans 40 to 60.
        float top = this.bottomY;
        this.bottomY = top + rowH;
        CellContext r = new CellContext(
                this.sheet, startRow,
                top, this.bottomY, rowH,
                null, false, null, -1);
        r.setBlock(this);
        if (cells != null && !cells.isEmpty()) {
            for (SheetCell cell : cells) {
                r.addCell(cell);
            }
        }
        // Marked loaded at once because its cells are already complete.
        r.loaded = true;
        this.rows.add(r);
        // Maps the row number to its list position so lookups by id work even if numbering starts
        // above 1.
        this.rowIndexById.put(Integer.valueOf(startRow), this.rows.size() - 1);
        this.lastRowId = startRow;
    }
}
