package a.f.sheet;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import app.document.util.DocError;
import app.document.util.DocException;
import app.document.log.Log2;
import app.reader.parser.dom.DomNode;
import a.f.sheet.ColumnLayout.ColumnInfo;
import a.f.sheet.TextSearchRecorder.SearchState;
import app.reader.sheet.SheetSource.SourceKind;
import app.sheet.filter.ColumnFilters;
import app.sheet.core.event.ParseEvent;
import app.sheet.cell.RowQuery;
import app.sheet.formula.CellStyle2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * HtmlSheetAdapter — an {@link AdapterState} implementation that turns HTML
 * tables, XML tables or CSV rows into a plain text cell grid.
 *
 * <p>Cells are stored as {@link BubbleItem}s in a {@link TextRowProvider};
 * column and row spans of HTML cells are recorded in a
 * {@link MergeRegionStore}, and the {@code align} attribute is mapped to
 * an entry of an {@link AlignStyleTable}.
 *
 * <h3>State machine</h3>
 * The adapter starts in {@code INIT} and moves to {@code READY} when the
 * grid was loaded, or to {@code FAILED} otherwise.
 */
public class HtmlSheetAdapter implements AdapterState {

    private static final String TAG = "HTMLSheetAdapter";

    /** Style table built from the cells' alignment attributes. */
    private AlignStyleTable columnStyles;

    /** CSV row data (raw string arrays), used when {@code sourceType == CSV}. */
    private List<String[]> csvRows;

    /**
     * Lock guarding loading and access of the sheet data.
     */
    private ReentrantLock dataLock = new ReentrantLock();

    /**
     * Current state of the adapter lifecycle.
     *
     * @see SheetState
     */
    private volatile SheetState state = SheetState.INIT;

    /**
     * Parsed HTML/XML document tree, or null if loaded from CSV data.
     */
    private DomNode document;

    /**
     * The host {@link SheetContext} this adapter reports to.
     */
    private SheetContext host;

    /** Name of this sheet tab. */
    public String sheetName;

    /**
     * Visibility mode of the sheet.
     */
    private String visibility;

    /** Grid of text cells. */
    private TextRowProvider cellTable;

    /** Column geometry store. */
    private ColumnLayout rowStore;

    /**
     * Column filter controller, created on the first filter request.
     */
    private ColumnFilters columnFilter;

    /** Merged cell regions from colSpan/rowSpan attributes. */
    private MergeRegions mergeRegions;

    /**
     * Which format the source data came from ({@code CSV},
     * {@code XML}, or other).
     */
    SourceKind sourceType;

    /** Currently active row index. */
    private int activeRow;

    /** Viewport settings of this sheet. */
    SheetSettings viewport;

    /**
     * Constructor — builds the adapter from a previously parsed
     * {@link DomNode} document plus format metadata.
     *
     * @param context  the host SheetContext
     * @param source   the data source type (XML, HTML, etc.)
     * @param doc      the parsed document tree
     */
    public HtmlSheetAdapter(SheetContext context, SourceKind source, DomNode doc) {
        this.activeRow = -1;
        this.host = null;
        this.sheetName = null;
        this.sourceType = SourceKind.UNKNOWN;
        this.document = null;
        this.csvRows = null;
        this.visibility = "visible";
        this.cellTable = null;
        this.rowStore = null;
        this.mergeRegions = null;
        this.columnStyles = null;
        this.host = context;
        this.sourceType = source;
        this.document = doc;
        this.cellTable = new TextRowProvider(this.host);
        this.rowStore = new ColumnLayout(this.host);
        this.mergeRegions = new MergeRegions();
        this.columnStyles = new AlignStyleTable(this.host);
        this.viewport = new SheetSettings(this);
    }

    /**
     * Constructor — builds the adapter from a list of CSV rows
     * (already split per row).
     *
     * @param context  the host SheetContext
     * @param source   the data source type (CSV)
     * @param rows     raw string arrays representing each CSV row
     */
    public HtmlSheetAdapter(SheetContext context, SourceKind source, List<String[]> rows) {
        this.activeRow = -1;
        this.host = null;
        this.sheetName = null;
        this.sourceType = SourceKind.UNKNOWN;
        this.document = null;
        this.csvRows = null;
        this.visibility = "visible";
        this.cellTable = null;
        this.rowStore = null;
        this.mergeRegions = null;
        this.columnStyles = null;
        this.host = context;
        this.sourceType = source;
        this.csvRows = rows;
        this.cellTable = new TextRowProvider(this.host);
        this.rowStore = new ColumnLayout(this.host);
        this.mergeRegions = new MergeRegions();
        this.columnStyles = new AlignStyleTable(this.host);
        this.viewport = new SheetSettings(this);
    }

