/*
 * Drives each static WorksheetParser step against one small worksheet parsed with VTD-XML, and
 * checks what the steps report through a recording listener. The sheet holds a dimension, one
 * view, a format, unsorted column ranges with a gap, three hyperlink kinds, merges and three rows
 * with row 3 missing. Other tests cover a row with no number, merge lookup through
 * TextMessageHandler, a bad attribute and a released SheetContext. The rows' reported fragments
 * are byte offsets into the UTF-8 form of SHEET, so the XML string and the parsed bytes must stay
 * the same.
 */
package a.f.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import app.document.sheet.model.ColumnInfo;
import app.document.sheet.model.HyperlinkInfo;
import app.document.sheet.model.RowInfo;
import app.document.util.DocError;
import app.document.util.DocException;
import app.ooxml.names.Relationship;
import app.sheet.model.NamedElementAccessor;

import com.ximpleware.AutoPilot;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorksheetParserTest {

    /**
     * Row 1's cell markup, kept separate so the fragment reported for row 1 can be compared with
     * it byte for byte.
     */
    static final String ROW1 = "<c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\" t=\"inlineStr\"><is><t>inline</t></is></c>"
            + "<c r=\"C1\"><v>3.5</v></c>";

    static final String SHEET = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
            + "<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\""
            + " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">"
            + "<dimension ref=\"A1:E4\"/>"
            + "<sheetViews><sheetView tabSelected=\"1\" zoomScale=\"125\" showGridLines=\"0\" workbookViewId=\"0\">"
            + "<selection activeCell=\"B2\" sqref=\"B2\"/></sheetView></sheetViews>"
            + "<sheetFormatPr defaultRowHeight=\"15\" defaultColWidth=\"10\"/>"
            + "<cols><col min=\"4\" max=\"5\" width=\"20\" customWidth=\"1\"/><col min=\"1\" max=\"1\" width=\"12.5\" customWidth=\"1\"/>"
            + "<col min=\"2\" max=\"2\" width=\"8\" hidden=\"1\"/></cols>"
            + "<sheetData>"
            + "<row r=\"1\" spans=\"1:3\" s=\"2\" customFormat=\"1\">" + ROW1 + "</row>"
            + "<row r=\"2\" ht=\"30\" customHeight=\"1\"><c r=\"A2\"><v>42</v></c></row>"
            + "<row r=\"4\" hidden=\"1\"><c r=\"A4\" t=\"s\"><v>1</v></c></row>"
            + "</sheetData>"
            + "<mergeCells count=\"2\"><mergeCell ref=\"A1:B2\"/><mergeCell ref=\"C3:E4\"/></mergeCells>"
            + "<hyperlinks><hyperlink ref=\"C1\" r:id=\"rId1\"/><hyperlink ref=\"A2\" r:id=\"rId2\"/>"
            + "<hyperlink ref=\"D1\" r:id=\"rId3\"/></hyperlinks>"
            + "</worksheet>";

    /** Records what the parser reports. */
    static class Recorder implements WorksheetParser.SheetListener, WorksheetParser.RowListener {
        /**
         * Each of these stays null until its callback runs, so a null shows that the parser
         * reported nothing for that part.
         */
        Bundle dimension, views, format;
        ArrayList<String> merges;
        ArrayList<ColumnInfo> cols;
        ArrayList<HyperlinkInfo> links;
        final List<RowInfo> rows = new ArrayList<>();
        /**
         * Each blank range is stored as "start-end", so a single missing row 3 reads "3-3".
         */
        final List<String> blanks = new ArrayList<>();
        final List<Object> errors = new ArrayList<>();

        public void onBegin() {}
        public void onDimension(Bundle b) { dimension = b; }
        public void onSheetViews(Bundle b) { views = b; }
        public void onMergeCells(ArrayList<String> refs) { merges = refs; }
        public void onCols(ArrayList<ColumnInfo> c) { cols = c; }
        public void onSheetFormat(Bundle b) { format = b; }
        public void onHyperlinks(ArrayList<HyperlinkInfo> h) { links = h; }
        /**
         * Sheet-level errors arrive as a DocError, while row errors arrive as an int code. Both go
         * into one list, so a single emptiness check catches either kind.
         */
        public void onError(DocError error, String part, Exception e) { errors.add(error); }
        public void onRow(RowInfo row) { rows.add(row); }
        public void onBlankRows(int start, int end) { blanks.add(start + "-" + end); }
        public void onError(int code, String method, Exception e) { errors.add(code); }
    }

    /**
     * parse(true) turns namespace awareness on, which the r:id attributes on the hyperlinks need.
     */
    static VTDNav parse(String xml) throws Exception {
        VTDGen gen = new VTDGen();
        gen.setDoc(xml.getBytes(StandardCharsets.UTF_8));
        gen.parse(true);
        return gen.getNav();
    }

    static Relationship rel(String target, String mode) {
        Relationship r = new Relationship();
        r.putAttribute("Target", target);
        // Omitting TargetMode is what marks a relationship as internal, as rId2 is.
        if (mode != null) r.putAttribute("TargetMode", mode);
        return r;
    }

    @Test
    public void parsesEachPartOfTheSheet() throws Exception {
        VTDNav nav = parse(SHEET);
        AutoPilot pilot = new AutoPilot(nav);
        Recorder rec = new Recorder();
        NamedElementAccessor rels = new NamedElementAccessor();
        // rId1 is an external web link, rId2 an internal jump to another sheet, and rId3 an
        // external mail link.
        rels.putChild("rId1", rel("https://example.com/a", "External"));
        rels.putChild("rId2", rel("#Sheet2!A1", null));
        rels.putChild("rId3", rel("mailto:a@example.com", "External"));

        // The views' path is built from the element at the cursor, so they go first, at the root.
        WorksheetParser.parseSheetViews(rec, nav, pilot);
        WorksheetParser.parseDimension(rec, nav, pilot);
        WorksheetParser.parseMergeCells(rec, nav, pilot);
        WorksheetParser.parseSheetFormat(rec, nav, pilot);
        WorksheetParser.parseCols(new SheetContext(), rec, nav, pilot, 0);
        WorksheetParser.parseHyperLinks(rec, nav, pilot, rels);
        WorksheetParser.parseRows(new SheetContext(), rec, nav, 0, 0f);

        assertTrue(rec.errors.toString(), rec.errors.isEmpty());
        // The view's zoomScale of 125 is reported as the fraction 1.25.
        assertEquals(1.25f, rec.views.getFloat(WorksheetParser.zoomScale), 1e-6);
        // The default passed is true, so this fails if showGridLines="0" was not read.
        assertFalse(rec.views.getBoolean(WorksheetParser.showGridLines, true));
        assertEquals("B2", rec.views.getString(WorksheetParser.activeCell));

        // A1:E4 gives columns 1 to 5 (A to E) and rows 1 to 4.
        assertEquals(1, rec.dimension.getInt(WorksheetParser.dimensionColMin));
        assertEquals(1, rec.dimension.getInt(WorksheetParser.dimensionRowMin));
        assertEquals(5, rec.dimension.getInt(WorksheetParser.dimensionColMax));
        assertEquals(4, rec.dimension.getInt(WorksheetParser.dimensionRowMax));

        assertEquals("[A1:B2, C3:E4]", rec.merges.toString());
        // The default width of 10 is reported as 10 × 8.4 + 5 = 89.
        assertEquals(10 * 8.4f + 5, rec.format.getFloat(WorksheetParser.defaultColWidth), 1e-4);
        assertEquals(20f, rec.format.getFloat(WorksheetParser.defaultRowHeight), 1e-4);   // 15 pt as pixels

        // Sorted by min, with the gap at column 3 filled by a plain column.
        StringBuilder cols = new StringBuilder();
        // Each column is written as "min-max:width ", which lets the order and the gap be checked
        // as text.
        for (ColumnInfo c : rec.cols) cols.append(c.min).append('-').append(c.max).append(':').append(c.width).append(' ');
        // The XML lists 4-5 first, so this prefix only holds if the ranges are sorted by min.
        // Column 3 has no col element, so it must be inserted, and its width is not pinned here.
        assertTrue(cols.toString(), cols.toString().startsWith("1-1:12.5 2-2:8 3-3:"));
        assertTrue(cols.toString(), cols.toString().endsWith(" 4-5:20 "));
        // Index 1 is column 2 after sorting, and hidden is kept as the attribute's string.
        assertEquals("1", rec.cols.get(1).hidden);

        // Only external links are kept: the internal one is dropped.
        assertEquals(2, rec.links.size());
        assertEquals("C1", rec.links.get(0).ref);
        assertEquals("https://example.com/a", rec.links.get(0).url);
        UrlCache urls = new UrlCache();
        urls.addUrls(rec.links);
        // getUrl takes the row first and then the column: C1 is row 1, column 3. Merge lookup
        // below takes the column first.
        assertEquals("https://example.com/a", urls.getUrl(1, 3));
        // D1's mailto link is among the kept links, yet the cache returns nothing for it.
        assertNull("only web links are cached", urls.getUrl(1, 4));

        assertEquals(3, rec.rows.size());
        // Row 3 has no element, so it is reported as a blank range between rows 2 and 4.
        assertEquals("[3-3]", rec.blanks.toString());
        RowInfo first = rec.rows.get(0);
        assertEquals("1", first.rowNumber);
        assertEquals(2, first.styleId);
        assertEquals("1:3", first.spans);
        // Row 1 has no ht, so getHeight returns the default passed in, 15.
        assertEquals(15f, first.getHeight(15f), 1e-6);
        // customFormat packs the row's inner markup position, with the byte offset in the low 32
        // bits and the length in the high 32 bits. Slicing SHEET's bytes with these must give back
        // ROW1.
        long fragment = first.customFormat;
        byte[] bytes = SHEET.getBytes(StandardCharsets.UTF_8);
        assertEquals(ROW1, new String(bytes, (int) fragment, (int) (fragment >>> 32), StandardCharsets.UTF_8));
        // ht 30 in points is 30 × 4/3 = 40 pixels, the same scale that turns 15 into 20 above.
        assertEquals(40f, rec.rows.get(1).getHeight(15f), 1e-4);   // ht 30 pt
        // A row without an s attribute gets styleId -1.
        assertEquals(-1, rec.rows.get(1).styleId);
        assertEquals("4", rec.rows.get(2).rowNumber);
        assertTrue(rec.rows.get(2).isHidden());
    }

    @Test
    public void aRowWithoutItsNumberFollowsTheRowBeforeIt() throws Exception {
        Recorder rec = new Recorder();
        // The appended row carries no r attribute and comes after row 4, so it must take 5, one
        // more than the row before it.
        WorksheetParser.parseRows(new SheetContext(), rec, parse(SHEET.replace("</sheetData>", "<row/></sheetData>")), 0, 0f);
        assertEquals("5", rec.rows.get(3).rowNumber);
    }

    @Test
    public void mergedRangeIsFoundFromACellInsideIt() throws Exception {
        VTDNav nav = parse(SHEET);
        Recorder rec = new Recorder();
        WorksheetParser.parseMergeCells(rec, nav, new AutoPilot(nav));
        TextMessageHandler merges = new TextMessageHandler();
        // The two parsed merges are fed in, followed by three malformed references: a single cell,
        // a missing start and a zero row.
        for (String ref : rec.merges) merges.onMessage(ref);
        merges.onMessage("A1");
        merges.onMessage(":B2");
        merges.onMessage("A0:B2");

        // findRangeAt takes the column first and then the row, so (4, 3) is D3, which lies inside
        // C3:E4.
        MergeRegions.MergeRange range = merges.findRangeAt(4, 3); // D3
        assertEquals("C3:E4", range.ref);
        assertEquals(3, range.firstCol);
        assertEquals(5, range.lastCol);
        assertEquals(3, range.firstRow);
        assertEquals(4, range.lastRow);
        // Any cell of a range returns the same range object, not an equal copy.
        assertSame(merges.findRangeAt(1, 1), merges.findRangeAt(2, 2));
        // C2 lies between the two ranges and in neither, so the lookup returns null.
        assertNull(merges.findRangeAt(3, 2)); // C2
        assertNull(merges.findRangeAt(6, 4)); // F4
        // The name lookup ignores case.
        assertTrue(merges.hasRangeNamed("c3:e4"));
        // A one-element array lets the lambda increment a counter that it could not reassign.
        int ranges[] = {0};
        merges.forEachRange(r -> ranges[0]++);
        assertEquals("malformed references are dropped", 2, ranges[0]);
    }

    @Test
    public void badAttributesAndAReleasedWorkbookStopTheParse() throws Exception {
        // A zoomScale that is not a number must abort the views step.
        VTDNav nav = parse(SHEET.replace("zoomScale=\"125\"", "zoomScale=\"big\""));
        Recorder rec = new Recorder();
        WorksheetParser.parseSheetViews(rec, nav, new AutoPilot(nav));
        // No views callback is made once the attribute fails, so nothing partly read is reported.
        assertNull(rec.views);
        assertEquals(1, rec.errors.size());
        assertSame(DocError.ERROR_NULL_ACCESS, rec.errors.get(0));

        SheetContext released = new SheetContext();
        released.release();
        try {
            // The released state is checked inside the row loop after a row is reported. Row 1
            // therefore reaches the listener before the DocException stops the loop.
            WorksheetParser.parseRows(released, rec, parse(SHEET), 0, 0f);
            fail("a released workbook must stop the row loop");
        } catch (DocException e) {
            assertSame(DocError.OPERATION_CANCELLED, e.error);
        }
        assertEquals("the row before the first check is still reported", 1, rec.rows.size());
    }
}
