/*
 * Tests HtmlSheetAdapter as it loads an HTML table, CSV rows and an XML spreadsheet into a 1-based
 * grid. The SheetContext's host is a dynamic proxy that records search results, other dispatched
 * bundles, logged exceptions and refreshes in queues and lists, and the assertions read them from
 * there. load enqueues the parse and then waits for a marker task, which assumes the context runs
 * its tasks in order. The tests then check cell placement, merges, alignment, row and column
 * geometry, search with wrap-around, the column filter, event failures and empty input.
 */
package a.f.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.document.sheet.core.ParseTask;
import app.document.util.DocError;
import app.reader.parser.dom.DomNode;
import app.reader.sheet.SheetSource.SourceKind;
import app.sheet.core.event.ParseEvent;
import com.IxraNia.ReaderHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HtmlSheetAdapterTest {

    /**
     * Fixture: "Name" spans two columns and "Age" spans two rows. In the last row the mixed-case
     * colSpan still merges "x" over columns 2–3, as the merge lookup at (3, 3) asserts.
     */
    static final String HTML = "<html><body><table>"
            + "<tr><th colspan=\"2\" align=\"center\">Name</th><th rowspan=\"2\">Age</th></tr>"
            + "<tr><th>A</th><th align=\"right\">B</th><th>C</th></tr>"
            + "<tr><td>Bob</td><td colSpan=\"2\">x</td></tr>"
            + "</table></body></html>";

    /** What the workbook sends the host: search results (action 101) and redraws. */
    final BlockingQueue<Bundle> found = new LinkedBlockingQueue<Bundle>();
    final List<String> redraws = new ArrayList<String>();
    final BlockingQueue<Bundle> filters = new LinkedBlockingQueue<Bundle>();
    final List<Object> errors = new ArrayList<Object>();
    /**
     * The proxy returns null for every call and records only the four kinds of call it matches.
     */
    final SheetContext context = new SheetContext((ReaderHost) Proxy.newProxyInstance(
            ReaderHost.class.getClassLoader(), new Class<?>[] {ReaderHost.class}, (proxy, method, args) -> {
                // Action 101 is tested first, so search results never land in the filter queue.
                // Any other dispatch with a bundle goes to filters.
                if (method.getName().equals("dispatchAction") && (Integer) args[0] == 101) {
                    found.add((Bundle) args[1]);
                } else if (method.getName().equals("dispatchAction") && args[1] != null) {
                    filters.add((Bundle) args[1]);
                } else if (method.getName().equals("logException")) {
                    errors.add(args[0]);
                } else if (method.getName().equals("refresh")) {
                    redraws.add("refresh");
                }
                return null;
            }));

    @After
    public void release() {
        context.release();
    }

    /**
     * The marker task runs after the ParseTask, so by the time "done" arrives within 5 seconds the
     * sheet has been parsed.
     */
    HtmlSheetAdapter load(HtmlSheetAdapter sheet) throws Exception {
        context.enqueue(new ParseTask(sheet, ParseEvent.SHEET_DATA));
        BlockingQueue<String> done = new LinkedBlockingQueue<String>();
        context.postTask(() -> done.add("done"));
        assertEquals("done", done.poll(5, TimeUnit.SECONDS));
        return sheet;
    }

    /**
     * Returns null for a missing cell, so gaps can be checked with assertNull.
     */
    static String text(AdapterState sheet, int row, int col) throws Exception {
        SheetCell cell = sheet.getRow(row).getCell(col);
        return cell == null ? null : cell.getDisplayText();
    }

    /**
     * Waits up to 5 seconds and fails the test if no search result came.
     */
    Bundle nextFound() throws InterruptedException {
        Bundle b = found.poll(5, TimeUnit.SECONDS);
        assertTrue("no search result", b != null);
        return b;
    }

    @Test
    public void htmlTableGridMergesAlignmentAndSearch() throws Exception {
        DomNode doc = DomNode.parse(new StringReader(HTML));
        HtmlSheetAdapter sheet = load(new HtmlSheetAdapter(context, SourceKind.HTML, doc));
        assertEquals(AdapterState.SheetState.READY, sheet.getState());
        assertEquals(Arrays.asList("refresh"), redraws);
        assertEquals(3, sheet.getLastRowNum());

        // The grid: the colspan pushes "Age" to column 3; the rowspan below it makes row 2 skip
        // column 3, so "C" lands in column 4.
        assertEquals("Name", text(sheet, 1, 1));
        assertEquals("Age", text(sheet, 1, 3));
        assertEquals(Arrays.asList("A", "B", null, "C"),
                Arrays.asList(text(sheet, 2, 1), text(sheet, 2, 2), text(sheet, 2, 3), text(sheet, 2, 4)));
        assertEquals("x", text(sheet, 3, 2));

        // The merges, looked up by (row, column).
        MergeRegions.MergeRange name = sheet.getMergeRange(1, 2);
        // A lookup from any covered cell returns the whole range. Name covers (1,1) to (1,2), and
        // Age covers (1,3) to (2,3).
        assertEquals(Arrays.asList(1, 1, 1, 2), Arrays.asList(name.firstRow, name.firstCol, name.lastRow, name.lastCol));
        MergeRegions.MergeRange age = sheet.getMergeRange(2, 3);
        assertEquals(Arrays.asList(1, 3, 2, 3), Arrays.asList(age.firstRow, age.firstCol, age.lastRow, age.lastCol));
        assertEquals(3, sheet.getMergeRange(3, 3).firstRow);
        assertNull(sheet.getMergeRange(2, 1));

        // The alignment: center 3, right 2, a cell without align uses entry 0.
        BubbleItem centered = (BubbleItem) sheet.getRow(1).getCell(1);
        // Alignment lives on the sheet column found through the cell's x1. Cells without align
        // share entry 0, which has no alignment.
        assertEquals(3, sheet.getSheetColumn(centered.x1).alignment.horizontal);
        assertEquals(2, sheet.getSheetColumn(((BubbleItem) sheet.getRow(2).getCell(2)).x1).alignment.horizontal);
        assertEquals(0, ((BubbleItem) sheet.getRow(3).getCell(1)).x1);
        assertNull(sheet.getSheetColumn(0).alignment);

        // Geometry: rows of the default height 20, columns of 64.
        assertEquals(20f, sheet.getRow(2).getTop(), 0f);
        // With rows 20 high and row 1 at top 0, y = 45 falls in row 3 (40–60). The range 25–45
        // touches rows 2 (20–40) and 3 (40–60).
        assertEquals(3, sheet.findRowIndex(45f));
        List<Integer> rows = new ArrayList<Integer>();
        for (RowItem r : sheet.getRowsInRange(25f, 45f, true)) {
            rows.add(r.getIndex());
        }
        assertEquals(Arrays.asList(2, 3), rows);
        // Rows past the table are made up at the default height.
        assertEquals(80f, sheet.getRow(5).getTop(), 0f);
        // From 50 to 90 the range covers rows 3, 4 and 5 (80–100), the last two made up past the
        // table.
        assertEquals(3, sheet.getRowsInRange(50f, 90f, true).size());
        ArrayList<ColumnLayout.ColumnInfo> cols = sheet.getColumnsInRange(0f, 100f);
        assertEquals(2, cols.size());
        // With columns 64 wide, 0–100 covers two columns, the second starting at 64.
        assertEquals(64f, cols.get(1).left, 0f);
        assertTrue(sheet.computeLayout());
        assertEquals(64f, sheet.getSettings().bounds.right, 0f);

        // Search "B": "B" at row 2, then "Bob" at row 3, then nothing for an absent text.
        context.search("B", SearchRequest.SearchDirection.NONE);
        Bundle first = nextFound();
        // "B" matches "B" at row 2 and "Bob" at row 3, so there are 2 matches. The first result is
        // index 0 with row 2 active, and NEXT moves to index 1 with row 3 active.
        assertEquals(Arrays.asList(0, 2, 2), Arrays.asList(first.getInt("find_curIdx"), first.getInt("find_total"), sheet.getActiveRow()));
        context.search(null, SearchRequest.SearchDirection.NEXT);
        Bundle second = nextFound();
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(second.getInt("find_curIdx"), second.getInt("find_total"), sheet.getActiveRow()));
        // Going back past the first match wraps to the last.
        context.search(null, SearchRequest.SearchDirection.PREV);
        assertEquals(0, nextFound().getInt("find_curIdx"));
        context.search(null, SearchRequest.SearchDirection.PREV);
        // PREV from index 0 wraps to the last match, index 1.
        assertEquals(1, nextFound().getInt("find_curIdx"));
        context.search("zzz", SearchRequest.SearchDirection.NONE);
        assertEquals(0, nextFound().getInt("find_total"));
    }

    @Test
    public void columnFilterOffersTheValuesBelowTheHeader() throws Exception {
        HtmlSheetAdapter sheet = load(new HtmlSheetAdapter(context, SourceKind.HTML, DomNode.parse(new StringReader(HTML))));
        assertTrue(sheet.computeLayout());
        sheet.handleEvent(ParseEvent.INIT_FILTER_COLUMN, null);
        // The filter setup's reply carries a bundle other than action 101, so it arrives in
        // filters, with errcode 0.
        assertEquals(0, filters.poll(5, TimeUnit.SECONDS).getInt("errcode"));
        // A tap on the header cell A1 hands the host the column's values.
        assertTrue(sheet.getFilters().handleTap(10f, 10f));
        Bundle choices = filters.poll(5, TimeUnit.SECONDS);
        // The column values below the header are row 2's "A" and row 3's "Bob". They are compared
        // as a set, so their order is not tested.
        assertEquals(new HashSet<String>(Arrays.asList("A", "Bob")),
                new HashSet<String>(Arrays.asList(choices.getStringArray("columncontents"))));
        assertEquals(Arrays.asList("CONTENT_IN_LIST"), Arrays.asList(choices.getStringArray("strategy")));
    }

    @Test
    public void csvAndXmlRowsBecomeTheGrid() throws Exception {
        // "Smith, John" is one field and stays whole. Row 2 has only two fields, so column 3 is
        // empty.
        List<String[]> csv = Arrays.asList(new String[] {"name", "note"},
                new String[] {"Ann", "Smith, John"}, new String[] {"Bob", ""});
        HtmlSheetAdapter sheet = load(new HtmlSheetAdapter(context, SourceKind.CSV, csv));
        assertEquals(AdapterState.SheetState.READY, sheet.getState());
        assertEquals(3, sheet.getLastRowNum());
        assertEquals("Smith, John", text(sheet, 2, 2));
        assertNull(text(sheet, 2, 3));
        assertNull(sheet.getMergeRange(2, 2));
        // Three rows at the default 20 give a height of 60.
        assertEquals(60f, sheet.getTotalHeight(), 0f);

        // A row change event is reported to the host as a failure; a cancelled sheet fails its
        // next event.
        sheet.onEvent(ParseEvent.BLOCK);
        assertEquals(Arrays.asList(DocError.SHEET_EVENT_FAILED), errors);
        sheet.setState(AdapterState.SheetState.CANCEL);
        sheet.handleEvent(ParseEvent.CLEANUP_EXPIRED_BLOCK, null);
        assertEquals(AdapterState.SheetState.FAILED, sheet.getState());

        // No rows: the load fails.
        HtmlSheetAdapter empty = load(new HtmlSheetAdapter(context, SourceKind.CSV, new ArrayList<String[]>()));
        assertEquals(AdapterState.SheetState.FAILED, empty.getState());

        DomNode xml = DomNode.parse(new StringReader("<Workbook><Worksheet><Table>"
                + "<Row><Cell><Data>1</Data></Cell><Cell><Data>two</Data></Cell></Row>"
                + "<Row><Cell/><Cell><Data>four</Data></Cell></Row></Table></Worksheet></Workbook>"));
        HtmlSheetAdapter table = load(new HtmlSheetAdapter(context, SourceKind.XML, xml));
        assertEquals(Arrays.asList("1", "two", "four"), Arrays.asList(text(table, 1, 1), text(table, 1, 2), text(table, 2, 2)));
        assertNull(text(table, 2, 1));
    }
}
