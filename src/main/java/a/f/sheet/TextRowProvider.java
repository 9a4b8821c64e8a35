/*
 * Serves rows of a text-based sheet from a SheetTable and fills the gaps with default-height rows.
 * setRows appends parsed rows to the table and copies its last row id and bottom y into rowCount,
 * lastRow and rowsHeight, which the fallback arithmetic relies on. Lookups by y position go to the
 * table first and compute a row id or position from the default row height when the table has
 * nothing. The range methods walk row ids between two y positions, each with its own rules for
 * missing and hidden rows.
 */
package a.f.sheet;

import android.os.Bundle;

import app.document.util.DocException;
import app.sheet.cell.RecordCellSink;
import app.sheet.cell.RowQuery;

import java.util.ArrayList;

public class TextRowProvider implements RowProvider, RecordCellSink {
    private static final String TAG = "TextRowPrvd";
    SheetTable rowTable = null;
    private ArrayList<RowBlock> rows = new ArrayList<RowBlock>();
    SheetContext sheet = null;
    int rowCount = 0;
    int lastRow = 0;
    float rowsHeight = 0;
    int currentRow = 0;

    public TextRowProvider(SheetContext sheet) {
        super();
        this.sheet = sheet;
        rowTable = new SheetTable(sheet);
        rowTable.markBottom();

    }

    /**
     * Ids up to rowCount are placed as if every row had the default height; ids past rowCount
     * continue below rowsHeight. With height 20, rowCount 10 and rowsHeight 250, row 12 gets y =
     * (12-10-1)*20+250 = 270 and bottom 290, while row 3 gets y = 40. Ids of zero or less give a
     * zero-size row at 0.
     */
    private RowItem createBlankRow(int rowId) {
        if (rowId <= 0) {
            return new CellContext(sheet, rowId, 0, 0, 0, null, false, null, -1);
        }
        float rowHeight = sheet.getDefaultRowHeight();
        
        float y = 0;
        
        if (rowId > rowCount) {
            y = (rowId - rowCount - 1) * rowHeight + rowsHeight;
        } else {
            y = rowHeight * (rowId-1);
        }
        
        return new CellContext(sheet, rowId, y, y + rowHeight, rowHeight, null, false, null, -1);
    }

    /**
     * Missing ids are skipped; hidden rows are skipped only when removeHiddenRows is set.
     */
    ArrayList<RowItem> getRowsInRange(float top, float bottom, boolean removeHiddenRows) {
        int rid = rowTable.getRowByYAxis(top);
        int bottomRow = rowTable.getRowByYAxis(bottom);
        ArrayList<RowItem> rowsInRange = new ArrayList<RowItem>();
        for (int i = rid; i <= bottomRow; i++) {
            CellContext row = rowTable.getRowById(i);
            // Ids with no stored row are skipped.
            if(row == null || (removeHiddenRows && row.hidden))
                continue;
            rowsInRange.add(row);
        }
        return rowsInRange;
    }

    @Override
    public Bundle getRowBundle(int i) throws DocException {

        return rowTable != null ? rowTable.getRowBounds(i) : null;
    }

    /**
     * Inverse of the blank-row placement: with height 20, rowCount 10 and rowsHeight 250, y = 260
     * gives 10 + ceil(10/20) = 11, and y = 45 gives ceil(45/20) = 3.
     */
    private int rowIndexForHeight(float y) {

        int rowId = 0;
        if (y > rowsHeight) {
            rowId = (int) (rowCount + Math.ceil((y - rowsHeight) / sheet.getDefaultRowHeight() ));
        } else {
            rowId = (int) Math.ceil(y / sheet.getDefaultRowHeight() );
        }
        return rowId;
    }

    @Override
    public RowItem getRow(int id) throws DocException {
        if (rowTable != null) {
            CellContext row = rowTable.getRowById(id);
            if (row != null) {
                return row;
            }
        }

        return createBlankRow(id);
    }

    @Override
    public void searchRows(TextSearchRecorder.SearchState searchState, CellFormatter cellFormatter) {
        // The search is marked finished only once the table holds all rows, so earlier calls leave
        // it pending.
        rowTable.collectMatches(searchState, cellFormatter);
        if(rowTable.hasAllRows(searchState))
            searchState.markFinished();
    }

    public int getRowIndexAt(float y) throws DocException {
        if (rowTable != null) {
            int idx = rowTable.getRowByYAxis(y);
            // A result of -1 means the table has no row at y, so the estimate from the default
            // height is used.
            if (-1 != idx) {
                return idx;
            }
        }

        return rowIndexForHeight(y);
    }

    public void setRows(int curRow, ArrayList<SheetCell> rowDatas) {
        rowTable.addRow(curRow, rowDatas);
        this.currentRow = curRow;
        rowCount = rowTable.lastRowId;
        // rowCount and lastRow both follow the table's last id, and rowsHeight follows its bottom
        // edge.
        rowsHeight = rowTable.bottomY;
        lastRow = rowCount;
    }

    @Override
    public boolean visitRows(RowQuery visitor) throws DocException {
        try {
            CellContext row = rowTable.getRowById(visitor.row);
            visitor.setResult(row);
            return visitor.isComplete();
        } catch (Exception e) {
            // Any failure is logged and reported as false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike getRowsInRange, this walks up to lastRow, always skips hidden rows, stops at the
     * first missing row, and stops after the first row whose bottom reaches end.
     */
    public ArrayList<RowItem> getRowsInRangeWithEnd(float top, float end) throws DocException {
        int rid = rowTable.getRowByYAxis(top);
        ArrayList<RowItem> rowsInRange = new ArrayList<RowItem>();
        for (int i = rid; i <= lastRow; i++) {
            CellContext rowItem = rowTable.getRowByRowId(i);
            if (rowItem == null) {
                break;
            }
            if(rowItem.hidden)
                continue;
            rowsInRange.add(rowItem);
            if (Float.compare(rowItem.bottom, end) >= 0) {
                break;
            }

        }

        return rowsInRange;
    }

    public void visitAll(RowVisitor visitor) throws DocException {
        rowTable.forEachRow(0, visitor);
    }

    /**
     * Missing rows are still visited, with a position computed as in createBlankRow and the
     * default height; the method always returns true.
     */
    public boolean visitRange(float top, float end, boolean removeHiddenRows, RowVisitor flushCursor ) throws DocException {
        int rid = rowTable.getRowByYAxis(top);
        int bottomRow = rowTable.getRowByYAxis(end);
        float rowHeight = sheet.getDefaultRowHeight();
        for (int i = rid; i <= bottomRow; i++) {
            RowItem row = rowTable.getRowByRowId(i);
            if (row == null) {
                float y = 0;

                if (i > rowCount) {
                    y = (i - rowCount - 1) * rowHeight + rowsHeight;
                } else {
                    y = rowHeight * (i-1);

                }
                flushCursor.visit(i, y, rowHeight);
                continue;
            }

            if(removeHiddenRows && row.isHidden())
                continue;
            flushCursor.visit(i, row.getTop(), row.getHeight());
        }
        return true;

    }
}
