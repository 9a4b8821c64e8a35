/*
 * Maps vertical positions to spreadsheet rows for a view, backed by a SheetBlockList holding the
 * sheet's row blocks. Rows the store lacks are laid out at the default row height. Rows 1 to
 * maxRow are placed from the top, and rows past maxRow are stacked below contentBottom, so the
 * grid continues beyond the content. setStore resets the inherited maxRow, contentBottom and
 * lastModifiedRow. lastModifiedRow grows as edits arrive, which extends how far getVisibleRows
 * walks.
 */
package a.f.sheet;

import app.sheet.cell.RecordCellSink;
import app.sheet.cell.RowQuery;
import app.document.util.DocException;
import java.util.ArrayList;

public class XlsRowProvider extends SheetRowProvider implements RecordCellSink, RowProvider {
    private static final String LOG_TAG = "CFRowPrvd";
    SheetBlockList store = null;

    public XlsRowProvider(SheetContext context, AdapterState sheetAdapter) {
        super(context, sheetAdapter);
        store = new SheetBlockList(context, this);
        store.initialize();
    }

    /**
     * Estimates a row from y alone using the default height. With height 20, y 45 gives row 3;
     * with maxRow 40 and contentBottom 1000, y 1050 gives 40 + ceil(2.5) = 43.
     */
    private int searchRowBlockByPos(float y) {
        int block;
        if (y > contentBottom) {
            block = (int) (maxRow + Math.ceil((y - contentBottom) / context.getDefaultRowHeight()));
        } else {
            block = (int) Math.ceil(y / context.getDefaultRowHeight());
        }
        return block;
    }

    /**
     * Builds a placeholder block at the default height, placed as searchRowBlockByPos assumes, so
     * row 43 in that example spans 1040 to 1060. Row 0 or below gets a zero-height block at 0.
     */
    private CellContext findRowBlock(int row0) {
        if (row0 <= 0) {
            RowRangeBlock block = new RowRangeBlock(context, row0, 0, 0, 0, null, false, null);
            block.setPlaceholder(true);
            return block;
        }
        float rh = context.getDefaultRowHeight();
        float oy;
        if (row0 > maxRow) {
            oy = contentBottom + (row0 - maxRow - 1) * rh;
        } else {
            oy = (row0 - 1) * rh;
        }
        RowRangeBlock block = new RowRangeBlock(context, row0, oy, oy + rh, rh, null, false, null);
        block.setPlaceholder(true);
        return block;
    }

    public float generateRowBlock() {
        return store.totalHeight;
    }

    /*
     * 返回和当前可视区域相交的block 结果包括part visible 的 block bottom >= oy && top <= oy + anchor.height
     */
    @Override
    public ArrayList<RowItem> getVisibleRows(float areaTop, float areaBottom) throws DocException {
        // Walks rows from the one at areaTop and stops when a row's bottom reaches areaBottom, the
        // store has no row, or lastModifiedRow is passed. Placeholder rows are skipped but still
        // advance the walk.
        int row = store.getRowIndexAt(areaTop);
        float y;
        CellContext rb;
        ArrayList<RowItem> result = new ArrayList<RowItem>();
        // 检查填充后的block是否包含在屏幕可视区域范围之内，否则需要继续补充block做渲染
        while (row <= this.lastModifiedRow) {
            rb = store.getRowAt(row);
            if (null == rb) {
                break;
            }
            row += 1;
            if (rb.placeholder) {
                continue;
            }
            result.add(rb);
            y = rb.bottom;
            if (Float.compare(y, areaBottom) >= 0) {
                break;
            }
        }
        return result;
    }

    @Override
    public ArrayList<RowItem> getRowsByPosition(float topY, float bottomY, boolean skipPlaceholder) {
        int rowTop = store.getRowIndexAt(topY);
        int rowBottom = store.getRowIndexAt(bottomY);
        ArrayList<RowItem> result = new ArrayList<RowItem>();
        for (int row = rowTop; row <= rowBottom; row++) {
            // rows below the sheet's last one are made up at the default height, so the grid goes on below it
            CellContext rb = row > maxRow ? store.getRowAt(row) : store.peekRow(row);
            if (null != rb) {
                // Placeholders are kept only when skipPlaceholder is false and they have content.
                if (!rb.placeholder || (!skipPlaceholder && rb.hasContent())) {
                    result.add(rb);
                }
            }
        }
        return result;
    }

    @Override
    public boolean visitRowsByPos(float topY, float bottomY, boolean skipPlaceholder, RowVisitor visitor) throws DocException {
        int rowTop = store.getRowIndexAt(topY);
        int rowBottom = store.getRowIndexAt(bottomY);
        float rh = context.getDefaultRowHeight();
        for (int row = rowTop; row <= rowBottom; row++) {
            CellContext rb = store.getRowAt(row);
            // Rows the store does not return are still visited, at the default-height position
            // findRowBlock would give them; the method always returns true.
            if (null == rb) {
                float oy;
                if (row > maxRow) {
                    oy = contentBottom + (row - maxRow - 1) * rh;
                } else {
                    oy = (row - 1) * rh;
                }
                visitor.visit(row, oy, rh);
            } else {
                if (!rb.placeholder || (!skipPlaceholder && rb.hasContent())) {
                    visitor.visit(row, rb.getTop(), rb.getHeight());
                }
            }
        }
        return true;
    }

    @Override
    public boolean applyToBlocks(MergeRegions tracker) {
        if (null != store) {
            store.applyToBlocks(tracker);
        }
        return true;
    }

    @Override
    public CellContext getRow(int row) throws DocException {
        if (null != store) {
            // A miss from peekRow yields a fresh placeholder from findRowBlock, which is not added
            // to the store.
            CellContext rb = store.peekRow(row);
            if (null != rb) {
                return rb;
            }
        }
        return findRowBlock(row);
    }

    @Override
    public void searchRows(TextSearchRecorder.SearchState srch, CellFormatter fmt) {
        store.searchRows(srch, fmt);
        // The search is marked finished only once the store reports it done.
        if (store.isSearchDone(srch)) {
            srch.markFinished();
        }
    }

    @Override
    public int getRowIndexAt(float anchorY) throws DocException {
        int row = -1;
        if (null != store) {
            row = store.getRowIndexAt(anchorY);
            if (-1 != row) {
                return row;
            }
        }
        // Falls back to the default-height estimate when the store returns -1.
        return searchRowBlockByPos(anchorY);
    }

    public void setStore(SheetBlockList block) {
        // The old store's initVtd runs before the store is replaced. The new store is initialized
        // before its lastRowIndex and totalHeight become maxRow, lastModifiedRow and
        // contentBottom.
        if (null != store) {
            store.initVtd();
        }
        store = block;
        store.initialize();
        lastModifiedRow = maxRow = store.lastRowIndex;
        contentBottom = store.totalHeight;
    }

    @Override
    public boolean handleModification(RowQuery rowCond) {
        try {
            // Raising lastModifiedRow lets getVisibleRows walk down to an edited row past the
            // previous last one; an exception is printed and gives false.
            if (rowCond.row > lastModifiedRow) {
                lastModifiedRow = rowCond.row;
            }
            // a row below the sheet's rows is made and kept, so that the edit put into it stays
            rowCond.setResult(store.getRowByIdExtend(rowCond.row));
            return rowCond.isComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void visitAllRows(RowVisitor visitor) throws DocException {
        // Visits every row starting from row 0.
        store.visitRows(0, visitor);
    }
}
