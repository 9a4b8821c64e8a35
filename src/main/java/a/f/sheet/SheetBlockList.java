/*
 * A single row block for a sheet, built from row and cell records as a row source reports them.
 * addRow and onBlankRows append rows in order, stacking each row's height onto a running bottom
 * edge. addRow first fills any skipped numbers with default-height blank rows, so row numbers stay
 * contiguous. layoutRows reads cell records at the offsets listed in an index record. The other
 * public methods pass queries through to the base block.
 */
package a.f.sheet;

import app.document.log.Log2;
import app.document.util.DocException;
import app.office.io.RecordReader;
import app.excel.sst.SheetTable;
import app.excel.sst.WorkbookStream;
import app.office.core.xls.records.RowIndexRecord;
import app.office.core.xls.records.RowInfoRecord;
import app.office.core.xls.rows.CellRecord;
import app.office.core.xls.rows.RowSource;
import app.office.core.xls.values.OffsetEntry;

import java.util.HashMap;
import java.util.TreeMap;

public class SheetBlockList extends RowBlock implements RowSource.Listener {
    /**
     * Set by layoutRows to the index record's position minus its row offset.
     */
    long pendingHeight = 0;
    /**
     * Filled by layoutRows; a later record with the same row index replaces an earlier one.
     */
    HashMap<Integer, CellRecord> rowsByIndex = new HashMap<Integer, CellRecord>();
    RecordReader measurer = null;
    /**
     * The last 1-based row number added by addRow, used to detect gaps; onBlankRows does not
     * change it.
     */
    int lastRowIdx = 0;
    SheetTable styles;
    public SheetBlockList(SheetContext sheet, SheetRowProvider rowProvider ) {
        super(sheet,  0, rowProvider, null);
        WorkbookStream stream = (WorkbookStream)sheet.getDocument();
        measurer = new RecordReader(stream, 0);
        styles = stream.getBiffContext();
    }

    /**
     * Reading starts 20 past pendingHeight, and each offset adds to the running position. With
     * position 1000 and rowOffset 400, reading starts at 620, and offsets 10 then 30 seek to 630
     * and then 660. Only records that read successfully are stored.
     */
    public void layoutRows(RowIndexRecord outline) {
        pendingHeight = outline.position - outline.rowOffset;
        int broadHeight = (int)(pendingHeight+20);
        if(outline.cellOffsets != null && !outline.cellOffsets.isEmpty()) {
            // each offset is relative to the previous one; read the record found there
            for (OffsetEntry cols : outline.cellOffsets) {
                broadHeight += cols.getOffset();
                measurer.seek(broadHeight);
                CellRecord line = new CellRecord(null, measurer.getContext());
                if(line.read(measurer)) {
                    rowsByIndex.put(line.rowIndex, line);
                }
            }
        }
    }

    @Override
    public SheetRow createRowAfter(int currRow) {
        // Places a row past the last one as if every row in between had the default height. With
        // bottomY 300, lastRowId 15, a default height of 20 and currRow 17, the row spans 320 to
        // 340. The row is marked trailing and final, and is not added to the list.
        float rowTop = bottomY + (currRow-lastRowId)*sheet.getDefaultRowHeight();
        float rowBot = rowTop - sheet.getDefaultRowHeight();
        SheetRow row = new RowRangeBlock(sheet, currRow, rowBot, rowTop, sheet.getDefaultRowHeight(), null, false, null);
        row.setBlock(this);
        row.setTrailing(true);
        row.isFinal = true;
        return row;
    }

    /** The rows' extent once they are added: the last row and the height of all rows. */
    public int lastRowIndex = 0;
    public float totalHeight = 0;

    /** Makes the list the sheet's only (and bottom) block, with the extent of the rows added so far. */
    public void initialize() {
        markBottom();
        state = BlockState.PREPARSEDONE;
        lastRowIndex = lastRowId;
        totalHeight = bottomY;
    }

    public int getRowIndexAt(float y) {
        return getRowByYAxis(y);
    }

    /** The row, made up past the last one. */
    public CellContext getRowAt(int row) {
        return getRowById(row);
    }

    /** The row when the list holds it, or null. */
    public CellContext peekRow(int row) {
        return getRowByRowId(row);
    }

