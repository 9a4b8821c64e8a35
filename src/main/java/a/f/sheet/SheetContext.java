package a.f.sheet;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import app.document.log.Log2;
import app.document.sheet.core.ParseTask;
import app.document.util.DocError;
import app.document.util.DocException;
import com.IxraNia.ReaderHost;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * The open workbook that the sheets work for: the default geometry, the task queue that parses
 * and searches off the caller's thread, the cancel checks of long loops, error reporting to the
 * host, and text search over the active sheet. This is the model half; the views come with the
 * sheet reader.
 */
public class SheetContext implements TextSearchRecorder.SearchListener {

    private static final String TAG = "SheetContext";

    private volatile boolean released = false;
    /** The default cell style index, or -1 when the workbook sets none. */
    protected int defaultStyle = -1;
    protected float defaultRowHeight = 20f;
    protected float defaultColWidth = 64f;
    protected final ReaderHost host;
    private final ExecutorService tasks = Executors.newSingleThreadExecutor();
    private final TextSearchRecorder searchRecorder = new TextSearchRecorder();
    private volatile SearchRequest searchRequest;
    private String searchText;
    /** The sheet on screen: the first one loaded. */
    protected volatile AdapterState activeSheet;
    private final CellFormatter formatter = new TextFormatter();

    /** A row added to a sheet, as the workbook's listeners receive it. */
    public static class RowEvent {
    }

    public SheetContext() {
        this(null);
    }

    public SheetContext(ReaderHost host) {
        this.host = host;
    }

    // ---- geometry ----

    public float getDefaultRowHeight() {
        return defaultRowHeight;
    }

    public float getDefaultColWidth() {
        return defaultColWidth;
    }

    public boolean hasDefaultStyle() {
        return defaultStyle >= 0;
    }

    public int getDefaultStyle() {
        return defaultStyle;
    }

    public String getName() {
        return host != null ? host.getFileName() : null;
    }

    public CellFormatter getFormatter() {
        return formatter;
    }

    // ---- cancel ----

    /**
     * Called on each step of a long loop; throws once the workbook has been released.
     */
    public void advance() throws DocException {
        checkState();
    }

    public void checkState() throws DocException {
        if (released) {
            throw new DocException(DocError.OPERATION_CANCELLED, "released");
        }
    }

    public void checkCancelled() throws DocException {
        checkState();
    }

    /**
     * Closes the workbook; parsing still running on it stops at its next check.
     */
    public void release() {
        released = true;
        tasks.shutdownNow();
    }

    /** Whether changes just written are saved for good, so they leave the pending list. */
    public boolean shouldFlush() {
        return !released;
    }

    // ---- task queue ----

    public void postTask(Runnable task) {
        if (released) {
            return;
        }
        try {
            tasks.execute(task);
        } catch (RejectedExecutionException e) {
            Log2.debug(TAG, "task after release");
        }
    }

    public void enqueue(ParseTask task) {
        postTask(task);
    }

    // ---- errors and host messages ----

    public void reportError(DocError error, String detail) {
        reportError(error, detail, null);
    }

    public void reportError(DocError error, String detail, Throwable ex) {
        Log2.error(TAG, error + " " + detail);
        if (host != null) {
            host.logException(error, detail, ex);
        }
    }

    public void onSheetError(AdapterState sheet, DocError error) {
        reportError(error, "sheet " + sheet.getName());
    }

    public void sendMessage(int what, Bundle data, Object extra) {
        if (host != null) {
            host.dispatchAction(what, data, extra);
        }
    }

    // ---- loading and redraw ----

    public void onSheetLoaded(AdapterState sheet) {
        sheet.setFormatter(formatter);
        if (activeSheet == null) {
            activeSheet = sheet;
        }
        requestRedraw(sheet);
    }

    public void onBlockLoaded(AdapterState sheet, float top, float bottom) {
        requestRedraw(sheet);
    }

    public void requestRedraw(AdapterState sheet) {
        if (sheet == activeSheet) {
            refresh();
        }
    }

    public void refresh() {
        if (host != null) {
            host.refresh();
        }
    }

    // ---- search ----

    /**
     * Searches the active sheet. A null text goes on with the current search in the given
     * direction; the result reaches the host as action 101 (find_curIdx, find_total) and moves the
     * sheet's active row to the match.
     */
    public void search(String text, SearchRequest.SearchDirection direction) {
        if (text == null) {
            text = searchText;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        searchText = text;
        SearchRequest previous = searchRequest;
        if (previous != null && !text.equals(previous.searchText)) {
            previous.cancel();
        }
        searchRequest = new SearchRequest(text, direction);
        searchRecorder.search(searchRequest, this);
    }

    public void clearSearch() {
        SearchRequest previous = searchRequest;
        if (previous != null) {
            previous.cancel();
        }
        searchRequest = null;
        searchText = null;
        searchRecorder.clear();
    }

    @Override
    public void onSearchScheduled(final TextSearchRecorder.SearchState task) {
        postTask(new Runnable() {
            @Override
            public void run() {
                AdapterState sheet = activeSheet;
                if (sheet == null) {
                    task.markFinished();
                } else {
                    sheet.setSearchState(task);
                }
                task.resume();
            }
        });
    }

    @Override
    public void onSearchResult(SearchRequest target, boolean result, int row, int col, int index, int total) {
        if (target.isCanceled()) {
            return;
        }
        AdapterState sheet = activeSheet;
        if (result && sheet != null) {
            sheet.setActiveRow(row);
        }
        Bundle found = new Bundle();
        found.putInt("find_curIdx", index);
        found.putInt("find_total", total);
        sendMessage(101, found, null);
    }

    /** Shows a cell as its sheet formats it, or as its own text. */
    class TextFormatter implements CellFormatter {

        @Override
        public boolean isColumnHidden(int col) {
            AdapterState sheet = activeSheet;
            ColumnLayout.ColumnInfo info = sheet != null ? sheet.getColumnInfo(col) : null;
            return info != null && info.hidden;
        }

        @Override
        public AdapterState getDefaultFormat() {
            return activeSheet;
        }

        @Override
        public String format(AdapterState sheet, SheetCell cell, SheetData.SheetColumn style) {
            if (cell == null) {
                return null;
            }
            SpannableStringBuilder text = sheet != null ? sheet.formatCell(cell, style) : null;
            return text != null ? text.toString() : cell.getDisplayText();
        }
    }
}