    // ========================================================================
    //  Table loaders by source type
    // ========================================================================

    /** Loads the Row/Cell/Data elements of XML tables into the grid. */
    private boolean loadXmlTables() {
        // getChildren may return null here, so a missing table list ends the load with false
        // before any row is built.
        ArrayList<DomNode> doc = this.document.getChildren("table");
        if (doc == null)
            return false;
        // Row numbers are 1-based and keep counting across all tables, so a second table's rows
        // continue below the first instead of overwriting them.
        int rows = 0;
        Iterator<DomNode> table = doc.iterator();
        while (table.hasNext()) {
            DomNode node = table.next();
            Log2.log(TAG, "table ...");
            ArrayList<DomNode> row = node.getChildren("Row");
            if (row != null) {
                Iterator<DomNode> row2 = row.iterator();
                while (row2.hasNext()) {
                    DomNode node2 = row2.next();
                    if (node2 != null) {
                        rows++;
                        ArrayList<SheetCell> row3 = new ArrayList<SheetCell>();
                        int cols = 0;
                        // Unlike the table and Row lists, the Cell list is iterated without a null
                        // check, so getChildren must return a list here.
                        Iterator<DomNode> row4 = node2.getChildren("Cell").iterator();
                        while (row4.hasNext()) {
                            DomNode node3 = row4.next();
                            if (node3 != null) {
                                cols++;
                                BubbleItem cell = new BubbleItem();
                                cell.y1 = rows;
                                cell.x2 = cols;
                                // Every cell is created with x set to 5, the same value all three
                                // loaders use.
                                cell.x = 5;
                                Iterator<DomNode> dt = node3.getChildren("Data").iterator();
                                // Only the first Data child supplies the text; a Cell without one
                                // keeps the BubbleItem's default text.
                                if (dt.hasNext()) {
                                    DomNode node4 = dt.next();
                                    cell.text = node4.getText();
                                }
                                // Passing null always selects style entry 0, the default; XML
                                // cells never get an alignment entry.
                                cell.x1 = this.columnStyles.getAlignmentIndex(null);
                                row3.add(cell);
                                Log2.log(TAG, "th ..." + node3.getText());
                            }
                        }
                        // Each row is handed over as soon as it is complete, keyed by its 1-based
                        // row number.
                        this.cellTable.setRows(rows, row3);
                    }
                }
            }
        }
        // Returns true whenever a table list exists, even if it held no rows, unlike the CSV and
        // HTML loaders.
        return true;
    }

    /** Loads the CSV rows into the grid. */
    private boolean loadCsvRows() {
        // Counts rows from 1 so that cell.y1 matches the grid's row numbering; columns restart at
        // 1 for every row.
        int rows = 0;
        if (this.csvRows == null)
            return false;
        List<String[]> csvRows = this.csvRows;
        for (String[] row : csvRows) {
            rows++;
            ArrayList<SheetCell> rowCells = new ArrayList<SheetCell>();
            int cols = 0;
            for (String dataText : row) {
                cols++;
                BubbleItem cell = new BubbleItem();
                cell.y1 = rows;
                cell.x2 = cols;
                cell.x = 5;
                cell.text = dataText;
                cell.x1 = this.columnStyles.getAlignmentIndex(null);
                rowCells.add(cell);
            }
            this.cellTable.setRows(rows, rowCells);
        }
        // An empty row list counts as a failed load, so the adapter ends in FAILED rather than
        // READY.
        return rows > 0;
    }

