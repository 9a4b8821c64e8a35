package a.f.sheet;

import android.os.Bundle;

import app.chart.series.ChartModel;
import app.document.sheet.DrawingProvider.AnchorType;
import app.document.util.DocException;
import app.excel.sst.WorkbookStream;
import app.excel.sst.Worksheet;
import app.xls.sheet.XlsChart;
import app.office.core.xls.rows.RowSource;
import app.sheet.core.event.ParseEvent;

import java.io.ByteArrayInputStream;

/**
 * A worksheet of an .xls workbook: its rows come from the sheet's records in the workbook stream
 * (RowSource) into a SheetBlockList that RowProvider2 serves to the view. Its charts (a chart
 * sheet's own chart) are written as chart parts and parsed as an .xlsx sheet's are, then drawn over
 * the grid at their client anchors (a chart sheet's at A1, at its CHART record's size).
 */
public class XlsSheetAdapter extends SheetAdapter {
    private final int bofOffset;

    public XlsSheetAdapter(SheetContext context, int sheetIndex, String sheetName, int bofOffset) {
        super(context, sheetIndex, sheetName, null);
        this.bofOffset = bofOffset;
    }

    @Override
    protected SheetRowProvider createRowProvider(SheetContext context) {
        return new RowProvider2(context, this);
    }

    @Override
    public void onParse(ParseEvent eventType, Bundle params) throws DocException {
        if (eventType != ParseEvent.SHEET_DATA) {
            return;
        }
        lock.lock();
        try {
            prepareParse();
            RowProvider2 rows = (RowProvider2) rowBlocks;
            SheetBlockList store = new SheetBlockList(sheetContext, rows) {
                @Override
                public void addMerge(int firstRow, int lastRow, int firstCol, int lastCol) {
                    merges.addRange(firstRow + 1, firstCol + 1, lastRow + 1, lastCol + 1);
                }
            };
            WorkbookStream stream = (WorkbookStream) sheetContext.getDocument();
            Worksheet sheet = null;
            for (Worksheet w : stream.worksheets) {
                sheet = w.bofOffset == bofOffset ? w : sheet;
            }
            if (sheet == null || !sheet.chartSheet) {
                RowSource.read(stream, bofOffset, store, store);
            }
            rows.setStore(store);
            recalculate(true);
            for (XlsChart chart : sheet != null ? sheet.charts : new java.util.Vector<XlsChart>()) {
                addChart(stream, chart);
            }
            state = AdapterState.SheetState.READY;
        } finally {
            lock.unlock();
        }
        sheetContext.onSheetLoaded(this);
    }

    /** The chart as a DrawingObject over the grid; its anchor's offsets inside the cells are not kept. */
    private void addChart(WorkbookStream stream, XlsChart chart) {
        ChartModel model;
        try {
            chart.readCells(stream);
            model = DrawingReader.chart(new ByteArrayInputStream(chart.toPart()));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (model == null) {
            return;
        }
        DrawingObject drawing = new DrawingObject(sheetContext);
        drawing.shapeNode = model;
        drawing.setVisible(true);
        int[] a = chart.anchor;
        if (a != null) {
            // crossed axes, as DrawingReader stores them: the anchor's rows go to the "col" fields
            drawing.anchorType = AnchorType.TWO_CELL_ANCHOR;
            drawing.fromRow = a[0];
            drawing.fromCol = a[2];
            drawing.toRow = a[4];
            drawing.toCol = a[6];
        } else {
            drawing.anchorType = AnchorType.ONE_CELL_ANCHOR;
            drawing.fromRow = 0;
            drawing.fromCol = 0;
            drawing.widthEmu = chart.width * 12700f;
            drawing.heightEmu = chart.height * 12700f;
        }
        drawings.add(drawing);
        drawing.onSheet(this);
        drawing.loadDrawable();
    }
}
