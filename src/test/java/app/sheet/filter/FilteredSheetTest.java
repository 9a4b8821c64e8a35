/*
 * Tests filtering a CSV-backed sheet through SheetContext. A proxy host records every Bundle sent
 * through dispatchAction. The sheet is parsed on the context's queue, a posted marker task is used
 * to wait for that, and then layout is computed. INIT_FILTER_COLUMN sets up a filter and replies
 * through the host. APPLY_FILTER on a FilteredSheet then hides the rows not chosen, makes that
 * view the active sheet and sets it READY, while the parent sheet keeps every row. A column
 * without a filter leaves the view in INIT and inactive.
 */
package app.sheet.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import a.f.sheet.AdapterState;
import a.f.sheet.HtmlSheetAdapter;
import a.f.sheet.RowItem;
import a.f.sheet.RowVisitor;
import a.f.sheet.SheetContext;
import android.os.Bundle;
import app.document.sheet.core.ParseTask;
import app.reader.sheet.SheetSource.SourceKind;
import app.sheet.core.event.ParseEvent;
import com.IxraNia.ReaderHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A column filter set up on a sheet (INIT_FILTER_COLUMN) and applied to a filtered view of it. */
@RunWith(RobolectricTestRunner.class)
public class FilteredSheetTest {

    /**
     * Replies may arrive from the context's worker, so the test polls this queue with a timeout.
     */
    final BlockingQueue<Bundle> messages = new LinkedBlockingQueue<Bundle>();
    /**
     * Every host method does nothing and returns null. Only dispatchAction calls with a non-null
     * second argument are queued.
     */
    final SheetContext context = new SheetContext((ReaderHost) Proxy.newProxyInstance(
            ReaderHost.class.getClassLoader(), new Class<?>[] {ReaderHost.class}, (proxy, method, args) -> {
                if (method.getName().equals("dispatchAction") && args[1] != null) {
                    messages.add((Bundle) args[1]);
                }
                return null;
            }));

    @After
    public void release() {
        // Runs after each test, including failing ones.
        context.release();
    }

    @Test
    public void applyFilterHidesTheRowsNotChosen() throws Exception {
        // A header row plus three data rows, two of them apple.
        HtmlSheetAdapter sheet = new HtmlSheetAdapter(context, SourceKind.CSV, Arrays.asList(new String[] {"fruit", "qty"},
                new String[] {"apple", "1"}, new String[] {"pear", "2"}, new String[] {"apple", "3"}));
        context.enqueue(new ParseTask(sheet, ParseEvent.SHEET_DATA));
        BlockingQueue<String> done = new LinkedBlockingQueue<String>();
        // The marker is posted after the parse task, and its arrival is used to wait for the
        // parse.
        context.postTask(() -> done.add("done"));
        assertEquals("done", done.poll(5, TimeUnit.SECONDS));
        assertTrue(sheet.computeLayout());
        // The result code comes back as a host message, not as a return value.
        sheet.handleEvent(ParseEvent.INIT_FILTER_COLUMN, null);
        assertEquals(BundleKeys.successCode, messages.poll(5, TimeUnit.SECONDS).getInt(BundleKeys.errCodeKey));
        // The column is taken from whichever key the filter map holds, rather than assumed.
        int col = sheet.getFilters().filtersByColumn.keySet().iterator().next();

        FilteredSheet filtered = new FilteredSheet(context, sheet);
        Bundle choice = new Bundle();
        choice.putInt(BundleKeys.colKey, col);
        choice.putString(BundleKeys.strategyKey, "CONTENT_IN_LIST");
        // CONTENT_IN_LIST keeps only rows whose cell is in this list.
        choice.putStringArray(BundleKeys.selContentsKey, new String[] {"apple"});
        filtered.handleEvent(ParseEvent.APPLY_FILTER, choice);

        assertEquals(AdapterState.SheetState.READY, filtered.getState());
        assertSame(filtered, context.getActiveSheet());
        StringBuilder shown = new StringBuilder();
        // Rows 0..59 cover every row. The header row stays visible, so "fruit" comes first.
        for (RowItem row : filtered.getRowsInRange(0, 59, true)) {
            shown.append(row.getCell(col).getDisplayText()).append(' ');
        }
        assertEquals("fruit apple apple ", shown.toString());
        // The hidden row takes no room: the row after it starts where it would have started.
        final RowItem[] rows = new RowItem[4];
        filtered.forEachRow(new RowVisitor() {
            @Override
            public boolean visit(RowItem row) {
                // Row indexes here start at 1, so the four rows fill slots 0..3 and the pear row
                // lands in slot 2.
                rows[row.getIndex() - 1] = row;
                return true;
            }
        });
        assertTrue(rows[2].isHidden());
        assertEquals(rows[2].getTop(), rows[2].getBottom(), 0f);
        // Row 2's bottom meets row 4's top, so the hidden row's height is taken out of the layout.
        assertEquals(rows[1].getBottom(), rows[3].getTop(), 0f);
        // The parent sheet keeps all its rows.
        assertFalse(sheet.isRowHidden(3));

        // A column without a filter leaves the view as it was.
        choice.putInt(BundleKeys.colKey, col + 5);
        FilteredSheet other = new FilteredSheet(context, sheet);
        other.handleEvent(ParseEvent.APPLY_FILTER, choice);
        // Filtering on a column with no filter leaves the new view in INIT and does not make it
        // the active sheet.
        assertEquals(AdapterState.SheetState.INIT, other.getState());
        assertNotSame(other, context.getActiveSheet());
    }
}
