package app.excel.sst;

import a.f.sheet.SheetContext;
import app.excel.EditContext.LoadContext;
import app.excel.sst.records.SheetRecord;
import app.office.excel.io.RecordInput;
import app.office.xls.model.area.SharedFormulaRange;
import app.office.xls.stream.RecordStream;
import app.xls.sheet.CellRecord;
import app.xls.sheet.XlsChart;

import java.util.Vector;

/**
 * One worksheet substream: its used range (DIMENSIONS) and its formula cells, which go into the
 * stream's cell cache under the sheet's index, and the charts that the workbook walk found in it
 * (or, for a chart sheet, its chart).
 */
public class Worksheet {
    public static final int DIMENSIONS = 0x200;
    public static final int FORMULA = 0x06;

    public final SheetContext context;
    public final int index;
    public final int bofOffset;
    public final Vector<SharedFormulaRange> sharedFormulas = new Vector<SharedFormulaRange>();
    /** The charts embedded in the sheet, or a chart sheet's own chart. */
    public final Vector<XlsChart> charts = new Vector<XlsChart>();
    public boolean chartSheet;
    /** The client anchors of the sheet's pictures, each with its blip index (XlsChart.clientAnchor). */
    public final Vector<int[]> pictures = new Vector<int[]>();

    public Worksheet(SheetContext context, int index, int bofOffset) {
        this.context = context;
        this.index = index;
        this.bofOffset = bofOffset;
    }

    public void load(LoadContext load, WorkbookStream stream) {
        SheetTable table = stream.getBiffContext();
        SheetRecord sheet = null;
        for (SheetRecord r : table.sheetRecords) {
            // There is no break: with duplicates the last match wins. No match leaves sheet null,
            // and DIMENSIONS is then skipped.
            if (r.extra == bofOffset) {
                sheet = r;
            }
        }
        Vector<CellRecord> cells = new Vector<CellRecord>();
        // Put in the cache before reading, so a sheet without formulas still has an empty list.
        stream.cellCache.put(index, cells);
        RecordStream bs = new RecordStream(stream.data, bofOffset, stream.length, table);
        // Passes the sheet's own BOF at bofOffset.
        bs.next();
        while (!bs.isEof()) {
            int type = bs.peekType();
            if (type == WorkbookGlobals.EOF) {
                break;
            } else if (type == FORMULA) {
                CellRecord cell = new CellRecord(table, sharedFormulas);
                // A cell whose parse fails is left out of the list.
                if (cell.parse(bs)) {
                    cells.add(cell);
                }
            } else if (type == DIMENSIONS && sheet != null) {
                RecordInput in = bs.next();
                // The 32-bit unsigned rows are cast to int.
                sheet.firstRow = (int) in.readUInt();
                int rowEnd = (int) in.readUInt();
                sheet.firstCol = in.readUShort();
                int colEnd = in.readUShort();
                // The row and column ends are one past the last used. Example: firstRow 2, rowEnd
                // 10 give lastRow 9 and rowCount 8. An empty sheet (end 0) gives last -1.
                sheet.lastRow = rowEnd - 1;
                sheet.lastCol = colEnd - 1;
                sheet.rowCount = rowEnd - sheet.firstRow;
                sheet.colCount = colEnd - sheet.firstCol;
            } else {
                bs.next();
            }
        }
    }
}
