package a.f.sheet;

import android.os.Bundle;

import app.chart.series.ChartModel;
import app.document.ooxml.drawing.PictureNode;
import app.document.sheet.model.ColumnInfo;
import app.document.sheet.DrawingProvider.AnchorType;
import app.document.util.DocException;
import app.excel.sst.WorkbookStream;
import app.excel.sst.Worksheet;
import app.xls.sheet.XlsChart;
import app.office.core.xls.rows.RowSource;
import app.sheet.core.event.ParseEvent;

import biff.style.ImageBlip;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A worksheet of an .xls workbook: its rows come from the sheet's records in the workbook stream
 * (RowSource) into a SheetBlockList that XlsRowProvider serves to the view, its column widths from
 * its COLINFO records. Its charts (a chart sheet's own chart) are written as chart parts and
 * parsed as an .xlsx sheet's are, then drawn over
 * the grid at their client anchors (a chart sheet's at A1, at its CHART record's size); so are its
 * pictures, from the workbook's blip store.
 */
public class XlsSheetAdapter extends SheetAdapter {
    private final int bofOffset;

    public XlsSheetAdapter(SheetContext context, int sheetIndex, String sheetName, int bofOffset) {
        super(context, sheetIndex, sheetName, null);
        this.bofOffset = bofOffset;
    }

    @Override
    protected SheetRowProvider createRowProvider(SheetContext context) {
        return new XlsRowProvider(context, this);
    }

    @Override
    public void onParse(ParseEvent eventType, Bundle params) throws DocException {
        if (eventType != ParseEvent.SHEET_DATA) {
            return;
        }
        // The lock covers the whole parse, but onSheetLoaded is called after it is released.
        lock.lock();
        try {
            prepareParse();
            XlsRowProvider rows = (XlsRowProvider) rowBlocks;
            final ArrayList<ColumnInfo> cols = new ArrayList<ColumnInfo>();
            SheetBlockList store = new SheetBlockList(sheetContext, rows) {
                @Override
                public void addMerge(int firstRow, int lastRow, int firstCol, int lastCol) {
                    // BIFF indices are zero-based, while the merge tracker takes one-based rows
                    // and columns.
                    merges.addRange(firstRow + 1, firstCol + 1, lastRow + 1, lastCol + 1);
                }

                @Override
                public void addColumns(int firstCol, int lastCol, int width, boolean hidden) {
                    // columns between the COLINFO ranges keep the default width, as parseCols fills the gaps of <cols>
                    int next = cols.isEmpty() ? 1 : cols.get(cols.size() - 1).max + 1;
                    if (firstCol + 1 > next) {
                        // The gap runs from the column after the last range up to the column just
                        // before this one. With a last max of 3 and firstCol 5, it covers columns
                        // 4 to 5.
                        cols.add(new ColumnInfo(next, firstCol, null, "false", "false", null));
                    }
                    // COLINFO widths are in 1/256 of a character, so 2560 becomes "10.0".
                    cols.add(new ColumnInfo(firstCol + 1, lastCol + 1, String.valueOf(width / 256f), String.valueOf(hidden), null, null));
                }
            };
            WorkbookStream stream = (WorkbookStream) sheetContext.getDocument();
            Worksheet sheet = null;
            for (Worksheet w : stream.worksheets) {
                // If several worksheets share this offset, the last one wins.
                sheet = w.bofOffset == bofOffset ? w : sheet;
            }
            // A chart sheet has no cell records to read. When no worksheet matches, the rows are
            // still read.
            if (sheet == null || !sheet.chartSheet) {
                RowSource.read(stream, bofOffset, store, store);
            }
            onCols(cols);
            rows.setStore(store);
            // recalculate runs after setStore, so it sees the new store's extents.
            recalculate(true);
            for (XlsChart chart : sheet != null ? sheet.charts : new java.util.Vector<XlsChart>()) {
                addChart(stream, chart);
            }
            for (int[] anchor : sheet != null ? sheet.pictures : new java.util.Vector<int[]>()) {
                addPicture(stream, anchor);
            }
            // READY is reached only when nothing above throws; chart and picture failures are
            // caught in their own methods.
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
            // Fonts and formats must be set before toPart writes the chart part.
            chart.fonts = stream.globals != null ? stream.globals.styles.fonts : null;
            chart.formats = stream.globals != null ? stream.globals.formats : null;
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
        if (a == null) {
            drawing.anchorType = AnchorType.ONE_CELL_ANCHOR;
            drawing.fromRow = 0;
            drawing.fromCol = 0;
            // This uses 12700 EMU per point, so a width of 400 gives 5,080,000 EMU.
            drawing.widthEmu = chart.width * 12700f;
            drawing.heightEmu = chart.height * 12700f;
        }
        add(drawing, a);
    }

    /**
     * A picture of the blip store (its 1-based index in the anchor's ninth entry) written to a
     * temporary file, as a PictureNode at its anchor's cells. A DIB gets a bitmap file header;
     * metafiles (EMF, WMF, PICT) are written but BitmapFactory draws none of them.
     */
    private void addPicture(WorkbookStream stream, int[] anchor) {
        java.util.Vector<ImageBlip> blips = stream.globals != null ? stream.globals.blips : new java.util.Vector<ImageBlip>();
        // The index is one-based: 1 picks blips.get(0).
        ImageBlip blip = anchor[8] <= blips.size() ? blips.get(anchor[8] - 1) : null;
        if (blip == null || blip.data == null || blip.extension == null) {
            return;
        }
        boolean dib = blip.extension.equals("dib_data");
        try {
            // For anything other than a DIB, the blip's extension is used as the file suffix as it
            // stands.
            File file = File.createTempFile("sheet-image", dib ? ".bmp" : blip.extension);
            file.deleteOnExit();
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
                if (dib && blip.data.length >= 40) {
                    // BITMAPFILEHEADER: "BM", the file size and the pixels' offset past the info header and colour table
                    int bits = blip.data[14] & 0xFF;
                    int used = (blip.data[32] & 0xFF) | (blip.data[33] & 0xFF) << 8;
                    int colours = used > 0 ? used : bits <= 8 ? 1 << bits : 0;
                    int offset = 14 + ((blip.data[0] & 0xFF) | (blip.data[1] & 0xFF) << 8) + 4 * colours;
                    out.writeBytes("BM");
                    // DataOutputStream writes big-endian, so reverseBytes gives the little-endian
                    // fields. The file size adds the 14-byte file header to the data.
                    out.writeInt(Integer.reverseBytes(14 + blip.data.length));
                    // These are the two reserved 16-bit fields, both zero.
                    out.writeInt(0);
                    out.writeInt(Integer.reverseBytes(offset));
                }
                // The blip data is held as chars, and only each char's low byte is written.
                for (char c : blip.data) {
                    out.write((byte) c);
                }
            }
            PictureNode node = new PictureNode();
            node.putAttribute("file", file.getPath());
            DrawingObject drawing = new DrawingObject(sheetContext);
            drawing.shapeNode = node;
            add(drawing, anchor);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Lays the drawing out over the grid at its client anchor's cells (none: as it stands). */
    private void add(DrawingObject drawing, int[] a) {
        if (a != null) {
            // crossed axes, as DrawingReader stores them: the anchor's rows go to the "col" fields
            drawing.anchorType = AnchorType.TWO_CELL_ANCHOR;
            drawing.fromRow = a[0];
            drawing.fromCol = a[2];
            drawing.toRow = a[4];
            drawing.toCol = a[6];
        }
        drawings.add(drawing);
        drawing.onSheet(this);
        drawing.loadDrawable();
    }
}
