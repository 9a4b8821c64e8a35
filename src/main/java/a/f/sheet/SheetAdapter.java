package a.f.sheet;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import app.document.log.Log2;
import app.document.sheet.model.ColumnInfo;
import app.document.sheet.model.HyperlinkInfo;
import app.document.util.DocError;
import app.document.util.DocException;
import app.sheet.cell.CellChange;
import app.sheet.cell.CellListener;
import app.sheet.cell.RowQuery;
import app.sheet.core.event.ParseEvent;
import app.sheet.filter.ColumnFilters;
import app.sheet.formula.CellStyle2;
import app.sheet.formula.WorkbookAdapter;
import app.office.format.FormatCache;
import app.office.format.NumberFormatUtil;
import app.office.format.NumericFormat;
import com.tencent.mtt.external.reader.utils.FileUtils2;

import com.ximpleware.AutoPilot;
import com.ximpleware.ModifyException;
import com.ximpleware.NavException;
import com.ximpleware.VTDException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;

import org.apache.poi.ss.usermodel.DateUtil;

import java.io.FileInputStream;
import java.text.Format;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An XLSX worksheet of the open workbook. The sheet's XML is split at its &lt;sheetData&gt;: the
 * rest (dimension, views, format, columns, merges, links) is parsed once, the rows in blocks
 * (SheetRowProvider, RowBlock) whose cells load when a row is first read.
 */
public class SheetAdapter implements AdapterState, WorksheetParser.SheetListener {

    private static final String TAG = "SheetAdapter";

    /** How the sheet's rows are loaded: all blocks at once, or block by block as the view needs them. */
    public enum LoadMode {NORMAL, HUGE}

    protected SheetContext sheetContext;
    protected final int sheetIndex;
    protected final String sheetName;
    protected final String sheetFileName;
    /** The format applied to each edited cell of the sheet's row blocks. */
    public FormatApplier w;
    /** Row styles by row number. */
    protected final HashMap<Integer, CellStyle2> rowStyles = new HashMap<Integer, CellStyle2>();
    protected AdapterState.SheetMode mode = AdapterState.SheetMode.NORMAL;
    /**
     * Volatile because getState and computeLayout read it without taking the lock that parseSheet
     * holds while it sets it.
     */
    protected volatile AdapterState.SheetState state = AdapterState.SheetState.INIT;
    protected final SheetRowProvider rowBlocks;
    protected final ColumnLayout columns;
    protected final MergeRegions merges = new MergeRegions();
    protected UrlCache hyperlinks;
    /** The pictures and charts anchored to the sheet's cells (its drawing part). */
    protected Vector<DrawingObject> drawings = new Vector<>();
    protected VTDNav sheetHead;
    protected AutoPilot sheetHeadHandler;
    /**
     * Guards parsing and saving, and lockData and unlockData expose it. It is reentrant, so a
     * thread holding it may still call save or parse.
     */
    protected final ReentrantLock lock = new ReentrantLock();
    protected final SheetSettings viewport = new SheetSettings(this);
    /** The sheet's view settings (zoom, grid lines, top left cell), as WorksheetParser reads them. */
    protected Bundle viewOptions = new Bundle();
    protected Bundle dimension;
    private SheetSplitter splitter;
    private CellFormatter formatter;
    private int activeRow = -1;
    private boolean edited;
    private int linkCount;
    /**
     * Starts with the workbook's default; onSheetFormat replaces it with the sheet's own.
     */
    private float rowHeight;
    /** The first cells of the sheet's shared formulas read so far, by index; the rows read for them; the workbook that moves their formulas. */
    private final Map<String, SheetCell> sharedFormulas = new ConcurrentHashMap<String, SheetCell>();
    /**
     * How many rows, counted from row 1, were read to find first cells; prepareParse resets it.
     */
    private final AtomicInteger sharedRowsRead = new AtomicInteger();
    private WorkbookAdapter sharing;

