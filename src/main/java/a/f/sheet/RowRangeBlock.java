/*
 * A sheet row whose cells come lazily from a shared TreeMap of cell records. Each call to
 * expandRows consumes the entries whose keys are above the last one consumed and no higher than
 * the limit it is given, and adds them as cells. Records that hold several cells are split into
 * one record per column, and those pieces are merged back into the map. The row becomes final once
 * the map's last key has been consumed, or at once if it has no map. updateRow and createEditRow
 * handle edits through the same cell records.
 */
package a.f.sheet;

import app.excel.sst.WorkbookStream;
import app.office.core.xls.records.BlankRecord;
import app.office.core.xls.records.MultiBlankRecord;
import app.office.core.xls.records.MultiRkRecord;
import app.office.core.xls.records.RkRecord;
import app.office.core.xls.rows.CellRecord;
import app.office.core.xls.values.CellPosition;
import app.document.util.DocException;
import app.sheet.cell.RowQuery;

import java.util.Map;
import java.util.TreeMap;

public class RowRangeBlock extends SheetRow {
    /**
     * Stays null for rows with no records; expandRows then marks the row final on its first call.
     */
    TreeMap<Integer, CellRecord> rowMap = null;

    RowRangeBlock(SheetContext mSheet, int mIdx, float blockTop, float blockBottom, float defRowHeight, String styleIndex, boolean isHidden, String cells) {
        super(mSheet, mIdx, blockTop, blockBottom, defRowHeight, styleIndex, isHidden, cells, -1);
    }

    /**
     * The last map key consumed. It starts at -1 so that a key of 0 is taken on the first call.
     */
    int lastRow = -1;
    public void setRowMap(TreeMap<Integer, CellRecord> rowMap) {
        this.rowMap = rowMap;
    }

    @Override
    public boolean expandRows(int mRowIdx, int latestRow) throws DocException {
        if(isFinal)
            return true;
        if(rowMap == null) {
            isFinal = true;
            return true;
        }
        // Locks the map for the whole walk, because it is shared with whoever supplied it and is
        // also written to at the end of this block.
        synchronized (rowMap) {
            // Split pieces are gathered here and not put into rowMap straight away, because
            // changing a TreeMap while iterating its entrySet would fail.
            TreeMap<Integer, CellRecord> v_rows = null;
            for(Map.Entry<Integer, CellRecord> entry: rowMap.entrySet()){
                // The entry equal to lastRow was handled in the previous call and is skipped.
                if (entry.getKey() <= lastRow)
                    continue;
                // The map iterates keys in ascending order, so the first key past latestRow ends
                // the walk.
                if (entry.getKey() > latestRow)
                    break;
                lastRow = entry.getKey();

                if (entry.getValue().getType() == 190){
                    // split a multi-blank record into one blank cell per column
                    CellRecord row = entry.getValue();
                    MultiBlankRecord cInfo = (MultiBlankRecord)row.record;
                    for(int c = cInfo.firstColumn; c <= cInfo.lastColumn; c++){
                        CellRecord row2 = new CellRecord(row.owner, cInfo.context);
                        row2.setType(513);
                        row2.rowIndex = row.rowIndex;
                        row2.columnIndex = c;
                        BlankRecord blank = new BlankRecord(cInfo.context);
                        // Each column takes its style from styles by its offset from firstColumn,
                        // and falls back to defaultStyle when the list is shorter. With
                        // firstColumn 3, lastColumn 6 and two styles, columns 3 and 4 use the list
                        // and columns 5 and 6 use the default.
                        int style = cInfo.defaultStyle;
                        if(c - cInfo.firstColumn < cInfo.styles.size())
                            style = cInfo.styles.get(c-cInfo.firstColumn);
                        blank.position = new CellPosition(row.rowIndex, c, style);
                        row2.record = blank;
                        if(v_rows == null){
                            v_rows = new TreeMap<Integer, CellRecord>();
                        }
                        v_rows.put(row2.columnIndex, row2);
                        addCell(row2);
                    }
                }
                else if (entry.getValue().getType() == 189){
                    // split a multi-RK record into one RK cell per value
                    MultiRkRecord rkRow = (MultiRkRecord)entry.getValue().record;
                    // positions and values are paired by list position, and positions decides how
                    // many cells are made.
                    int count = rkRow.positions.size();
                    for(int idx = 0; idx < count; idx++){
                        RkRecord rkCell = new RkRecord(rkRow.context);
                        rkCell.position = rkRow.positions.get(idx);
                        rkCell.value = rkRow.values.get(idx);
                        CellRecord row = new CellRecord(entry.getValue().owner, rkCell.context);
                        row.setType(638);
                        row.rowIndex = entry.getValue().rowIndex;
                        row.columnIndex = rkCell.position.column;
                        row.record = rkCell;
                        if(v_rows == null)
                            v_rows = new TreeMap<Integer, CellRecord>();
                        v_rows.put(row.columnIndex, row);
                        addCell(row);
                    }
                }
                else {
                    if(entry.getValue().getType() == 6)
                        context.recordUsage("HFRP001");
                    addCell(entry.getValue());
                }
                // The row is final once the key just consumed equals the map's last key, so later
                // calls return at once.
                if(lastRow == rowMap.lastKey()){
                    isFinal = true;
                }
            }
            // putAll replaces any existing entry that has the same key as a piece.
            if(v_rows != null && !v_rows.isEmpty())
                rowMap.putAll(v_rows);
        }

        return true;
    }

    @Override
    public boolean updateRow(int row, SheetCell cell) {
        // A null cell clears the text for that key and removes its entry. Otherwise the existing
        // entry under the key must be a CellRecord, and it is overwritten in place from the given
        // cell.
        if(cell == null){
            setCellText(null, row);
            cells.remove(row);
        }else {
            setCellText(cell.getFormulaText(), row);
            ((CellRecord)cells.get(row)).copyFrom((CellRecord)cell);
        }
        return true;
    }

    @Override
    SheetCell createEditRow(RowQuery query) {
        WorkbookStream stream = (WorkbookStream) context.getDocument();
        BlankRecord cr = new BlankRecord(stream.biffContext);
        // The query's row and column are 1-based, so row 5, column 3 becomes position (4, 2), with
        // a style of -1.
        cr.position = new CellPosition(query.row-1, query.columnNumber-1, -1);
        CellRecord resRow = new CellRecord(null, stream.biffContext);
        resRow.setType(513);
        resRow.record = cr;
        resRow.apply(context, query);
        return resRow;
    }
}
