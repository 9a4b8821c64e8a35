package a.f.sheet;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;

import app.document.log.Log2;
import app.document.sheet.core.ParseTask;
import app.document.sheet.core.SheetEvent;
import app.document.sheet.render.view.ContentView;
import app.document.util.DocError;
import app.document.util.DocException;
import app.sheet.address.CellAddress2;
import app.sheet.core.CellTouchInfo;
import app.sheet.core.event.ParseEvent;
import app.sheet.filter.FilteredSheet;
import app.sheet.formula.CellEvaluator;
import com.IxraNia.ReaderHost;
import com.IxraNia.WorkbookSource;
import com.IxraNia.XLSXSheetTabView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * The open workbook that the sheets work for: the default geometry, the task queue that parses
 * and searches off the caller's thread, the cancel checks of long loops, error reporting to the
 * host, and text search over the active sheet; and for the reader (NativeReaderImpl) opening the
 * .xlsx, the sheet on screen and its content view, sheet tabs, edits, saving and reverting.
 */
public class SheetContext implements TextSearchRecorder.SearchListener {

    private static final String TAG = "SheetContext";

    /**
     * Volatile because task threads read it in checkState while release sets it from another
     * thread.
     */
    private volatile boolean released = false;
    /** The default cell style index, or -1 when the workbook sets none. */
    protected int defaultStyle = -1;
    protected float defaultRowHeight = 20f;
    protected float defaultColWidth = 64f;
    protected final ReaderHost host;
    /**
     * One thread runs the tasks one at a time, in posting order. The save in dispatch re-posts
     * itself to run after the tasks queued before it, and relies on that order.
     */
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
        // Without a host, every host call below is skipped, so names and passwords then come only
        // from this object.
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
        // A file name given through the loader wins over the host's.
        if (loader.fileName != null) {
            return loader.fileName;
        }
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
        // shutdownNow drops the queued tasks and interrupts the running one; a later postTask is
        // rejected and only logged.
        tasks.shutdownNow();
        WorkbookModel model = workbook;
        if (model != null) {
            model.close();
        }
    }

    /** Whether changes just written are saved for good, so they leave the pending list. */
    public boolean shouldFlush() {
        return !released;
    }

    // ---- task queue ----

    public void postTask(Runnable task) {
        // The flag check skips most late posts. A post racing release still reaches the executor,
        // which rejects it below.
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
        // Only the first sheet loaded takes the screen; later loads redraw only if their sheet is
        // the one shown.
        if (activeSheet == null) {
            activeSheet = sheet;
        }
        requestRedraw(sheet);
    }

    /** A view of a sheet (a filtered sheet) is ready: it goes on screen in the sheet's place. */
    public void notifyAdapter(AdapterState sheet) {
        // Replaces the sheet on screen without touching filterBase, so the filter stays set up on
        // the unfiltered sheet.
        activeSheet = sheet;
        refresh();
    }

    /** A view of a sheet could not be made (no such filter); the screen stays as it is. */
    public void notifyAdapter(AdapterState sheet, Object reason) {
        // The sheet and the reason are ignored; only a redraw happens.
        refresh();
    }

    /** The sheet on screen. */
    public AdapterState getSheet() {
        return activeSheet;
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
        // Read once into a local, because the volatile field may change between the check and the
        // call.
        ContentView view = contentView;
        if (view != null) {
            view.postInvalidate();
        }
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
        // A null text repeats the last search; when there was none, the empty check below ends it.
        if (text == null) {
            text = searchText;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        searchText = text;
        SearchRequest previous = searchRequest;
        // The same text keeps the running request, so next and previous go on from its position; a
        // new text cancels it.
        if (previous != null && !text.equals(previous.searchText)) {
            previous.cancel();
        }
        searchRequest = new SearchRequest(text, direction);
        searchRecorder.search(searchRequest, this);
    }

    /** The results kept for a search were the other sheet's: the search stops, and a search reads the rows again. */
    private void forgetSearchResults() {
        SearchRequest previous = searchRequest;
        if (previous != null) {
            previous.cancel();
        }
        searchRecorder.clear();
    }

    public void clearSearch() {
        forgetSearchResults();
        // searchText is cleared too, so a later search with null text does nothing until a new
        // text is given.
        searchRequest = null;
        searchText = null;
    }

    @Override
    public void onSearchScheduled(final TextSearchRecorder.SearchState task) {
        postTask(new Runnable() {
            @Override
            public void run() {
                // Runs on the task queue after the tasks posted earlier, such as a sheet switch,
                // so it searches whichever sheet is on screen at that point.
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
        // Results of a request cancelled by a newer search or a sheet switch are dropped, so the
        // host sees only the current search.
        if (target.isCanceled()) {
            return;
        }
        AdapterState sheet = activeSheet;
        // Only a match moves the active row. The counts are sent either way, so a miss still
        // updates the host's index and total.
        if (result && sheet != null) {
            sheet.setActiveRow(row);
        }
        Bundle found = new Bundle();
        found.putInt("find_curIdx", index);
        found.putInt("find_total", total);
        sendMessage(101, found, null);
    }

    // ---- the reader's half: the workbook, the sheet on screen, edits, saving ----

    private volatile WorkbookModel workbook;
    private volatile ContentView contentView;
    private volatile boolean active = true;
    private String password;
    private boolean confirmed;
    private float titleOffset;
    private final Loader loader = new Loader();

    /** Where the workbook's file is, and how the host asked to open it. */
    public class Loader {
        String fileName;

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void openFile(String fileName) {
            setFileName(fileName);
        }

        public void openWithPassword(String fileName, String password) {
            setFileName(fileName);
            setPassword(password);
        }

        public void openFileDefault(String fileName) {
            setFileName(fileName);
        }
    }

    private volatile Object document;

    /** The open .xls workbook's stream (a WorkbookStream), or null. */
    public Object getDocument() {
        return document;
    }

    public void setDocument(Object document) {
        this.document = document;
    }

    /** Notes that a feature of the file was used (such as a formula cell of an .xls). */
    public void recordUsage(String key) {
        Log2.debug("SheetContext", "usage " + key);
    }

    public Loader getLoader() {
        return loader;
    }

    public WorkbookModel getWorkbook() {
        return workbook;
    }

    public AdapterState getActiveSheet() {
        return activeSheet;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /** Closes a workbook opened before, so the next load starts afresh. */
    public void prepareForLoad() {
        // The fields are cleared before the model is closed, so code reading them meanwhile gets
        // null rather than a closed model.
        WorkbookModel model = workbook;
        workbook = null;
        activeSheet = null;
        filterBase = null;
        // This takes the same lock as getFormulaCalculator, so the next use builds a calculator
        // for the new workbook.
        synchronized (formulas) {
            formulas.cellEvaluator = null;
        }
        if (model != null) {
            model.close();
        }
    }

    /** Whether the workbook can be opened this way: 2 opens with a password, which must be set. */
    public boolean canLoad(int reason) {
        if (getName() == null) {
            return false;
        }
        if (reason == 2) {
            // The password set here wins over the host's; if both are null or empty, the load is
            // refused.
            String pwd = password != null ? password : host != null ? host.getPassword() : null;
            return !TextUtils.isEmpty(pwd);
        }
        return true;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Opens the .xlsx (a temporary copy of it), reads its sheets and shows the active one; the
     * host gets the sheet tabs.
     */
    public DocError loadDocument() throws DocException {
        String path = getName();
        // This is checked before prepareForLoad, so a missing file leaves the workbook already
        // open in place.
        if (path == null || !new File(path).isFile()) {
            return DocError.ERROR_FILE_MISSING;
        }
        prepareForLoad();
        active = true;
        // A .csv or .html file never sets workbook. dispatch takes that as a read-only sheet, and
        // isDirty reports no edits.
        if (HtmlSheetAdapter.isTableFile(path)) {
            return loadTable(path);
        }
        WorkbookSource source = new WorkbookSource(this);
        source.setSourcePath(path);
        // Locale.ROOT keeps the lower-casing of the extension independent of the device's
        // language.
        if (!path.toLowerCase(Locale.ROOT).endsWith(".xls")) {
            // an .xlsx package is read from a temporary copy; an .xls through its BIFF file handle, with no parts
            source.prepareTempCopy(path, tempFolder());
        }
        WorkbookModel model = new WorkbookModel(this, source, path);
        // This must be set before showSheet below, which reads the sheet through this field. On an
        // open error the model stays here until the next load or release.
        workbook = model;
        DocError ret = model.openSheetReader(null);
        if (ret.isError()) {
            return ret;
        }
        showSheet(model.getActiveSheetIndex());
        if (host != null) {
            // Tabs are numbered from 1, and the listener subtracts 1 to get the sheet index: for
            // example, tab 3 shows sheet 2.
            LinkedHashMap<Integer, String> names = new LinkedHashMap<Integer, String>();
            for (int i = 0; i < model.getNumberOfSheets(); i++) {
                names.put(i + 1, model.getSheetName(i));
            }
            host.updateSheetTabs(new XLSXSheetTabView.OnSheetSwitchListener() {
                @Override
                public void onSheetSelected(int newPosition) {
                    showSheet(newPosition - 1);
                }
            }, names, model.getActiveSheetIndex() + 1);
        }
        return ret;
    }

    /** A .csv or .html file: its one sheet (HtmlSheetAdapter) goes on screen, the host gets its one tab. */
    private DocError loadTable(String path) {
        try {
            activeSheet = HtmlSheetAdapter.open(this, path);
        } catch (Exception e) {
            reportError(DocError.PARSE_FAILED, path, e);
            return DocError.PARSE_FAILED;
        }
        if (host != null) {
            LinkedHashMap<Integer, String> names = new LinkedHashMap<Integer, String>();
            names.put(1, activeSheet.getName());
            host.updateSheetTabs(new XLSXSheetTabView.OnSheetSwitchListener() {
                @Override
                public void onSheetSelected(int newPosition) {
                }
            }, names, 1);
            host.setSheetName(activeSheet.getName());
        }
        return DocError.SUCCESS;
    }

    private String tempFolder() {
        Activity activity = host != null ? host.getActivity() : null;
        // Without an activity, the JVM's temporary folder holds the copy.
        File folder = activity != null ? activity.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        return folder.getPath();
    }

    /** Puts the sheet (0-based) on screen. */
    public void showSheet(int index) {
        WorkbookModel model = workbook;
        AdapterState sheet = model != null ? model.getSheetAt(index) : null;
        // With no workbook, or no sheet at that index, the screen and the search stay as they
        // were.
        if (sheet == null) {
            return;
        }
        model.setActiveSheetIndex(index);
        activeSheet = sheet;
        // The search results and the running search belonged to the previous sheet.
        forgetSearchResults();
        // Layout comes before the scroll and the redraw, which use it.
        sheet.computeLayout();
        ContentView view = contentView;
        if (view != null) {
            view.scrollToOrigin();
        }
        if (host != null) {
            host.setSheetName(sheet.getName());
        }
        refresh();
    }

    /** The workbook's file name, without its folder. */
    public String getTitleText() {
        String name = getName();
        return name != null ? new File(name).getName() : "";
    }

    public SheetContext getSheetInfo() {
        return this;
    }

    public String getTitle() {
        return getTitleText();
    }

    /** The name of the sheet on screen. */
    public String getPageTitle() {
        AdapterState sheet = activeSheet;
        return sheet != null ? sheet.getName() : getTitleText();
    }

    public SheetData.Style getStyle(int xf) {
        WorkbookModel model = workbook;
        return model != null ? model.getStyle(xf) : null;
    }

    public void attachContentView(ContentView view) {
        contentView = view;
    }

    /** The host's title bar over the sheet, as a negative offset. */
    public void setTitleOffset(float offset) {
        titleOffset = offset;
        refresh();
    }

    public float getTitleOffset() {
        return titleOffset;
    }

    public void fitToScreen() {
        ContentView view = contentView;
        if (view != null) {
            view.fitToScreen();
        }
    }

    /** A pinch on the sheet begins, at the sheet's zoom: the host hears it. */
    public void onScaleBegin(float zoom) {
        if (host != null) {
            host.onScaleBegin(zoom);
        }
    }

    /** A pinch on the sheet ends, at the zoom it left. */
    public void onScaleEnd(float zoom) {
        if (host != null) {
            host.onScaleEnd(zoom);
        }
    }

    /** Draws a screen's worth of the sheet on screen, page by page downwards. */
    public Bitmap renderPage(int page, boolean withoutPadding, float zoom, int width, int height) {
        ContentView view = contentView;
        return view != null ? view.renderPage(page, withoutPadding, zoom, width, height) : null;
    }

    /** The sheet that the column filter is set up on (a FilteredSheet shows a view of it). */
    private volatile AdapterState filterBase;

    /**
     * The host's column filter, on the task queue: 336 sets it up on the sheet on screen (its
     * button over the header cell; the host hears 308, and a tap on the button sends the column's
     * values as 309), 337 shows only the rows of the host's choice (the bundle of 309 with the
     * chosen values under "selcontents" and "strategy" naming one of the strategies) in a
     * FilteredSheet. Other actions have nothing to do here.
     */
    public void handleAction(final int action, final Object arg) {
        Log2.debug(TAG, "handleAction " + action);
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    AdapterState sheet = activeSheet;
                    if (action == 336 && sheet != null) {
                        // On a filtered view, the base stays the sheet the filter was set up on. A
                        // new filter then starts from all the rows rather than from the filtered
                        // ones.
                        if (!(sheet instanceof FilteredSheet)) {
                            filterBase = sheet;
                        }
                        filterBase.computeLayout();
                        filterBase.handleEvent(ParseEvent.INIT_FILTER_COLUMN, null);
                        refresh();
                    } else if (action == 337 && filterBase != null && arg instanceof Bundle) {
                        // A new FilteredSheet is made from the base each time; an earlier filtered
                        // view is not reused.
                        new FilteredSheet(SheetContext.this, filterBase).handleEvent(ParseEvent.APPLY_FILTER, (Bundle) arg);
                    }
                } catch (Exception e) {
                    // An exception thrown inside an executor task would otherwise go unseen, so it
                    // is reported here.
                    reportError(DocError.SHEET_EVENT_FAILED, "action " + action, e);
                }
            }
        });
    }

    /**
     * Answers the host's question about the workbook: its sheets and the one on screen; for a
     * .csv or .html sheet (or its filtered view) also the rows shown, as HtmlTable's grid
     * ("table": a JSON object whose "data" holds the rows' HTML).
     */
    public void handleSheetRequest(Bundle request, Bundle result) {
        WorkbookModel model = workbook;
        if (model != null) {
            model.saveState(result);
        }
        AdapterState sheet = activeSheet;
        // Only these sheets have an HTML grid to give; other sheets answer with the workbook's
        // state alone.
        if (sheet instanceof HtmlSheetAdapter || sheet instanceof FilteredSheet) {
            try {
                result.putString("table", HtmlSheetAdapter.toHtmlTable(sheet).toGridJson().toString());
            } catch (DocException e) {
                reportError(DocError.SHEET_EVENT_FAILED, "table", e);
            }
        }
    }

    public Bundle getSheetState() {
        WorkbookModel model = workbook;
        Bundle state = model != null ? model.saveState(new Bundle()) : new Bundle();
        state.putBoolean("dirty", isDirty());
        return state;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void reportSheetError(AdapterState sheet, DocError error) {
        onSheetError(sheet, error);
    }

    /** A sheet could not be read at all: the host hears it as an open result (action 19). */
    public void onLoadFailed() {
        sendMessage(19, null, DocError.PARSE_FAILED);
    }

    public boolean isDirty() {
        WorkbookModel model = workbook;
        if (model == null) {
            return false;
        }
        for (int i = 0; i < model.getNumberOfSheets(); i++) {
            // Every sheet of a WorkbookModel is taken to be a SheetAdapter here.
            if (((SheetAdapter) model.getSheetAt(i)).hasEdits()) {
                return true;
            }
        }
        return false;
    }

    /** Applies the edits still pending to the sheets' row blocks. */
    public void flush() {
        WorkbookModel model = workbook;
        for (int i = 0; model != null && i < model.getNumberOfSheets(); i++) {
            model.getSheetAt(i).flush();
        }
    }

    /**
     * Runs the host's request on the task queue: SAVE_FILE writes the workbook (to the bundle's
     * "path", else over the file it came from), HANDLE_MODIFICATION puts the bundle's "text"
     * into the cell at "row" and "col" of sheet "sheet" (0-based; the sheet on screen without
     * it) and calculates the workbook's formulas again, HANDLE_REVERT reads the workbook again,
     * dropping the edits.
     */
    public void dispatch(final SheetEvent event) {
        postTask(new Runnable() {
            // This is false on a save's first run and true once the task has re-posted itself, so
            // a save is posted again only once.
            boolean queued;

            @Override
            public void run() {
                WorkbookModel model = workbook;
                AdapterState shown = activeSheet;
                // A read-only sheet is reported, and the task then ends at the null check below; a
                // revert there does nothing either.
                if (model == null && shown != null && event.type != ParseEvent.HANDLE_REVERT) {
                    // a .csv or .html sheet (HtmlSheetAdapter, read-only) or its filtered view takes no edit and is not written
                    reportError(event.type == ParseEvent.SAVE_FILE ? DocError.SAVE_FAILED : DocError.SHEET_EVENT_FAILED,
                            event.type + " of read-only " + shown.getName());
                }
                if (model == null) {
                    return;
                }
                if (event.type == ParseEvent.SAVE_FILE && !queued) {
                    // the save goes behind the formula results that the edits before it queued
                    queued = true;
                    postTask(this);
                    return;
                }
                Bundle args = event.args != null ? event.args : new Bundle();
                try {
                    if (event.type == ParseEvent.SAVE_FILE) {
                        // Bundle.getString falls back to the workbook's own file name when "path"
                        // is absent or null, so the save overwrites the source.
                        String target = args.getString("path", getName());
                        model.save(new File(target));
                    } else if (event.type == ParseEvent.HANDLE_MODIFICATION) {
                        // The sheet defaults to the one on screen; row and col default to 0 when
                        // they are absent.
                        int index = args.getInt("sheet", model.getActiveSheetIndex());
                        SheetAdapter sheet = (SheetAdapter) model.getSheetAt(index);
                        // The formulas are calculated again only when the text was set.
                        if (sheet == null || !sheet.setCellText(args.getInt("row"), args.getInt("col"), args.getString("text"))) {
                            reportError(DocError.SHEET_EVENT_FAILED, "edit " + args);
                        } else {
                            // the kept results were the cells' before the edit (a search already queued runs on)
                            searchRecorder.clear();
                            recalculate(sheet);
                        }
                    } else if (event.type == ParseEvent.HANDLE_REVERT) {
                        // loadDocument closes the current model first, so the edits are dropped
                        // and the workbook's own active sheet comes back on screen.
                        loadDocument();
                    }
                } catch (Exception e) {
                    reportError(event.type == ParseEvent.SAVE_FILE ? DocError.SAVE_FAILED : DocError.SHEET_EVENT_FAILED,
                            String.valueOf(event.type), e);
                }
            }
        });
    }

    // ---- formulas ----

    private final FormulaSheetEvaluator formulas = new FormulaSheetEvaluator();

    /** The calculator of the workbook's formula cells, made for the workbook on first use. */
    public CellEvaluator getFormulaCalculator() {
        synchronized (formulas) {
            // The calculator is made on first use for the current workbook. prepareForLoad clears
            // it under the same lock, so the next workbook gets its own.
            if (formulas.cellEvaluator == null) {
                formulas.init(workbook);
            }
            return formulas.cellEvaluator;
        }
    }

    /** Whether the calculator computes again over a cached result: after an edit it does. */
    public boolean getEvaluationContext() {
        return true;
    }

    public void post(Runnable task) {
        postTask(task);
    }

    /** Formula results changed: the sheet on screen is drawn again. */
    public void notifyFormulaCalculated() {
        requestRedraw(activeSheet);
    }

    /**
     * After an edit, every formula cell of the sheet, then of the workbook's other sheets (which
     * may read the edited cell), is calculated again on the task queue.
     */
    void recalculate(AdapterState sheet) throws DocException {
        synchronized (formulas) {
            // A calculator not yet built needs no reset: it will be built from the edited
            // workbook.
            if (formulas.cellEvaluator != null) {
                formulas.reset();
            }
        }
        // The edited sheet goes first, then the others in index order.
        queueFormulas(sheet);
        WorkbookModel model = workbook;
        for (int i = 0; model != null && i < model.getNumberOfSheets(); i++) {
            AdapterState other = model.getSheetAt(i);
            if (other != null && other != sheet) {
                queueFormulas(other);
            }
        }
    }

    /**
     * Queues the calculation of the sheet's formula cells; the rows not shown yet have their
     * cells read first, and a huge sheet's blocks not read yet are read.
     */
    private void queueFormulas(AdapterState sheet) throws DocException {
        if (sheet instanceof HugeSheetAdapter) {
            ((HugeSheetAdapter) sheet).readAllBlocks();
        }
        // Rows are counted from 1 up to and including the last row number; a row that is not a
        // CellContext is passed over.
        for (int r = 1; r <= sheet.getLastRowNum(); r++) {
            RowItem item = sheet.getRow(r);
            if (item instanceof CellContext) {
                ((CellContext) item).loadCells(1, 16384);
                ((CellContext) item).forEachCell(this, new CellContext.CellVisitor() {
                    @Override
                    public void visitCell(SheetCell cell) {
                        // A cell with a non-null style counts as a formula cell here, the same
                        // test onCellTapped uses for hasFormula.
                        if (cell.getStyle() != null) {
                            formulas.addListener(cell);
                        }
                    }
                });
            }
        }
        // This runs once all of the sheet's formula cells have been added.
        formulas.flushPending(this, sheet);
    }

    /** A tap on a cell: the host gets the cell for its edit panel. */
    public void onCellTapped(int row, int column, PointF point) {
        AdapterState sheet = activeSheet;
        if (sheet == null || host == null) {
            return;
        }
        // a tap in a merged range is a tap on its first cell, the one it shows
        MergeRegions.MergeRange merge = sheet.getMergeRange(row, column);
        if (merge != null) {
            row = merge.firstRow;
            column = merge.firstCol;
        }
        CellTouchInfo info = new CellTouchInfo(point, CellTouchInfo.TouchType.SINGLE_TAP);
        info.cellAddress = new CellAddress2();
        info.cellAddress.row = row;
        info.cellAddress.column = column;
        info.row = row;
        info.column = column;
        info.sheetIndex = sheet.getSheetIndex();
        info.sheetName = sheet.getName();
        try {
            RowItem item = sheet.getRow(row);
            SheetCell cell = item != null ? item.loadCell(sheet, column) : null;
            info.xfIndex = cell != null ? cell.getRowSpan() : -1;
            if (cell != null) {
                info.hasFormula = cell.getStyle() != null;
                info.formula = info.hasFormula ? cell.getStyle().getFormula() : null;
            }
            info.text = sheet.getCellText(row, column);
        } catch (DocException e) {
            // A read failure still opens the panel, with whatever fields were filled before it.
            e.printStackTrace();
        }
        // Only a workbook sheet has hyperlinks; on other sheets the field is left unset.
        if (sheet instanceof SheetAdapter) {
            info.hyperlink = ((SheetAdapter) sheet).getHyperlink(row, column);
        }
        host.showEditPanel(info, false);
    }

    /** Shows a cell as its sheet formats it, or as its own text. */
    class TextFormatter implements CellFormatter {

        @Override
        public boolean isColumnHidden(int col) {
            AdapterState sheet = activeSheet;
            ColumnLayout.ColumnInfo info = sheet != null ? sheet.getColumnInfo(col) : null;
            // A column with no info counts as shown.
            return info != null && info.hidden;
        }

        @Override
        public AdapterState getDefaultFormat() {
            return activeSheet;
        }

        @Override
        public String format(AdapterState sheet, SheetCell cell, SheetData.SheetColumn style) {
            // A missing cell formats to null rather than to empty text.
            if (cell == null) {
                return null;
            }
            SpannableStringBuilder text = sheet != null ? sheet.formatCell(cell, style) : null;
            // Without a sheet, or when the sheet formats the cell to null, the cell's own display
            // text is used.
            return text != null ? text.toString() : cell.getDisplayText();
        }
    }
}
