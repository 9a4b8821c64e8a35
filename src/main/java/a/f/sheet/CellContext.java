/*
 * Holds one sheet row with its geometry, its attributes and its cells sorted by column. Cells
 * arrive either through addCell or through loadCells, which reads them once from the row block's
 * XML. collectCols, loadCell and acceptsCols call loadCells first, so a caller never needs to load
 * the row itself. The cell map is guarded by its own monitor, while loading is guarded by the
 * row's monitor together with the volatile loaded flag.
 */
package a.f.sheet;

import app.document.util.DocException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

/**
 * One row of a sheet: its geometry, its attributes from the sheet XML and its cells by column.
 */
public class CellContext implements RowItem, BaseRow {

    /** Receives each cell of a row. */
    public interface CellVisitor {
        void visitCell(SheetCell cell);
    }

    protected SheetContext context;
    public int rowId;
    public float top;
    public float bottom;
    public float contentBottom;
    public float height;
    public boolean hidden;
    /**
     * Volatile because collectCols and loadCell read it without a lock before calling loadCells,
     * which checks it again under the row's monitor.
     */
    public volatile boolean loaded;
    public boolean placeholder;
    public int styleId;
    public String spans;
    /**
     * Null means loadCells reads nothing for this row; isFilled counts any non-null value as
     * filled.
     */
    public Long customFormat;
    public boolean isFinal;
    /**
     * A blank row never reads from the block XML in loadCells.
     */
    boolean blank;
    /**
     * Reported by isTerminal and isEnd as the row that ends a walk.
     */
    boolean trailing;
    protected RowBlock block;
    /**
     * A TreeMap keyed by column, so that collectCols can take a column range with subMap; every
     * access except hasContent and getCellCount locks the map.
     */
    protected TreeMap<Integer, SheetCell> cells = new TreeMap<Integer, SheetCell>();
    /**
     * Null until the first addMerge.
     */
    protected ArrayList<MergeRegions.MergeRange> merges;

    public CellContext(SheetContext context, int rowId, float top, float bottom, float height,
            String spans, boolean hidden, Long customFormat, int styleId) {
        this.context = context;
        this.rowId = rowId;
        this.top = top;
        this.bottom = bottom;
        // contentBottom starts equal to bottom.
        this.contentBottom = bottom;
        this.height = height;
        this.spans = spans;
        this.hidden = hidden;
        this.customFormat = customFormat;
        this.styleId = styleId;
    }

    public void setBlock(RowBlock block) {
        this.block = block;
    }

    public void setBlank(boolean blank) {
        this.blank = blank;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public void setTrailing(boolean trailing) {
        this.trailing = trailing;
    }

    /** A row made up on the spot, with no cells to load. */
    public void prepare() {
        setBlank(true);
        loaded = true;
    }

    public void addCell(SheetCell cell) {
        synchronized (cells) {
            // A second cell with the same column index replaces the first one.
            cells.put(cell.getColumnIndex(), cell);
        }
    }

    public void addMerge(MergeRegions.MergeRange range) {
        if (merges == null) {
            merges = new ArrayList<MergeRegions.MergeRange>();
        }
        merges.add(range);
    }

    /**
     * Reads the row's cells from its block's XML once (customFormat holds where they lie); rows
     * without cells of their own are blank. Cells once loaded are kept.
     */
    public void loadCells(int firstCol, int lastCol) throws DocException {
        synchronized (this) {
            if (loaded) {
                return;
            }
            // The XML is read only when the row has a block, a customFormat and is not blank;
            // otherwise only the cells already added count.
            com.ximpleware.VTDNav doc = block != null && customFormat != null && !blank ? block.getVtdDoc() : null;
            if (doc != null) {
                XlsxCell.loadRow(context, this, doc, customFormat);
            }
            // Set even when nothing was read, so the row is not tried again; an exception from
            // loadRow skips this and leaves the row unloaded.
            loaded = true;
        }
    }

    public void forEachCell(SheetContext sheet, CellVisitor visitor) {
        ArrayList<SheetCell> copy;
        synchronized (cells) {
            // Copies the cells under the lock, so the visitor runs without holding it and may add
            // cells without breaking the iteration.
            copy = new ArrayList<SheetCell>(cells.values());
        }
        for (SheetCell cell : copy) {
            visitor.visitCell(cell);
        }
    }

    public boolean hasContent() {
        return !cells.isEmpty();
    }

    /** A row with cells or one of its own height or style. */
    public boolean isFilled() {
        // A styleId below zero counts as no style; for example, an empty row with styleId 0 is
        // filled.
        return hasContent() || styleId >= 0 || customFormat != null;
    }

    public boolean startsAfter(float y) {
        return y < top;
    }

    @Override
    public boolean containsY(float y) {
        // For example, with top 0 and bottom 20, a y of 20 lies in the next row.
        return y >= top && y < bottom;
    }

    @Override
    public boolean isAbove(float y) {
        return startsAfter(y);
    }

    @Override
    public int getIndex() {
        return rowId;
    }

    @Override
    public float getTop() {
        return top;
    }

    @Override
    public float getBottom() {
        return bottom;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public boolean isCollapsed() {
        return false;
    }

    @Override
    public boolean isTerminal() {
        return trailing;
    }

    @Override
    public boolean isEnd() {
        return isTerminal();
    }

    @Override
    public SheetCell getCell(int col) {
        synchronized (cells) {
            return cells.get(col);
        }
    }

    @Override
    public int getCellCount() {
        return cells.size();
    }

    @Override
    public HashSet<Integer> collectCols(int first, int last) throws DocException {
        if (!loaded) {
            loadCells(first, last);
        }
        HashSet<Integer> cols = new HashSet<Integer>();
        synchronized (cells) {
            // Both ends are inclusive: first 2 and last 4 take columns 2, 3 and 4; a first greater
            // than last makes subMap throw IllegalArgumentException.
            for (Map.Entry<Integer, SheetCell> e : cells.subMap(first, true, last, true).entrySet()) {
                cols.add(e.getKey());
            }
        }
        return cols;
    }

    @Override
    public SheetCell loadCell(AdapterState caller, int i) throws DocException {
        if (!loaded) {
            loadCells(i, i);
        }
        // Null when the row has no cell in that column.
        return getCell(i);
    }

    @Override
    public boolean acceptsCols(int left, int right) throws DocException {
        // True only when at least one cell lies in left..right.
        return !collectCols(left, right).isEmpty();
    }
}