    public SheetAdapter(SheetContext context, int sheetIndex, String sheetName, String sheetFileName) {
        this.sheetContext = context;
        this.sheetIndex = sheetIndex;
        this.sheetName = sheetName;
        this.sheetFileName = sheetFileName;
        this.rowBlocks = createRowProvider(context);
        this.columns = new ColumnLayout(context);
        this.rowHeight = context.getDefaultRowHeight();
    }

    /** The provider of the sheet's rows: row blocks of the sheet's XML. */
    protected SheetRowProvider createRowProvider(SheetContext context) {
        return new SheetRowProvider(context, this);
    }

    public void checkCancelled() throws DocException {
        sheetContext.checkState();
    }

    /** Throws once the workbook is closed or put away (NativeReaderImpl.closeDocument), so a parse on it stops. */
    public void ensureActive() throws DocException {
        // checkState may throw first; an inactive context is then reported as a cancel.
        sheetContext.checkState();
        if (!sheetContext.isActive()) {
            throw new DocException(DocError.OPERATION_CANCELLED);
        }
    }

    /**
     * Opens the sheet's XML: the workbook's part of that name, or the file sheetFileName names;
     * null when it can't be read.
     */
    public InputStream openStream() {
        WorkbookModel workbook = sheetContext.getWorkbook();
        if (workbook != null) {
            // With a workbook the name is a part in the package, without one it is a file path.
            return workbook.openPart(sheetFileName);
        }
        try {
            return new FileInputStream(sheetFileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public InputStream openSheetStream() {
        return openStream();
    }

    public void addStyle(int row, CellStyle2 style) {
        synchronized (rowStyles) {
            rowStyles.put(row, style);
        }
    }

    public LoadMode getLoadMode() {
        return mode == AdapterState.SheetMode.HUGE ? LoadMode.HUGE : LoadMode.NORMAL;
    }

    /** Forgets what an earlier parse left, before the sheet is parsed again. */
    protected void prepareParse() {
        // Cleared before parsing, or a second parse would add its blocks, columns and merges to
        // the old ones.
        state = AdapterState.SheetState.INIT;
        sharedFormulas.clear();
        sharedRowsRead.set(0);
        rowBlocks.clearRowBlocks();
        columns.clear();
        merges.clear();
    }

    /** Parses a piece of the sheet's XML as the sheet head; false when it isn't well formed. */
    protected boolean parseRowData(byte[] xml) {
        try {
            VTDGen gen = new VTDGen();
            gen.setDoc(xml);
            // A cancelled workbook stops here, before the VTD parse.
            sheetContext.checkState();
            // Namespace-aware, which DrawingReader's r: XPath on this head needs.
            gen.parse(true);
            sheetHead = gen.getNav();
            sheetHeadHandler = new AutoPilot(sheetHead);
            return true;
        } catch (Exception e) {
            Log2.debug(TAG, "parseRowData " + e);
            return false;
        }
    }

    /**
     * Reads the sheet's parts outside &lt;sheetData&gt;; true when they changed the layout
     * (columns or merges).
     */
    protected boolean applyHeader(VTDNav head, AutoPilot pilot) {
        sheetHead = head;
        sheetHeadHandler = pilot;
        // Counted before the head is read, to see whether it added merges.
        int merged = countMerges();
        WorksheetParser.parseSheetViews(this, head, pilot);
        WorksheetParser.parseDimension(this, head, pilot);
        WorksheetParser.parseSheetFormat(this, head, pilot);
        // 0 when the sheet has no dimension.
        int maxCol = dimension != null ? dimension.getInt(WorksheetParser.dimensionColMax, 0) : 0;
        // New columns count as a layout change only when the sheet had none before.
        boolean hadCols = columns.columns.size() > 0;
        try {
            WorksheetParser.parseCols(sheetContext, this, head, pilot, maxCol);
        } catch (DocException e) {
            // A failure in cols is reported and the rest of the head is still read.
            onError(e.error, "cols", e);
        }
        WorksheetParser.parseMergeCells(this, head, pilot);
        WorksheetParser.parseHyperLinks(this, head, pilot, sheetContext.getWorkbook() != null
                ? sheetContext.getWorkbook().getSheetRelationships(sheetFileName) : null);
        // Replaces the drawings of any earlier parse.
        drawings = DrawingReader.read(sheetContext, sheetFileName, head);
        return countMerges() != merged || (!hadCols && columns.columns.size() > 0);
    }

    private int countMerges() {
        final int[] count = {0};
        merges.forEachRange(new MergeRegions.RegionVisitor() {
            @Override
            public void visit(MergeRegions.MergeRange range) {
                count[0]++;
            }
        });
        return count[0];
    }

    /** Puts the merges on the loaded rows; true when there were rows to put them on. */
    protected boolean recalculate(boolean all) {
        return rowBlocks.applyToBlocks(merges);
    }

    protected void prepareHyperlinks() {
        if (hyperlinks == null) {
            hyperlinks = new UrlCache();
        }
    }

    protected void refreshHyperlinks() {
        sheetContext.requestRedraw(this);
    }

    @Override
    public void refresh(app.sheet.core.SheetRefresh.RefreshType type, Object arg) {
        sheetContext.requestRedraw(this);
    }

    protected boolean hasHyperlinks() {
        return linkCount > 0;
    }

    /** The link of a cell, or null. */
    public String getHyperlink(int row, int column) {
        return rowBlocks.getHyperlink(row, column);
    }

    /** Tells the callback once the row is loaded; every row of a sheet loaded whole is. */
    public void addRowListener(int rowId, SheetCallback cb) {
        // Called at once, since the rows are already loaded.
        cb.onSheet(this);
    }

    /** Parses the sheet, or a block of it, or lets blocks go. */
    public void onParse(ParseEvent eventType, Bundle params) throws DocException {
        if (eventType == ParseEvent.SHEET_DATA) {
            parseSheet();
        } else if (eventType == ParseEvent.BLOCK) {
            rowBlocks.appendRowBlock();
        } else if (eventType == ParseEvent.CLEANUP_EXPIRED_BLOCK) {
            rowBlocks.recycleBlocks(viewport.firstRow, viewport.lastRow);
        }
    }

    private void parseSheet() throws DocException {
        // The lock covers the whole parse. onSheetLoaded runs after it is released, and only when
        // the parse succeeded.
        lock.lock();
        try {
            prepareParse();
            splitter = new SheetSplitter();
            InputStream in = openSheetStream();
            if (in == null || !splitter.preSplit(this, in)) {
                FileUtils2.closeQuietly(in);
                throw new DocException(DocError.PARSE_FAILED, "no sheetData in " + sheetFileName);
            }
            FileUtils2.closeQuietly(in);
            // A negative end means the first pass didn't find the end of sheetData. Each pass
            // opens a new stream because the previous one was read and closed.
            if (splitter.offsetSheetDataEnd < 0) {
                in = openSheetStream();
                splitter.postSplit(this, in);
                FileUtils2.closeQuietly(in);
            }
            in = openSheetStream();
            byte[] head = splitter.readWithoutSheetData(in, SheetSplitter.SplitTarget.SHEET_DATA);
            FileUtils2.closeQuietly(in);
            if (head == null || !parseRowData(head)) {
                throw new DocException(DocError.PARSE_FAILED, "sheet head of " + sheetFileName);
            }
            // The result isn't needed here, since the merges are put on the rows below anyway.
            applyHeader(sheetHead, sheetHeadHandler);
            for (Integer offset : splitter.rowOffsets) {
                rowBlocks.addPendingRow(offset);
            }
            // offsetSheetDataEnd - 1 is the last offset of row data, so the last pending row ends
            // there.
            rowBlocks.setLastPendingRow(splitter.offsetSheetDataEnd - 1);
            // Every block is read now; checkState between blocks lets a cancel stop the loop.
            while (rowBlocks.appendRowBlock() != null) {
                sheetContext.checkState();
            }
            // Merges, then links, are applied only once all rows exist.
            recalculate(true);
            rowBlocks.applyHyperlinks(hyperlinks);
            // Drawings come after the rows, so their anchors find their rows.
            for (DrawingObject drawing : drawings) {
                drawing.onSheet(this);
                drawing.loadDrawable();
            }
            // READY is set only after every step above has succeeded.
            state = AdapterState.SheetState.READY;
        } catch (IOException e) {
            state = AdapterState.SheetState.FAILED;
            throw new DocException(DocError.PARSE_FAILED, sheetFileName + ": " + e);
        } catch (DocException e) {
            state = AdapterState.SheetState.FAILED;
            throw e;
        } finally {
            lock.unlock();
        }
        sheetContext.onSheetLoaded(this);
    }

    // ---- edits ----

    /**
     * Puts new text into a cell, which keeps its cell format: a number stays a number, a text
     * starting with "=" is a formula (calculated with the workbook's other formulas after the
     * edit), other text becomes a shared string. The edit shows at once and is written into the
     * sheet's XML when the workbook is saved.
     */
    public boolean setCellText(int row, int column, String text) throws DocException {
        RowQuery query = new RowQuery(row, column, text, RowQuery.ChangeKind.CONTENT);
        // Optional minus, digits, an optional fraction, an optional exponent. "1.5e3" and "-2" are
        // numbers; ".5", "+1" and "1." are text.
        boolean number = text != null && text.matches("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?");
        // A lone "=" is text.
        boolean formula = text != null && text.length() > 1 && text.startsWith("=");
        WorkbookModel workbook = sheetContext.getWorkbook();
        // Only shared-string text goes to the row cache. The new cell below stores
        // query.stringIndex as its value.
        if (!number && !formula && workbook != null && workbook.getRowCache() != null) {
            workbook.getRowCache().handleModification(query);
        }
        // Nothing changes when the row blocks don't take the query.
        if (!rowBlocks.handleModification(query)) {
            return false;
        }
        CellContext target = query.getResult();
        // an edit below the sheet's rows makes them reach it, so that its formula is calculated with the others
        rowBlocks.updateBounds(row, target.bottom);
        // The cells are loaded first, so the old cell and its format are found.
        target.loadCells(column, column);
        SheetCell old = target.getCell(column);
        if (old != null) {
            // The old cell stops sharing its formula before it is replaced.
            WorkbookAdapter.unshare(this, old);
        }
        // the cell's format: an .xlsx cell's style index, an .xls cell's format (CellRecord.getRowSpan)
        int style = old != null ? old.getRowSpan() : -1;
        // Numbers and formulas get type 2, the numeric type that formatCell formats; text gets
        // type 0. A formula cell has no value until it is calculated.
        XlsxCell cell = number || formula ? new XlsxCell(row, column, 2, style, number ? text : null, number ? text : null)
                : new XlsxCell(row, column, 0, style, String.valueOf(query.stringIndex), text);
        if (formula) {
            cell.setFormula(text.substring(1));
        }
        CellChange change = new CellChange(query, cell);
        // The change goes into the block before it is applied, so that a save writes it.
        target.block.addChange(change);
        change.cell.setRow(target);
        change.cell.apply();
        edited = true;
        sheetContext.requestRedraw(this);
        return true;
    }

    /**
     * A formula cell read from the sheet: the first cell of a shared formula is kept, another cell
     * of it gets the first one's formula moved to it (WorkbookAdapter.share); where the first
     * one's row was not read yet, the rows above are read until it is.
     */
    void share(SheetCell cell) throws DocException {
        String index = WorkbookAdapter.sharedIndexOf(cell);
        // Reads rows down from row 1 until the first cell of this shared formula turns up or the
        // row above is reached. A cell in row 10 reads at most rows 1 to 9. incrementAndGet gives
        // each call a row of its own.
        while (index != null && !sharedFormulas.containsKey(index) && sharedRowsRead.get() + 1 < cell.getRowIndex()) {
            RowItem item = getRow(sharedRowsRead.incrementAndGet());
            if (item instanceof CellContext) {
                ((CellContext) item).loadCells(1, 16384);
            }
        }
        synchronized (sharedFormulas) {
            // Created once, on first use, under the lock.
            if (sharing == null) {
                sharing = new WorkbookAdapter().nameSheets(sheetContext.getWorkbook());
            }
            sharing.share(sheetIndex, cell, sharedFormulas);
        }
    }

    /** A formula cell's new result: written into the sheet's XML with the edits, also on a sheet not edited itself. */
    public void recordResult(SheetCell cell) {
        RowQuery query = new RowQuery(cell.getRowIndex(), cell.getColumnIndex(), cell.getFormulaText(), RowQuery.ChangeKind.CONTENT);
        // Recorded only where the row has a block; edited is set, so the sheet is written out even
        // without edits of its own.
        if (rowBlocks.handleModification(query) && query.getResult().block != null) {
            query.getResult().block.addChange(new CellChange(query, cell));
            edited = true;
        }
    }

    public boolean hasEdits() {
        return edited;
    }

    /** Reads the row blocks not read yet, so that the sheet is written back with all its rows. */
    public void readAllBlocks() throws DocException {
        while (rowBlocks.appendRowBlock() != null) {
            sheetContext.checkState();
        }
    }

    /** Writes the sheet's XML with its edited rows. */
    public boolean save(OutputStream buf, CellListener cl) throws IOException, ModifyException,
            XPathParseException, XPathEvalException, NavException, VTDException {
        lock.lock();
        try {
            InputStream in = openSheetStream();
            // Without a splitter, the sheet was never parsed and can't be written.
            boolean ok = splitter != null && splitter.writeSheetDataHead(in, buf);
            FileUtils2.closeQuietly(in);
            if (!ok) {
                sheetContext.reportError(DocError.SAVE_FAILED, "sheet head of " + sheetFileName);
                return false;
            }
            // The order is the head up to sheetData, then the rows with their changes, then the
            // tail; each part is read from a new stream.
            rowBlocks.flushModifications(buf, cl);
            in = openSheetStream();
            ok = splitter.writeSheetDataTail(in, buf);
            FileUtils2.closeQuietly(in);
            return ok;
        } finally {
            lock.unlock();
        }
    }

    // ---- WorksheetParser.SheetListener ----

    @Override
    public void onBegin() {
    }

    @Override
    public void onDimension(Bundle dimension) {
        this.dimension = dimension;
    }

    @Override
    public void onSheetViews(Bundle sheetViews) {
        // Later views overwrite the keys of earlier ones.
        viewOptions.putAll(sheetViews);
    }

    @Override
    public void onMergeCells(ArrayList<String> mergeCellRefs) {
        merges.addRanges(mergeCellRefs);
    }

    @Override
    public void onCols(ArrayList<ColumnInfo> colsInfo) {
        columns.addCols(colsInfo);
    }

    @Override
    public void onSheetFormat(Bundle sheetFormat) {
        // the sheet's own defaults, which leave the other sheets' as they are
        rowHeight = sheetFormat.getFloat(WorksheetParser.defaultRowHeight, rowHeight);
        columns.defaultWidth = sheetFormat.getFloat(WorksheetParser.defaultColWidth, columns.defaultWidth);
    }

    /** The sheet's default row height. */
    @Override
    public float getRowHeight() {
        return rowHeight;
    }

    @Override
    public void onHyperlinks(ArrayList<HyperlinkInfo> hyperLinks) {
        prepareHyperlinks();
        hyperlinks.addUrls(hyperLinks);
        // A running total over every batch of links.
        linkCount += hyperLinks.size();
    }

    @Override
    public void onError(DocError error, String parserPart, Exception e) {
        sheetContext.reportError(error, sheetFileName + " " + parserPart, e);
    }

    // ---- AdapterState ----

    @Override
    public SheetState getState() {
        return state;
    }

    @Override
    public void setState(SheetState state) {
        this.state = state;
    }

    @Override
    public SheetMode getMode() {
        return mode;
    }

    @Override
    public String getName() {
        return sheetName;
    }

    @Override
    public int getSheetIndex() {
        return sheetIndex;
    }

    @Override
    public String getSheetPath() {
        return sheetFileName;
    }

    @Override
    public RowItem getRow(int index) throws DocException {
        return rowBlocks.getRow(index);
    }

    @Override
    public ArrayList<RowItem> getRowsInRange(float top, float bottom, boolean skipHidden) throws DocException {
        return rowBlocks.getRowsByPosition(top, bottom, skipHidden);
    }

    @Override
    public boolean visitRows(float top, float bottom, boolean skipHidden, RowVisitor visitor) throws DocException {
        return rowBlocks.visitRowsByPos(top, bottom, skipHidden, visitor);
    }

    @Override
    public void forEachRow(RowVisitor visitor) throws DocException {
        rowBlocks.visitAllRows(visitor);
    }

    @Override
    public int findRowIndex(float y) throws DocException {
        return rowBlocks.getRowIndexAt(y);
    }

    @Override
    public boolean isRowHidden(int index) {
        try {
            RowItem row = getRow(index);
            // False when the row is missing or can't be read.
            return row != null && row.isHidden();
        } catch (DocException e) {
            return false;
        }
    }

    @Override
    public int getLastRowNum() {
        return rowBlocks.maxRow;
    }

    @Override
    public Bundle getRowData(int row) throws DocException {
        return rowBlocks.getRowBundle(row);
    }

    @Override
    public float getTotalHeight() {
        return rowBlocks.contentBottom;
    }

    @Override
    public int getActiveRow() {
        return activeRow;
    }

    @Override
    public void setActiveRow(int row) {
        activeRow = row;
    }

    @Override
    public ArrayList<ColumnLayout.ColumnInfo> getColumnsInRange(float left, float right) throws DocException {
        return columns.getColumnsInRange(left, right);
    }

    @Override
    public ColumnLayout.ColumnInfo getColumnInfo(int col) {
        return columns.getColumn(col);
    }

    @Override
    public ColumnLayout.ColumnInfo getColumnAt(float x) throws DocException {
        return columns.getColumnAt(x);
    }

    @Override
    public TreeMap<Integer, ColumnLayout.ColumnInfo> getColumnMap(float start, float end) throws DocException {
        return columns.getColumnMap(start, end);
    }

    @Override
    public Bundle getColumnBounds(int first, int last) {
        return columns.getColumnBounds(first, last);
    }

    @Override
    public boolean matchesAny(float left, float right, CellPredicate predicate) throws DocException {
        return columns.forEachColumn(left, right, predicate);
    }

    @Override
    public MergeRegions.MergeRange getMergeRange(int row, int column) {
        return merges.findRangeAt(row, column);
    }

    @Override
    public void clearMergeRegions() {
        merges.clearProcessed();
    }

    /** Every merged range of the sheet. */
    public void forEachMerge(MergeRegions.RegionVisitor visitor) {
        merges.forEachRange(visitor);
    }

    @Override
    public String getCellText(int row, int column) throws DocException {
        RowItem item = getRow(row);
        SheetCell cell = item != null ? item.loadCell(this, column) : null;
        if (cell == null) {
            return null;
        }
        // A cell's style index is what getRowSpan returns (see setCellText).
        return formatter != null ? formatter.format(this, cell, getSheetColumn(cell.getRowSpan()))
                : cell.getDisplayText();
    }

    @Override
    public String getSharedString(int index) {
        WorkbookModel workbook = sheetContext.getWorkbook();
        return workbook != null ? workbook.getSharedString(index) : null;
    }

    @Override
    public SheetData getData() {
        WorkbookModel workbook = sheetContext.getWorkbook();
        return workbook != null ? workbook.getAlignments() : null;
    }

    @Override
    public SheetData.SheetColumn getSheetColumn(int index) {
        SheetData data = getData();
        return data != null ? data.getStyleAt(index) : null;
    }

    @Override
    public CellStyle2 getCellStyle(int index) {
        synchronized (rowStyles) {
            return rowStyles.get(index);
        }
    }

    /**
     * The cell's text: a number (or a formula's numeric result) through its style's number format,
     * a date as its date format shows it; other cells as the XML holds them.
     */
    @Override
    public SpannableStringBuilder formatCell(SheetCell cell, SheetData.SheetColumn style) {
        String text = cell.getDisplayText();
        WorkbookModel workbook = sheetContext.getWorkbook();
        if (text != null && style != null && style.formatCode != null && workbook != null
                && cell.getCachedFormulaResultType() == 2 && !Double.isNaN(cell.getNumericValue())) {
            double value = cell.getNumericValue();
            FormatCache formats = workbook.getFormats();
            Format format = formats.getFormat(value, style.formatId, style.formatCode, false);
            // Formats from the cache may be shared between callers. java.text formats are not
            // thread-safe, and setValue changes this one's state.
            synchronized (format) {
                if (NumberFormatUtil.isValidDateValue(value) && NumberFormatUtil.isDateFormat(style.formatId, style.formatCode)) {
                    if (format instanceof NumericFormat) {
                        ((NumericFormat) format).setValue(value);
                    }
                    text = formats.formatDate(DateUtil.getJavaDate(value), format);
                } else {
                    // Adds a plus to a positive exponent: "1.2E5" becomes "1.2E+5". "E-5" is left
                    // alone, since "-" is not a digit.
                    text = format.format(value).replaceFirst("E(\\d)", "E+$1");
                }
            }
        }
        return text != null ? new SpannableStringBuilder(text) : null;
    }

    @Override
    public void setFormatter(CellFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public SheetSettings getSettings() {
        return viewport;
    }

    @Override
    public boolean computeLayout() {
        // False until the parse has finished.
        if (state != SheetState.READY) {
            return false;
        }
        // Only the first time: the origin, cell (1,1) and the bounds of that cell. Ready is set
        // even when the row or column is missing, so this isn't tried again.
        if (!viewport.isLayoutReady()) {
            try {
                RowItem row = getRow(1);
                ColumnLayout.ColumnInfo col = getColumnInfo(1);
                viewport.setOrigin(0, 0);
                viewport.setCellOffset(1, 1);
                if (row != null && col != null) {
                    viewport.setBounds(new RectF(col.left, row.getTop(), col.right, row.getBottom()));
                }
            } catch (DocException e) {
                e.printStackTrace();
            }
            viewport.setReady(true);
        }
        return true;
    }

    @Override
    public float getDefaultScale() {
        // NaN when the sheet view has no zoomScale.
        return viewOptions.getFloat(WorksheetParser.zoomScale, Float.NaN);
    }

    @Override
    public String getActiveCell() {
        return viewOptions.getString(WorksheetParser.activeCell);
    }

    /** Whether the sheet's grid lines are shown (the sheet view's showGridLines). */
    public boolean showsGridLines() {
        // True when the sheet view doesn't say otherwise.
        return viewOptions.getBoolean(WorksheetParser.showGridLines, true);
    }

    @Override
    public Bitmap getThumbnail() {
        return null;
    }

    @Override
    public Vector<DrawingObject> getDrawings() {
        return drawings;
    }

    @Override
    public ColumnFilters getFilters() {
        return null;
    }

    @Override
    public void handleEvent(ParseEvent event, Bundle args) throws DocException {
        onParse(event, args);
    }

    @Override
    public void onEvent(ParseEvent event) {
        sheetContext.requestRedraw(this);
    }

    @Override
    public void setSearchState(TextSearchRecorder.SearchState state) {
        rowBlocks.searchRows(state, formatter);
    }

    @Override
    public boolean matchesQuery(RowQuery query) {
        return rowBlocks.handleModification(query);
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public void lockData() {
        lock.lock();
    }

    @Override
    public void unlockData() {
        lock.unlock();
    }

    @Override
    public void flush() {
        rowBlocks.applyPendingModifications(true, w);
    }

    @Override
    public void clear() {
        rowBlocks.clearRowBlocks();
    }

    @Override
    public void close() {
        // CANCEL is set before the blocks are let go.
        state = SheetState.CANCEL;
        rowBlocks.recycleBlocks(Float.MAX_VALUE, Float.MAX_VALUE);
    }
}