    /**
     * Registers the merge ranges as a listener on this block.
     */
    public void applyToBlocks(MergeRegions merges) {
        registerListener(merges);
    }

    public void searchRows(TextSearchRecorder.SearchState search, CellFormatter formatter) {
        collectMatches(search, formatter);
    }

    public boolean isSearchDone(TextSearchRecorder.SearchState search) {
        return hasAllRows(search);
    }

    public void visitRows(int from, RowVisitor visitor) throws DocException {
        forEachRow(from, visitor);
    }

    /**
     * Resets the row counters, the extent and the row lists, so rows can be added again from
     * scratch. It also allows the listener to be registered again.
     */
    public void initVtd(){
        firstRowId = 0;
        lastRowId  = 0;
        lastRowIdx = 0;
        topY   = 0;
        bottomY= 0;
        latestRowId = 0;
        rows.clear();
        rowIndexById.clear();
        listenerAdded = false;
    }
    @Override
    public void addRow(int row, RowInfoRecord rowInfo, TreeMap<Integer, CellRecord> rowMap) {
        // Incoming rows are 0-based and are stored 1-based. If lastRowIdx is 3 and row is 6, the
        // row becomes 7 and blank rows 4 to 6 are added first.
        int currentRow = row + 1;
        if ((currentRow > lastRowIdx +1))
            onBlankRows(lastRowIdx+1, currentRow-1);
        if (firstRowId <= 0)
            firstRowId = currentRow;
        float defHeight = sheet.getDefaultRowHeight();
        String styleIndex = "";
        boolean hidden = false;
        String spanStr = null;
        if (rowInfo != null) {
            hidden = rowInfo.hidden;
            if (rowInfo.height > 0 && rowInfo.height < 32768){
                // A height in the range 1 to 32767 is scaled as height/20*18/13.5, so 300 gives
                // 20. Any other height keeps the sheet default.
                defHeight = (float) ((rowInfo.height/20.0)*18.0/13.5);
            }
            if (rowInfo.hasStyle) {
                int styleIdx = styles.getCellXfIndex(rowInfo.styleIndex);
                // A negative index from the style table leaves the style as an empty string.
                if(styleIdx >= 0 )
                    styleIndex = String.valueOf(styleIdx);
            }
            if(rowInfo.lastColumn > 0 && rowInfo.lastColumn <= 256){
                // The int addition happens before the concatenation, so firstColumn 0 and
                // lastColumn 5 give "1:5". This is kept only when lastColumn is between 1 and 256.
                spanStr = rowInfo.firstColumn+1 + ":" + rowInfo.lastColumn;
            }
        }
        float rowTop = bottomY;
        // A hidden row starts and ends at the same y, so it takes up no height.
        if (!hidden)
            bottomY += defHeight;
        RowRangeBlock rowComp = new RowRangeBlock(sheet,  currentRow, rowTop, bottomY, defHeight, styleIndex, hidden, spanStr);
        rowComp.setBlock(this);
        // A row with no cell records gets no map, and the RowRangeBlock then becomes final the
        // first time it is expanded.
        if (rowMap != null && !rowMap.isEmpty()) {
            rowComp.setRowMap(rowMap);
        }

        rows.add(rowComp);
        // Maps the 1-based row number to its position in rows.
        rowIndexById.put(currentRow, rows.size() - 1);
        lastRowId = currentRow;
        lastRowIdx = currentRow;
    }

    @Override
    public void onBlankRows(int from, int to) {
        if (firstRowId <= 0)
            firstRowId = from;
        for(int row = from; row <= to; row++){
            if (rowIndexById.get(row) == null) {
                float rowTop = bottomY;
                bottomY += sheet.getDefaultRowHeight();
                Log2.debug("CFSheetRowBlock", "onExtendVirtualRow set mBlockBottom top:"+rowTop + " default row height:" + sheet.getDefaultRowHeight());
                SheetRow rowComp = new RowRangeBlock(sheet, row, rowTop, bottomY,sheet.getDefaultRowHeight(), null, false, null);
                rowComp.setBlock(this);
                rowComp.isFinal = true;
                rows.add(rowComp);
                rowIndexById.put(row, rows.size() - 1);
                lastRowId = row;
            }
        }
    }
}
