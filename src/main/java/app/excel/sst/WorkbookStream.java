/*
 * Walks an in-memory BIFF workbook stream record by record. It branches on BOF substream types to
 * build the workbook globals, worksheets and charts, and it remembers drawing anchors for pictures
 * and embedded charts. Sheet entries are kept in biffContext. Each Worksheet is created during the
 * scan and loaded only after the whole stream has been walked. getSheet turns a stored sheet
 * record into a SheetInfo.
 */
package app.excel.sst;

import app.excel.EditContext.LoadContext;
import app.document.log.Log2;
import app.excel.sst.records.SheetRecord;
import app.office.io.BiffInput;
import app.office.io.ByteUtils2;
import app.office.model.Record;
import app.office.model.sheet.SheetInfo;
import app.xls.sheet.CellRecord;
import app.xls.sheet.XlsChart;
import app.office.excel.io.RecordInput;
import app.office.xls.stream.RecordStream;
import a.f.sheet.SheetContext;
import app.document.util.DocException;

import java.util.HashMap;
import java.util.Vector;

public class WorkbookStream extends Record {
    /**
     * These are substream type values read from a BOF record body. BOF_WORKSHEET_ALT has the same
     * value as BOF_WORKSHEET, and BOF_WORKBOOK has the same value as BOF_WORKBOOK_GLOBALS.
     */
    public static final short BOF_WORKBOOK_GLOBALS = 5;
    public static final short BOF_WORKSHEET = 16;
    public static final short BOF_CHART = 32;
    public static final short BOF_MACRO = 64;
    public static final short BOF_WORKSHEET_ALT = 16;
    public static final short BOF_WORKBOOK = 5;
    public static final short CODE_PAGE_1250 = 1250;

    public WorkbookGlobals globals;
    public SheetTable biffContext;
    /**
     * Sheets are stored in the order their BOF records appear, including chart sheets that are
     * added during the scan.
     */
    public Vector<Worksheet> worksheets;
    public Vector<NameRecord> names;
    public HashMap<Integer, Vector<CellRecord>> cellCache;

    public WorkbookStream() {
        biffContext = new SheetTable(CODE_PAGE_1250);

        worksheets = new Vector<Worksheet>();
        names = new Vector<NameRecord>();
        cellCache = new HashMap<Integer, Vector<CellRecord>>();
    }