    /**
     * Loads the tr/th/td elements of HTML tables into the grid and records
     * colSpan/rowSpan as merged regions.
     */
    private boolean loadHtmlTables() {
        ArrayList<DomNode> doc = this.document.getChildren("table");
        if (doc == null)
            return false;
        int rows = 0;
        Iterator<DomNode> table = doc.iterator();
        while (table.hasNext()) {
            DomNode node = table.next();
            Log2.log(TAG, "table ...");
            ArrayList<DomNode> row = node.getChildren("tr");
            if (row != null) {
                Iterator<DomNode> row2 = row.iterator();
                while (row2.hasNext()) {
                    DomNode node2 = row2.next();
                    if (node2 != null) {
                        // Rows are numbered across all tables, as in the XML loader.
                        rows++;
                        ArrayList<SheetCell> row3 = new ArrayList<SheetCell>();
                        int cols = 0;
                        // All th cells of a row are placed before any td cell, so mixed rows lose
                        // their document order.
                        Iterator<DomNode> th = node2.getChildren("th").iterator();
                        while (th.hasNext()) {
                            DomNode node3 = th.next();
                            if (node3 != null) {
                                // Advances one column per pass until a column not covered by an
                                // earlier merge is found, e.g. a rowspan from the row above.
                                while (true) {
                                    cols++;
                                    try {
                                        // skip columns already covered by a merged region
                                        if (this.mergeRegions.findRangeAt(rows, cols) != null) {
                                            continue;
                                        }
                                        BubbleItem cell = new BubbleItem();
                                        cell.y1 = rows;
                                        cell.x2 = cols;
                                        cell.x = 5;
                                        cell.text = node3.getText();
                                        cell.x1 = this.columnStyles.getAlignmentIndex(node3);
                                        row3.add(cell);
                                        String span = node3.getAttribute("colSpan");
                                        String rowSpan = node3.getAttribute("rowSpan");
                                        if (!TextUtils.isEmpty(span) || !TextUtils.isEmpty(rowSpan)) {
                                            int vSpan;
                                            int hSpan;
                                            int spanValue;
                                            // A colSpan of 3 starting at column 2 gives hSpan 4,
                                            // the last covered column; a missing or non-positive
                                            // value leaves the span one column wide.
                                            if (!TextUtils.isEmpty(span) && (spanValue = Integer.valueOf(span).intValue()) > 0) {
                                                Log2.log(TAG, "iSpan:" + spanValue);
                                                hSpan = spanValue + cols - 1;
                                            } else {
                                                hSpan = cols;
                                            }
                                            // rowSpan works the same way vertically: 2 at row 5
                                            // gives vSpan 6.
                                            if (!TextUtils.isEmpty(rowSpan) && (spanValue = Integer.valueOf(rowSpan).intValue()) > 0) {
                                                Log2.log(TAG, "iSpan:" + spanValue);
                                                vSpan = spanValue + rows - 1;
                                            } else {
                                                vSpan = rows;
                                            }
                                            // Regions run from (rows, cols) to (vSpan, hSpan)
                                            // inclusive, so later rows skip columns this cell
                                            // covers.
                                            this.mergeRegions.addRange(rows, cols, vSpan, hSpan);
                                            // Jumping to the last covered column makes the next
                                            // cols++ land just past the merged span.
                                            cols = hSpan;
                                        }
                                        Log2.log(TAG, "th ..." + node3.getText());
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                            }
                        }
                        ArrayList<DomNode> nodes = node2.getChildren("td");
                        // td cells skip the columns a merge from an earlier row covers, as th cells do.
                        for (DomNode node4 : nodes) {
                            if (node4 != null) {
                                do cols++; while (this.mergeRegions.findRangeAt(rows, cols) != null);
                                try {
                                    BubbleItem cell2 = new BubbleItem();
                                    cell2.y1 = rows;
                                    cell2.x2 = cols;
                                    cell2.x = 5;
                                    cell2.text = node4.getText();
                                    cell2.x1 = this.columnStyles.getAlignmentIndex(node4);
                                    row3.add(cell2);
                                    String span2 = node4.getAttribute("colSpan");
                                    int hSpan2 = 0;
                                    // A missing or non-positive colSpan leaves the cell one column
                                    // wide; a non-numeric one is caught below.
                                    if (!TextUtils.isEmpty(span2)) hSpan2 = Integer.valueOf(span2).intValue();
                                    String rowSpan2 = node4.getAttribute("rowSpan");
                                    int vSpan2 = TextUtils.isEmpty(rowSpan2) ? 1 : Math.max(1, Integer.valueOf(rowSpan2).intValue());
                                    if (hSpan2 > 0 || vSpan2 > 1) {
                                        Log2.log(TAG, "iSpan:" + hSpan2);
                                        hSpan2 = Math.max(hSpan2, 1) + cols - 1;
                                        this.mergeRegions.addRange(rows, cols, rows + vSpan2 - 1, hSpan2);
                                        cols = hSpan2;
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                Log2.log(TAG, "td ..." + node4.getText());
                            }
                        }
                        this.cellTable.setRows(rows, row3);
                    }
                }
            }
        }
        // True only if at least one row was found across all tables.
        return rows > 0;
    }

    // ========================================================================
    //  Thread safety & state lifecycle
    // ========================================================================

    public void checkCancelled() throws DocException {
        // Throws rather than returning a flag so a cancel aborts the current onSheet call through
        // its catch block.
        if (this.state == SheetState.CANCEL) {
            throw new DocException(DocError.OPERATION_CANCELLED, "");
        }
    }

    /**
     * Sets the adapter state.
     *
     * @param state the new state
     */
    @Override
    public void setState(SheetState state) {
        this.state = state;
    }

    // ========================================================================
    //  Row access
    // ========================================================================

    /** Listener passed on to row updates. */
    private CellFormatter listener;

    @Override
    public void setFormatter(CellFormatter listener) {
        this.listener = listener;
    }

    /**
     * Returns all columns in a horizontal range.
     *
     * @param x1 start x in document coordinates
     * @param x2 end x in document coordinates
     * @return list of columns spanning the range
     * @throws DocException if document access fails
     */
    @Override
    public ArrayList<ColumnInfo> getColumnsInRange(float x1, float x2) throws DocException {
        return this.rowStore.getColumnsInRange(x1, x2);
    }

    /**
     * Returns the rows in a vertical range.
     *
     * @param startY start y in document coordinates
     * @param endY   end y in document coordinates
     * @return list of rows
     * @throws DocException if row access fails
     */
    @Override
    public ArrayList<RowItem> getRowsInRangeWithEnd(float startY, float endY) throws DocException {
        return this.cellTable.getRowsInRangeWithEnd(startY, endY);
    }

    /**
     * Returns whether the row at {@code idx} is marked in the merge regions.
     *
     * @param idx row index
     * @return false if there are no merge regions
     */
    @Override
    public boolean isRowHidden(int idx) {
        // The merge store's processed mark is reported as the hidden flag; without a store no row
        // is hidden.
        MergeRegions mergeRegions = this.mergeRegions;
        if (mergeRegions != null) {
            return mergeRegions.isProcessed(idx);
        }
        return false;
    }

    /**
     * Returns the currently active row index.
     *
     * @return the active row
     */
    @Override
    public int getActiveRow() {
        return this.activeRow;
    }

    @Override
    public void setActiveRow(int row) {
        this.activeRow = row;
    }

    /**
     * Releases the data lock acquired by {@link #lockData()}.
     */
    @Override
    public void unlockData() {
        // Throws IllegalMonitorStateException if the calling thread does not hold the lock.
        this.dataLock.unlock();
    }

    /**
     * Returns the last row number of the table.
     *
     * @return row count (0 if cellTable is null)
     */
    @Override
    public int getLastRowNum() {
        TextRowProvider textRowProvider = this.cellTable;
        if (textRowProvider == null) {
            return 0;
        }
        return textRowProvider.rowCount;
    }

    /**
     * Returns the sheet tab name.
     *
     * @return the name, or null
     */
    @Override
    public String getName() {
        return this.sheetName;
    }

    /**
     * Returns the SheetSettings of this adapter.
     *
     * @return the viewport
     */
    @Override
    public SheetSettings getSettings() {
        return this.viewport;
    }

    /** Clears the marks of the merge regions. */
    @Override
    public void clearMergeRegions() {
        MergeRegions mergeRegions = this.mergeRegions;
        if (mergeRegions != null) {
            mergeRegions.clearProcessed();
        }
    }

    /**
     * Returns the current state of this adapter's lifecycle.
     *
     * @return the state enum value
     */
    @Override
    public SheetState getState() {
        return this.state;
    }

    /** Returns the column filter, or null before it was set up. */
    @Override
    public ColumnFilters getFilters() {
        return this.columnFilter;
    }

    /**
     * Computes the initial viewport settings (origin, cell offset and
     * bounds of the first cell).
     *
     * @return false if the adapter is not ready
     */
    @Override
    public boolean computeLayout() {
        try {
            // Layout depends on loaded rows, so nothing is computed until the load has succeeded.
            if (this.state != SheetState.READY) {
                return false;
            }
            // Runs only once; later calls keep the settings already applied.
            if (this.viewport.isLayoutReady()) {
                return true;
            }
            this.viewport.setOrigin(0, 0);
            RowItem row = getRow(1);
            ColumnInfo col = getColumnInfo(1);
            this.viewport.setCellOffset(1, 1);
            // Bounds are left unset when row 1 or column 1 does not exist, yet the viewport is
            // still marked ready.
            if (row != null && col != null) {
                RectF rect = new RectF(col.left, row.getTop(), col.right, row.getBottom());
                this.viewport.setBounds(rect);
            }
            this.viewport.setReady(true);
        } catch (DocException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Returns true even when an exception was caught, so a failed layout is not reported to
        // the caller.
        return true;
    }

    /**
     * Acquires the data lock, blocking until available.
     * Must be paired with {@link #unlockData()}.
     */
    @Override
    public void lockData() {
        this.dataLock.lock();
    }

    /**
     * Returns the visibility mode of the sheet.
     *
     * @return the visibility string
     */
    @Override
    public String getVisibility() {
        return this.visibility;
    }

    /**
     * Returns the display mode (always NORMAL for this adapter type).
     *
     * @return SheetMode.NORMAL
     */
    @Override
    public SheetMode getMode() {
        return SheetMode.NORMAL;
    }

    // ========================================================================
    //  Row/column access
    // ========================================================================

    /**
     * Returns all rows in a vertical range.
     *
     * @param y1 start y in document coordinates
     * @param y2 end y in document coordinates
     * @return list of rows spanning the range
     * @throws DocException if row access fails
     */
    @Override
    public ArrayList<RowItem> getRowsInRange(float y1, float y2, boolean fromEnd) throws DocException {
        return this.cellTable.getRowsInRange(y1, y2, fromEnd);
    }

    /**
     * Walks the rows between {@code x} and {@code y} with the given visitor.
     */
    @Override
    public boolean visitRows(float x, float y, boolean fromEnd, RowVisitor predicate) throws DocException {
        return this.cellTable.visitRange(x, y, fromEnd, predicate);
    }

    /**
     * Returns the index of the row at the given y position.
     */
    @Override
    public int findRowIndex(float y) throws DocException {
        return this.cellTable.getRowIndexAt(y);
    }

    /**
     * Returns the column store's map for the range.
     */
    @Override
    public TreeMap<Integer, ColumnInfo> getColumnMap(float start, float end) throws DocException {
        return this.rowStore.getColumnMap(start, end);
    }

    @Override
    public MergeRegions.MergeRange getMergeRange(int row, int column) {
        MergeRegions mergeRegions = this.mergeRegions;
        if (mergeRegions != null) {
            return mergeRegions.findRangeAt(row, column);
        }
        return null;
    }

    @Override
    public RowItem getRow(int index) throws DocException {
        TextRowProvider textRowProvider = this.cellTable;
        if (textRowProvider != null) {
            return textRowProvider.getRow(index);
        }
        return null;
    }

    @Override
    public void forEachRow(RowVisitor visitor) throws DocException {
        this.cellTable.visitAll(visitor);
    }

    // ========================================================================
    //  Cell access
    // ========================================================================

    @Override
    public Bundle getRowData(int row) throws DocException {
        TextRowProvider textRowProvider = this.cellTable;
        if (textRowProvider != null) {
            return textRowProvider.getRowBundle(row);
        }
        return null;
    }

    /**
     * Returns the column store's data for the given pair of indices.
     */
    @Override
    public Bundle getColumnBounds(int startY, int endY) {
        return this.rowStore.getColumnBounds(startY, endY);
    }

    /**
     * Returns the total row height of the grid.
     *
     * @return the height, or 0 without a cell table
     */
    @Override
    public float getTotalHeight() {
        TextRowProvider textRowProvider = this.cellTable;
        if (textRowProvider == null) {
            return 0.0F;
        }
        return textRowProvider.rowsHeight;
    }

    @Override
    public boolean matchesAny(float x1, float x2, CellPredicate filter) throws DocException {
        return this.rowStore.forEachColumn(x1, x2, filter);
    }

    @Override
    public void onEvent(ParseEvent event) {
        // Every row change event is reported to the host as a sheet error, then the view is
        // refreshed.
        this.host.onSheetError(this, DocError.SHEET_EVENT_FAILED);
        this.host.refresh();
    }

    @Override
    public void handleEvent(ParseEvent event, Bundle args) throws DocException {
        try {
            // Loading and filter setup run under the data lock so readers using lockData never see
            // a half-built grid.
            this.dataLock.lock();
            if (event == ParseEvent.CLEANUP_SHEET) {
                // The finally block still releases the lock on this early return.
                return;
            }
            if (event == ParseEvent.SHEET_DATA) {
                boolean success = false;
                // ---- load the cell grid ----
                if (this.sourceType == SourceKind.XML) {
                    success = loadXmlTables();
                } else if (this.sourceType == SourceKind.CSV) {
                    success = loadCsvRows();
                } else {
                    success = loadHtmlTables();
                }
                // ---- update state & notify host ----
                this.state = success ? SheetState.READY : SheetState.FAILED;
                this.host.onSheetLoaded(this);
            } else if (event == ParseEvent.CLEANUP_EXPIRED_BLOCK) {
                checkCancelled();
            } else if (event == ParseEvent.INIT_FILTER_COLUMN) {
                // ---- set up the column filter for the current view size ----
                if (this.columnFilter == null) {
                    this.columnFilter = new ColumnFilters();
                }
                this.columnFilter.applyFilter(this.host, this, this.viewport.getViewWidth(), this.viewport.getViewHeight());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, including a cancel from checkCancelled, leaves the adapter FAILED and
            // is not passed on to the caller.
            this.state = SheetState.FAILED;
        } finally {
            this.dataLock.unlock();
        }
    }

    @Override
    public void setSearchState(SearchState change) {
        TextRowProvider textRowProvider = this.cellTable;
        if (textRowProvider != null) {
            textRowProvider.searchRows(change, this.listener);
        }
    }

    // ========================================================================
    //  Row/column access by position
    // ========================================================================

    @Override
    public ColumnInfo getColumnInfo(int idx) {
        ColumnLayout rowStore = this.rowStore;
        if (rowStore != null) {
            return rowStore.getColumn(idx);
        }
        return null;
    }

    @Override
    public SheetData.SheetColumn getSheetColumn(int idx) {
        SheetData styleTable = this.columnStyles;
        if (styleTable == null) {
            return null;
        }
        return styleTable.getStyleAt(idx);
    }

    @Override
    public SheetData getData() {
        return this.columnStyles;
    }

    @Override
    public ColumnInfo getColumnAt(float x) throws DocException {
        return this.rowStore.getColumnAt(x);
    }

    // ========================================================================
    //  Features this adapter type does not provide
    // ========================================================================

    @Override
    public SpannableStringBuilder formatCell(SheetCell cell, SheetData.SheetColumn style) {
        return null;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public boolean matchesQuery(RowQuery query) {
        return false;
    }

    @Override
    public String getCellText(int row, int column) throws DocException {
        RowItem item = getRow(row);
        SheetCell cell = item != null ? item.getCell(column) : null;
        return cell != null ? cell.getDisplayText() : null;
    }

    @Override
    public void clear() {
    }

    @Override
    public void close() {
    }

    @Override
    public float getDefaultScale() {
        return Float.NaN;
    }

    @Override
    public String getColumnLabel(int column) {
        return null;
    }

    @Override
    public int getFreezeRowCount() {
        return 0;
    }

    @Override
    public String getActiveCell() {
        // Always reports A1 as the active cell.
        return "A1";
    }

    @Override
    public CellStyle2 getCellStyle(int index) {
        return null;
    }

    @Override
    public Bitmap getThumbnail() {
        return null;
    }

    // ========================================================================
    //  Opening a .csv or .html file, and the sheet as an HtmlTable
    // ========================================================================

    /** Whether the file is a .csv, .html or .htm table, which opens as one sheet of this kind. */
    public static boolean isTableFile(String path) {
        return path != null && path.toLowerCase(java.util.Locale.ROOT).matches(".*\\.(csv|html?)");
    }

    /**
     * The sheet of a .csv or .html file (UTF-8), named after the file, with its parse task
     * (SHEET_DATA) queued on the context: HTML is parsed into a DomNode tree, CSV split into rows.
     */
    public static HtmlSheetAdapter open(SheetContext context, String path) throws Exception {
        String text = new String(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()),
                java.nio.charset.StandardCharsets.UTF_8);
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        String name = new java.io.File(path).getName();
        HtmlSheetAdapter sheet = path.toLowerCase(java.util.Locale.ROOT).endsWith(".csv")
                ? new HtmlSheetAdapter(context, SourceKind.CSV, readCsv(text))
                : new HtmlSheetAdapter(context, SourceKind.HTML, DomNode.parse(new java.io.StringReader(text)));
        sheet.sheetName = name.substring(0, name.lastIndexOf('.'));
        context.enqueue(new app.document.sheet.core.ParseTask(sheet, ParseEvent.SHEET_DATA));
        return sheet;
    }

    /**
     * CSV rows: fields split at commas, rows at line breaks; a field in double quotes may hold
     * commas, line breaks and doubled quotes. Empty text is one empty row, so it shows as a sheet.
     */
    static List<String[]> readCsv(String text) {
        List<String[]> rows = new ArrayList<String[]>();
        List<String> row = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted && c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                field.append(text.charAt(++i));
            } else if (c == '"') {
                quoted = !quoted;
            } else if (quoted || (c != ',' && c != '\n' && c != '\r')) {
                field.append(c);
            } else {
                row.add(field.toString());
                field.setLength(0);
                if (c != ',') {
                    rows.add(row.toArray(new String[0]));
                    row.clear();
                    if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                        i++;
                    }
                }
            }
        }
        if (field.length() > 0 || !row.isEmpty() || rows.isEmpty()) {
            row.add(field.toString());
            rows.add(row.toArray(new String[0]));
        }
        return rows;
    }

    @Override
    public void forEachMerge(MergeRegions.RegionVisitor visitor) {
        this.mergeRegions.forEachRange(visitor);
    }

    /**
     * The rows that a sheet of this kind (or a filtered view of it) shows, as an HtmlTable: each
     * cell's text as a run, a merge's first cell spanning its range and the cells it covers placed
     * hidden; rows a filter hides are left out.
     */
    public static app.layout.table.HtmlTable toHtmlTable(AdapterState sheet) throws DocException {
        app.layout.table.HtmlTable table = new app.layout.table.HtmlTable();
        int cols = 0;
        for (int r = 1; r <= sheet.getLastRowNum(); r++) {
            RowItem row = sheet.getRow(r);
            if (row == null || row.isHidden()) {
                continue;
            }
            for (int c : row.collectCols(1, Integer.MAX_VALUE)) {
                MergeRegions.MergeRange range = sheet.getMergeRange(r, c);
                int rowSpan = range != null ? range.lastRow - range.firstRow + 1 : 1;
                int colSpan = range != null ? range.lastCol - range.firstCol + 1 : 1;
                app.layout.table.HtmlTable.Cell2 cell = table.new Cell2(r, c, rowSpan, colSpan, "", "");
                cell.visible = range == null || (range.firstRow == r && range.firstCol == c);
                SheetCell item = row.getCell(c);
                if (cell.visible && item != null && !TextUtils.isEmpty(item.getDisplayText())) {
                    cell.addRun(item.getDisplayText(), null);
                }
                table.placeCell(cell);
                for (int rr = r; cell.visible && rr < r + rowSpan; rr++) {
                    for (int cc = c; cc < c + colSpan; cc++) {
                        if (rr != r || cc != c) {
                            app.layout.table.HtmlTable.Cell2 covered = table.new Cell2(rr, cc, 1, 1, "", "");
                            covered.visible = false;
                            table.placeCell(covered);
                        }
                    }
                }
                cols = Math.max(cols, c + colSpan - 1);
            }
        }
        table.setColCount(cols);
        table.setRowCount(sheet.getLastRowNum());
        return table;
    }
}
