/*
 * Opens hand-built .xlsx files the way the host does and checks loading, sheet switching, cell
 * taps, search, drawing, the watermark, edits, saving and reverting. Host plays the host side of
 * ReaderHost: it records each action the reader sends back and each reported or logged error, and
 * keeps the tab map and switch listener from updateSheetTabs. open runs ConversionHandler and
 * waits for its listener; drain and search wait on the document's task queue, which every edit,
 * save, search and revert below relies on before its asserts. NS, Host, open and drain are shared
 * with the other xlsx tests.
 */
package com.IxraNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.f.sheet.MergeRegions;
import a.f.sheet.SheetContext;
import app.document.sheet.SheetSettings;
import app.document.sheet.core.SheetEvent;
import app.document.util.DocError;
import app.sheet.core.CellTouchInfo;
import app.sheet.core.event.ParseEvent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An .xlsx opened as the host opens it: ConversionHandler, NativeReaderImpl, the host's callbacks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XlsxReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The default namespace is the spreadsheet one, and r is bound to relationships, which every
     * r:id attribute in the test workbooks needs.
     */
    public static final String NS = " xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\""
            + " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"";

    /**
     * Fruit's relationship uses a relative target and Notes' an absolute one starting with /xl, so
     * reading the workbook exercises both forms.
     */
    public static File writeXlsx(File file) throws Exception {
        // Shared strings 0 to 3 are Apple, Plum, Mer plus a bold ged in two runs, and Second;
        // style 1 points at font 1, bold 14 point red, centered, and only B2 uses it; column B has
        // the custom width 20; A3:C3 is merged.
        String[][] parts = {
            {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"/>"},
            {"xl/workbook.xml", "<workbook" + NS + "><sheets><sheet name=\"Fruit\" sheetId=\"1\" r:id=\"rId1\"/>"
                    + "<sheet name=\"Notes\" sheetId=\"2\" r:id=\"rId2\"/></sheets></workbook>"},
            {"xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Target=\"worksheets/sheet1.xml\"/>"
                    + "<Relationship Id=\"rId2\" Target=\"/xl/worksheets/sheet2.xml\"/></Relationships>"},
            {"xl/worksheets/sheet1.xml", "<worksheet" + NS + "><dimension ref=\"A1:C3\"/>"
                    + "<cols><col min=\"2\" max=\"2\" width=\"20\" customWidth=\"1\"/></cols><sheetData>"
                    + "<row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\" t=\"inlineStr\"><is><t>Pear</t></is></c>"
                    + "<c r=\"C1\"><v>3.5</v></c></row>"
                    + "<row r=\"2\"><c r=\"A2\" t=\"s\"><v>1</v></c><c r=\"B2\" s=\"1\"><v>42</v></c></row>"
                    + "<row r=\"3\"><c r=\"A3\" t=\"s\"><v>2</v></c></row>"
                    + "</sheetData><mergeCells count=\"1\"><mergeCell ref=\"A3:C3\"/></mergeCells></worksheet>"},
            {"xl/worksheets/sheet2.xml", "<worksheet" + NS + "><sheetData><row r=\"1\"><c r=\"A1\" t=\"s\"><v>3</v></c>"
                    + "<c r=\"B1\"><v>7</v></c></row></sheetData></worksheet>"},
            {"xl/sharedStrings.xml", "<sst" + NS + " count=\"4\" uniqueCount=\"4\"><si><t>Apple</t></si><si><t>Plum</t></si>"
                    + "<si><r><t>Mer</t></r><r><rPr><b/></rPr><t>ged</t></r></si><si><t>Second</t></si></sst>"},
            {"xl/styles.xml", "<styleSheet" + NS + "><fonts count=\"2\"><font><sz val=\"11\"/></font>"
                    + "<font><b/><sz val=\"14\"/><color rgb=\"FFFF0000\"/></font></fonts>"
                    + "<cellXfs count=\"2\"><xf fontId=\"0\"/><xf fontId=\"1\"><alignment horizontal=\"center\"/></xf></cellXfs></styleSheet>"},
        };
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + part[1])
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }

    /** The host's part: file, size, and what the reader sends back. */
    static class Host implements ReaderHost {
        final Activity activity;
        final String file;
        /**
         * Built in the constructor, so a Host can load through loadDocument alone or be handed to
         * ConversionHandler.
         */
        SheetContext document;
        /**
         * Null until open stores the reader its listener heard; showEditPanel and the tests'
         * dispatchAction calls need it set.
         */
        NativeReaderImpl reader;
        /**
         * tabs and switcher stay null until the reader calls updateSheetTabs; tests switch sheets
         * through switcher with sheet numbers from 1.
         */
        Map<Integer, String> tabs;
        XLSXSheetTabView.OnSheetSwitchListener switcher;
        /**
         * Each action the reader dispatches to the host, kept as {code, data, extra}; tests read
         * the last entry as the latest answer.
         */
        final List<Object[]> actions = new ArrayList<>();
        /**
         * Both reportException and logException add here, so one failure reported both ways
         * appears twice.
         */
        final List<DocError> errors = new ArrayList<>();

        Host(Activity activity, String file) {
            this.activity = activity;
            this.file = file;
            this.document = new SheetContext(this);
        }

        public void dispatchAction(int i, Object obj, Object obj2) { actions.add(new Object[] {i, obj, obj2}); }
        public void updateSheetTabs(XLSXSheetTabView.OnSheetSwitchListener l, Map<Integer, String> sheets, int index) {
            switcher = l;
            tabs = sheets;
        }
        /**
         * Hands the tap back to the reader, so a tap on a cell works only after open has set
         * reader.
         */
        public void showEditPanel(CellTouchInfo cellInfo, boolean activeEdit) { reader.showEditPanel(cellInfo, activeEdit); }
        public void reportException(DocError error, String fileContext, Throwable ex) { errors.add(error); }
        public void logException(DocError error, String detailErr, Throwable ex) { errors.add(error); }
        public SheetContext getDocument() { return document; }
        public Activity getActivity() { return activity; }
        public String getFileName() { return file; }
        public String getFilePath() { return file; }
        /**
         * 480 by 800 at scale 1, the size the drawing test lays the view out at.
         */
        public int getWidth() { return 480; }
        public int getHeight() { return 800; }
        public float getScale() { return 1f; }
        public boolean isEditable() { return true; }
        public boolean isPasswordRequired() { return false; }
        public String getPassword() { return null; }
        public String getCurrentSheetName() { return null; }
        public SheetSettings getSettings() { return null; }
        public boolean isReady() { return true; }
        public String getErrorMessage(Throwable tr) { return String.valueOf(tr); }
        public void setPageIndex(int pageIndex) {}
        public void setSheetName(String sheetName) {}
        public void notifyScrollThumbRatio(float ratio) {}
        public void saveState(Bundle outState) {}
        public void restoreState(Bundle bundle) {}
        public void finishReader() {}
        public void refresh() {}
        public void setTitle(String title) {}
        public void setBusy(boolean show) {}
        public void onScaleBegin(float scaleFactor) {}
        public void onScaleEnd(float scaleFactor) {}
        public void onScroll(float start) {}
        public void onScrollBegin(float start) {}
        public void onScrollEnd(float start) {}
        public void onPause() {}
        public void onResult(DocError ret) {}
        public void onSingleTap(int x, int y) {}
        public void logResultMessage(DocError error, String hitContext, String detailMessage) {}
        public void logResult(DocError error, String detailMessage) {}
        public void sendAction(int actionCode, Object fromData, Object outData) {}
        public void showToast(String toast) {}
    }

    /** Opens the file through ConversionHandler as the host does; returns what the listener heard. */
    static Object[] open(Host host) throws Exception {
        // heard holds the listener's error, reader and view, in that order.
        final Object[] heard = new Object[3];
        final CountDownLatch done = new CountDownLatch(1);
        new ConversionHandler(host, (error, reader, view) -> {
            heard[0] = error;
            heard[1] = reader;
            heard[2] = view;
            done.countDown();
        }).handleRequest(null, null);
        // The latch holds the test until the listener has run, and fails it after 20 seconds.
        assertTrue("the load-finished callback", done.await(20, TimeUnit.SECONDS));
        // Idling the main looper runs whatever the load posted to the main thread before the
        // caller reads the host's state.
        shadowOf(Looper.getMainLooper()).idle();
        host.reader = (NativeReaderImpl) heard[1];
        return heard;
    }

    static void drain(SheetContext document) throws InterruptedException {
        // Posts a task that counts down the latch and waits, at most 20 seconds, until it has run;
        // the tests take its return as the point where the work queued before it is done.
        CountDownLatch queue = new CountDownLatch(1);
        document.postTask(queue::countDown);
        assertTrue(queue.await(20, TimeUnit.SECONDS));
    }

    /** A search (action 321) on the sheet shown: the find_total of the host's last action 101. */
    static int search(Host host, String text) throws InterruptedException {
        Bundle find = new Bundle();
        find.putString("find_text", text);
        host.reader.dispatchAction(321, find, null);
        drain(host.document);
        drain(host.document);
        // The last action must be the search's answer, code 101; its find_total is the match count
        // the tests compare.
        assertEquals(101, host.actions.get(host.actions.size() - 1)[0]);
        return ((Bundle) host.actions.get(host.actions.size() - 1)[1]).getInt("find_total");
    }

    @Test
    public void opensSwitchesDrawsAndWritesAnEditBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host host = new Host(activity, writeXlsx(tmp.newFile("book.xlsx")).getPath());
        Object[] heard = open(host);
        assertFalse(String.valueOf(heard[0]), ((DocError) heard[0]).isError());
        // The view the listener passes is the reader's own mainView.
        assertSame(host.reader.mainView, heard[2]);
        SheetContext doc = host.document;

        // updateSheetTabs received the sheet names keyed from 1 in workbook order.
        assertEquals("{1=Fruit, 2=Notes}", host.tabs.toString());
        assertEquals("Fruit", doc.getPageTitle());
        // A1 comes from shared string 0, B1 from inline text and C1 from a plain number.
        assertEquals("Apple|Pear|3.5", doc.getActiveSheet().getCellText(1, 1) + "|"
                + doc.getActiveSheet().getCellText(1, 2) + "|" + doc.getActiveSheet().getCellText(1, 3));
        assertEquals("rich runs read as one text", "Merged", doc.getActiveSheet().getCellText(3, 1));
        // Column A, before the first declared column, is a plain one of the default width.
        assertEquals(64f, doc.getActiveSheet().getColumnInfo(1).right, 0.01f);
        // Column B's width of 20 becomes 20 * 8.4 + 5 = 173 pixels, so its right edge lies at 64 +
        // 173 = 237.
        assertEquals(64f + 20 * 8.4f + 5, doc.getActiveSheet().getColumnInfo(2).right, 0.01f);
        // B3 lies inside A3:C3, so the range found for it runs from column 1 to 3.
        MergeRegions.MergeRange merge = doc.getActiveSheet().getMergeRange(3, 2);
        assertEquals(1, merge.firstCol);
        assertEquals(3, merge.lastCol);

        // A tap on B2 reaches the host's edit panel (action 222) with the cell's text and font.
        doc.onCellTapped(2, 2, new PointF(1, 1));
        // The last action's Bundle carries the tapped cell's text, bold flag and font size; B2's
        // style 1 gives bold and 14.
        Bundle panel = (Bundle) host.actions.get(host.actions.size() - 1)[1];
        assertEquals(222, host.actions.get(host.actions.size() - 1)[0]);
        assertEquals("42", panel.getString("text"));
        assertTrue(panel.getBoolean("bold"));
        assertEquals(14f, panel.getFloat("size"), 0f);
        // C3 is inside the merge too, so the panel gets A3's text.
        doc.onCellTapped(3, 3, new PointF(1, 1));
        assertEquals("a tap in A3:C3 is on A3", "Merged", ((Bundle) host.actions.get(host.actions.size() - 1)[1]).getString("text"));

        // A search (action 321) through the row blocks, answered as action 101.
        Bundle find = new Bundle();
        find.putString("find_text", "Plum");
        host.reader.dispatchAction(321, find, null);
        drain(doc);
        drain(doc);
        assertEquals("the search's answer", 101, host.actions.get(host.actions.size() - 1)[0]);
        assertEquals(1, ((Bundle) host.actions.get(host.actions.size() - 1)[1]).getInt("find_total"));
        // Plum is A2, so row 2 becomes the active row.
        assertEquals("the match's row is made active", 2, doc.getActiveSheet().getActiveRow());

        // Switching to Notes drops the results kept from Fruit, so searching Plum again there
        // finds nothing.
        host.switcher.onSheetSelected(2);
        assertEquals("the kept results were the other sheet's", 0, search(host, "Plum"));
        assertEquals("Notes", doc.getPageTitle());
        assertEquals("Second", doc.getActiveSheet().getCellText(1, 1));
        assertEquals("7", doc.getActiveSheet().getCellText(1, 2));
        // Back to Fruit, which the drawing, edits and save below work on.
        host.switcher.onSheetSelected(1);

        // The host attaches the reader's view and the grid is drawn.
        FrameLayout frame = new FrameLayout(activity);
        // attachView puts the reader's view into frame; measuring and laying it out at 480 by 800
        // matches the host's getWidth and getHeight.
        host.reader.attachView(frame);
        frame.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        // Only the top 200 rows are scanned: grid counts light gray pixels, red equal to blue with
        // red from 0xc0 up to 0xef, and ink counts dark or blue ones with red and green both under
        // 100.
        int grid = 0, ink = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 480; x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) == Color.blue(p) && Color.red(p) >= 0xc0 && Color.red(p) < 0xf0) grid++;
                if (Color.red(p) < 100 && Color.green(p) < 100) ink++;
            }
        }
        assertTrue("grid lines: " + grid, grid > 500);
        assertTrue("cell text: " + ink, ink > 30);
        Bundle mark = new Bundle();
        mark.putBoolean("waterMarkShow", true);
        mark.putString("waterMarkText", "DRAFT");
        mark.putInt("waterMarkColor", 0xff0000ff);
        // The watermark is blue, 0xff0000ff, so the whole bitmap is scanned again for pixels with
        // blue above 200 and red under 100.
        host.reader.dispatchAction(11041, mark, null);
        frame.draw(new Canvas(bitmap));
        int blue = 0;
        for (int y = 0; y < 800; y++) {
            for (int x = 0; x < 480; x++) {
                if (Color.blue(bitmap.getPixel(x, y)) > 200 && Color.red(bitmap.getPixel(x, y)) < 100) blue++;
            }
        }
        assertTrue("the watermark (action 11041): " + blue, blue > 30);

        // Edits as the host sends them (action 318), then saved (317) into another file.
        assertEquals(1, search(host, "42"));
        Bundle edit = new Bundle();
        edit.putInt("row", 2);
        edit.putInt("col", 2);
        edit.putString("text", "Kiwi");
        // B2's number becomes the text Kiwi; C2, empty in the file, gets a new cell holding 99.
        host.reader.dispatchAction(318, edit, null);
        Bundle added = new Bundle();
        added.putInt("row", 2);
        added.putInt("col", 3);
        added.putString("text", "99");
        host.reader.dispatchAction(318, added, null);
        drain(doc);
        assertEquals("Kiwi", doc.getActiveSheet().getCellText(2, 2));
        assertEquals("the edited cell is searched again", 0, search(host, "42"));
        // The edits mark the document dirty; the revert below clears the flag.
        assertTrue(doc.isDirty());
        File saved = new File(tmp.getRoot(), "saved.xlsx");
        Bundle save = new Bundle();
        save.putString("path", saved.getPath());
        // Saving to another path leaves book.xlsx as it was, which the revert below depends on to
        // bring 42 back.
        host.reader.dispatchAction(317, save, null);
        drain(doc);
        assertTrue(host.errors.toString(), host.errors.isEmpty());

        // Revert (action 341) reads the workbook's own file again: the edits are gone.
        host.reader.dispatchAction(341, null, null);
        drain(doc);
        assertEquals("42", doc.getActiveSheet().getCellText(2, 2));
        assertFalse(doc.isDirty());

        Host again = new Host(activity, saved.getPath());
        // loadDocument returns its DocError directly, so the saved file is read again without
        // ConversionHandler.
        assertFalse(again.document.loadDocument().isError());
        SheetContext reopened = again.document;
        assertEquals("Kiwi", reopened.getActiveSheet().getCellText(2, 2));
        assertEquals("99", reopened.getActiveSheet().getCellText(2, 3));
        // A2's shared string Plum, never edited, survives the save.
        assertEquals("Plum", reopened.getActiveSheet().getCellText(2, 1));
        assertEquals("Apple", reopened.getActiveSheet().getCellText(1, 1));
        // getStyle(1) is the style B2 had; replacing B2's value kept it, so its font is still 14
        // point.
        assertEquals("the edited cell keeps its style", 14f, reopened.getStyle(1).fontSize, 0f);
        assertFalse(reopened.isDirty());
        host.reader.onDestroy();
    }

    @Test
    public void filesThatAreNoWorkbookReachTheListenerAsErrors() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File text = tmp.newFile("notes.xlsx");
        java.nio.file.Files.write(text.toPath(), "plain text".getBytes(StandardCharsets.UTF_8));
        Host host = new Host(activity, text.getPath());
        // A file that is plain text rather than a zip ends as ERROR_FORMAT_INVALID, reported to
        // the host exactly once.
        assertSame(DocError.ERROR_FORMAT_INVALID, open(host)[0]);
        assertEquals("[" + DocError.ERROR_FORMAT_INVALID + "]", host.errors.toString());

        // A valid zip holding only docProps/app.xml.
        File zip = tmp.newFile("empty.xlsx");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("docProps/app.xml"));
            out.write("<Properties/>".getBytes(StandardCharsets.UTF_8));
        }
        Host noBook = new Host(activity, zip.getPath());
        assertSame("a package without xl/workbook.xml", DocError.PARSE_FAILED, open(noBook)[0]);
        // A parse that fails never calls updateSheetTabs, so the tab map stays null.
        assertNull(noBook.tabs);
    }

    @Test
    public void aSheetOverFiveMegabytesLoadsItsLastRowsWhenTheyAreAskedFor() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The sheet part written for 100_000 takes the place of Notes' sheet2.xml; every other
        // entry of the small workbook is copied as it is.
        File sheet = app.sheet.core.SheetSplitterTest.writeSheet(tmp.newFile("sheet.xml"), 100_000);
        File book = tmp.newFile("big.xlsx");
        try (java.util.zip.ZipFile small = new java.util.zip.ZipFile(writeXlsx(tmp.newFile("small.xlsx")));
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(book))) {
            for (ZipEntry entry : java.util.Collections.list(small.entries())) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(entry.getName().equals("xl/worksheets/sheet2.xml")
                        ? java.nio.file.Files.readAllBytes(sheet.toPath()) : small.getInputStream(entry).readAllBytes());
            }
        }
        Host host = new Host(activity, book.getPath());
        assertFalse(host.document.loadDocument().isError());
        // loadDocument has set the switcher by the time it returns; tab 2 shows the big sheet.
        host.switcher.onSheetSelected(2);
        a.f.sheet.AdapterState big = host.document.getActiveSheet();
        // The big sheet is read in row blocks; row 1 and row 50000 can be read right after the
        // switch.
        assertSame(a.f.sheet.AdapterState.SheetMode.HUGE, big.getMode());
        assertEquals("text 1", big.getCellText(1, 3));
        assertEquals("50000.5", big.getCellText(50_000, 2));

        // An edit saved while the last block is unread: the saved sheet keeps every row.
        Bundle edit = new Bundle();
        // sheet counts from 0, so 1 is the big sheet; the edit and the save are dispatched as
        // SheetEvents straight to the document rather than through the reader's action codes.
        edit.putInt("sheet", 1);
        edit.putInt("row", 2);
        edit.putInt("col", 3);
        edit.putString("text", "big edit");
        host.document.dispatch(new SheetEvent(host.document, edit, ParseEvent.HANDLE_MODIFICATION));
        File saved = new File(tmp.getRoot(), "big-saved.xlsx");
        Bundle save = new Bundle();
        save.putString("path", saved.getPath());
        host.document.dispatch(new SheetEvent(host.document, save, ParseEvent.SAVE_FILE));
        drain(host.document);
        drain(host.document);
        // The save must write rows of blocks never read, so the reopened sheet has both the edit
        // and the untouched row 3.
        assertTrue(host.errors.toString(), host.errors.isEmpty());

        Host again = new Host(activity, saved.getPath());
        assertFalse(again.document.loadDocument().isError());
        again.switcher.onSheetSelected(2);
        a.f.sheet.AdapterState reread = again.document.getWorkbook().getSheetAt(1);
        assertEquals("big edit", reread.getCellText(2, 3));
        assertEquals("text 3", reread.getCellText(3, 3));
        // A cell in a block not read yet comes back null, and asking for it queues that block;
        // after one drain the row is there.
        assertNull("the last block is not read yet", reread.getCellText(100_000, 3));
        drain(again.document);
        assertEquals("the miss queued the block", "text 100000", reread.getCellText(100_000, 3));
    }
}