    public boolean readRecords(SheetContext context, BiffInput reader, LoadContext otherRecords) throws DocException {
        biffContext.attach(context);

        data = reader.data();
        length = reader.length();

        // Sets up the inherited buffer state before scanning: one flag per byte, and position -1.
        flags = new boolean[length];
        position = -1;

        System.out.println("loadContent BUFSIZE: " + length);
        int i = 0;
        int index;
        index = -1;
        // Holds the anchor from the latest drawing record. An embedded chart that follows takes
        // this anchor.
        int[] anchor = null;
        while (i < length) {
            int offset = 0;

            short type;
            int rec_len;
            try {
                type = ByteUtils2.readShort(data, i);
                // Every record begins with a 4-byte header: a 2-byte type, then a 2-byte length.
                // The length is masked to read it as unsigned, 0 to 65535.
                rec_len = ByteUtils2.readShort(data, i + 2) & 0xFFFF;
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
                break;
            }
            // 2057 = BOF record, 10 = EOF record
            if (type == 2057) {

                short bof_st;
                try {
                    // The record body starts at i+4. Its second 16-bit value, at i+6, is the
                    // substream type that the switch below uses.
                    bof_st = ByteUtils2.readShort(data, i + 4 + 2);
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                    break;
                }
                switch (bof_st) {
                    case BOF_WORKBOOK: {
                        System.out.println("BOF_ST_WORKBOOK offset: " + i);

                        globals = new WorkbookGlobals();
                        // The globals loader returns the position to resume from. A non-zero value
                        // replaces the normal header-plus-length step below.
                        offset = globals.load(this.context, this, otherRecords, i);
                    }
                    break;
                    case BOF_WORKSHEET: {
                        // index goes up for worksheet, chart and macro substreams alike, so each
                        // sheet's index matches its position among all substreams.
                        index++;
                        Log2.log("WorkBookStreamObj", "BOF_ST_WORKSHEET offset: " + i);
                        Log2.log("WorkBookStreamObj", "SHEET_INFO_DEBUG, BOF_ST_WORKSHEET index:" + index);

                        // A sheet entry is added only when none is registered at this stream
                        // offset.
                        if (biffContext.findByOffset(i) == null) {
                            SheetTable.SheetEntry entry = new SheetTable.SheetEntry();
                            biffContext.add(entry);
                        }
                        Worksheet sheet = new Worksheet(context, index, i);
                        worksheets.add(sheet);

                    }
                    break;
                    case BOF_CHART: {
                        index++;
                        Log2.log("WorkBookStreamObj", "SHEET_INFO_DEBUG BOF_ST_CHART index:" + index);
                        // A chart sheet has its BOUNDSHEET; an embedded chart follows its sheet's drawing and OBJ records.
                        boolean chartSheet = biffContext.findByOffset(i) != null || worksheets.isEmpty();
                        XlsChart chart = new XlsChart();
                        chart.anchor = chartSheet ? null : anchor;
                        // The chart is parsed from its own BOF onward. A chart that fails to parse
                        // adds no sheet and no chart.
                        if (chart.parse(new RecordStream(data, i, length, biffContext))) {
                            if (chartSheet) {
                                worksheets.add(new Worksheet(context, index, i));
                                worksheets.lastElement().chartSheet = true;
                            }
                            // For an embedded chart, worksheets is non-empty, so the chart is
                            // attached to the most recent sheet. For a chart sheet, it goes to the
                            // sheet that was just added.
                            worksheets.lastElement().charts.add(chart);
                        }

                    }
                    break;
                    case BOF_MACRO: {
                        index++;
                        Log2.log("WorkBookStreamObj", "SHEET_INFO_DEBUG BOF_ST_MACRO index:" + index);
                    }

                    break;
                    default:
                        break;
                }


            } else if (type == XlsChart.MSODRAWING) {
                anchor = XlsChart.clientAnchor(new RecordInput(data, i + 4, rec_len, type, biffContext));
                // The anchor is stored as a picture only when its ninth element is positive and a
                // sheet already exists to hold it.
                if (anchor != null && anchor[8] > 0 && !worksheets.isEmpty()) {
                    worksheets.lastElement().pictures.add(anchor);
                }
            } else if (type == 10) {
                System.out.println("loadContent EOF");
            }
            long next;
            // The next record starts after the 4-byte header and the body. For example, a record
            // at 100 with rec_len 20 leads to 124. The sum is computed as a long so that it cannot
            // overflow.
            if (offset == 0)
                next = (long) i + rec_len + 4;
            else
                next = offset;
            // Stopping when there is no forward progress or when the position runs past the buffer
            // ensures the loop ends, even on bad lengths.
            if (next <= i || next > length)
                break;
            i = (int) next;

        }

        // Sheets are loaded only after the scan, so every chart and picture anchor has already
        // been attached to them.
        for (Worksheet sheet : worksheets) {

            sheet.load(null, this);
        }
        // This is the only return. Failures inside the scan end it early but still return true.
        return true;
    }

    @Override
    public SheetInfo getSheet(int index) {
        // Returns null for an out-of-range index or for a null entry in the sheet record list.
        if (index >= 0 && index < biffContext.sheetRecords.size()) {
            SheetRecord sheetRecord = biffContext.sheetRecords.get(index);
            if (sheetRecord != null) {
                SheetInfo info = new SheetInfo();
                info.name = sheetRecord.name;
                info.firstRow = sheetRecord.firstRow;
                info.firstCol = sheetRecord.firstCol;
                info.lastRow = sheetRecord.lastRow;
                info.lastCol = sheetRecord.lastCol;
                info.rowCount = sheetRecord.rowCount;
                info.colCount = sheetRecord.colCount;
                info.visible = sheetRecord.visible;
                info.name = sheetRecord.title;
                info.flags = sheetRecord.flags;
                info.extra = sheetRecord.extra;
                // state and kind are narrowed to byte.
                info.state = (byte) sheetRecord.state;
                info.kind = (byte) sheetRecord.kind;
                info.nameString = sheetRecord.nameString.toUnicodeString();
                return info;
            }
        }

        return null;
    }

    public SheetTable getBiffContext() {
        return biffContext;
    }
}
