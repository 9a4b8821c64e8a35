/*
 * Wraps a worksheet node tree and derives layout data from it: default row and column sizes, the
 * used row and column range, hidden columns and merged ranges. load runs these steps once, in a
 * fixed order, because hidden columns need the column limit and merge spans need both the hidden
 * columns and the row data. setSheetData reruns only the row, column and merge steps. The used
 * range comes from the dimension reference, parsed on first use into string attributes on this
 * node that then act as a cache. Merged ranges are exposed in two forms: per-row MergeSpan lists
 * from loadMergeSpans, and a row-by-column grid of tagged nodes from buildUserMerges.
 */
package app.sheet.model;

import app.ooxml.names.TreeNode;
import app.document.log.Log2;
import app.sheet.address.CellAddress2;
import app.office.sheet.xlsx.drawing.DrawingElement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class WorkSheet extends TreeNode {

    /**
     * Column numbers marked hidden by the cols element, clipped to the column limit; while this is
     * null, isColHidden reports every column as visible.
     */
    public HashSet<Integer> hiddenCols = null;
    /**
     * Keys are row numbers written as decimal strings, and a span is listed under every row it
     * covers, so getMergeSpan finds it from any of those rows.
     */
    public Map<String, List<MergeSpan>> mergeSpansByRow = null;

    /**
     * Set from getMaxColInRows and may be -1, which getColLimit reports as 256; it stays 0 until
     * the column limits have been loaded.
     */
    public int colLimit = 0;
    public int firstCol = 1;
    public int firstRow = 1;
    /**
     * Row index of the last row element in sheetData; it stays 0 when sheetData has no rows.
     */
    public int lastRow = 0;
    public float defaultRowHeight = 13.5f;
    public float defaultColWidth = 8.38f;
    public float baseRowHeight = 8.0f;
    private boolean loaded = false;

    public SheetData sheetData = null;

    /**
     * Text fragments gathered by addText, in call order; null until the first non-null fragment
     * arrives.
     */
    public ArrayList<String> textParts = null;

    /**
     * Needs colLimit to be loaded first, because each hidden range is clipped to getColLimit; for
     * example, min 3 and max 300 with a limit of 256 marks columns 3 through 256.
     */
    private void collectHiddenCols() {
        TreeNode cols = getCols();
        if (cols == null) {
            return;
        }

        if (cols.children == null) {
            return;
        }

        try {
            int maxCol = getColLimit();
            hiddenCols = new HashSet<>();

            for (TreeNode child : cols.children) {
                if (child == null) {
                    continue;
                }

                ColElement col = (ColElement) child;
                if (!col.isHidden()) {
                    continue;
                }

                int startCol = col.getMin();
                int endCol = col.getMax();
                if (endCol > maxCol) {
                    endCol = maxCol;
                }

                for (int i = startCol; i <= endCol; i++) {
                    hiddenCols.add(i);
                }
            }
        } catch (Exception e) {
            Log2.error("handleColHidden", e.getMessage());
        }

        Log2.debug("handleColHidden", hiddenCols.toString());
    }

    /**
     * Parse failures are swallowed, so an unreadable number keeps the field's built-in default.
     */
    private void loadDefaultSizes() {
        TreeNode ws = getChild("sheetFormatPr");
        if (ws == null) {
            return;
        }

        String szDefColWidth = ws.getAttribute("defaultColWidth");
        String szDefRowHeight = ws.getAttribute("defaultRowHeight");
        String szDefRowCustom = ws.getAttribute("customHeight");

        // row height : 1) default/custom 2) default 3) null --> default.
        if (szDefRowCustom != null) {
            // The default row height is taken only when customHeight is "1" or "true"; otherwise
            // 13.5 stays, even if a defaultRowHeight value is present.
            if (szDefRowCustom.equalsIgnoreCase("1") || szDefRowCustom.equalsIgnoreCase("true")) {
                if (szDefRowHeight != null) {
                    try {
                        defaultRowHeight = Float.valueOf(szDefRowHeight);
                    } catch (Exception e) {}
                }
            }
        }

        // col width : 1) default 2) null --> default.
        if (szDefColWidth != null) {
            try {
                defaultColWidth = Float.valueOf(szDefColWidth);
            } catch (Exception e) {}
        }
    }

    /**
     * Rebuilds the map from scratch on every call, so spans from an earlier sheetData do not
     * linger. It relies on hiddenCols and on the row data already being set.
     */
    private void loadMergeSpans() {
        try {
            this.mergeSpansByRow = new HashMap<>();
            TreeNode mergeCells = this.getMergeCells();
            if (mergeCells == null) {
                return;
            }

            if (mergeCells.children == null) {
                return;
            }

            for (TreeNode child : mergeCells.children) {
                if (child == null) {
                    continue;
                }

                CellRangeElement range = (CellRangeElement) child;
                int startRow = range.getStartRow();
                int endRow = range.getEndRow();
                int startCol = range.getStartCol();
                int endCol = range.getEndCol();

                // A range whose top-left row or column is hidden is dropped entirely.
                // getRowHeightSum returns a count of visible rows rather than a height, and it
                // returns 0 when there is no sheetData, so then no span is kept.
                boolean rowHidden = this.isRowHidden(startRow);
                boolean colHidden = this.isColHidden(startCol);
                if (rowHidden || colHidden) {
                    continue;
                }

                // merge height.
                int rowHeightSum = this.getRowHeightSum(startRow, endRow);

                // merge width.
                int cols = this.countVisibleCols(startCol, endCol);

                // Example: rows 3 to 5 and columns 2 to 4 with column 3 hidden give colCount 2 and
                // rowCount 3, and the span is added under the keys "3", "4" and "5".
                if (rowHeightSum > 0 && cols > 0) {
                    // collect safe merge spans.
                    MergeSpan ms = new MergeSpan();
                    ms.startCol = startCol;
                    ms.endCol = endCol;
                    ms.startRow = startRow;
                    ms.endRow = endRow;
                    ms.colCount = cols;
                    ms.rowCount = rowHeightSum;

                    for (int i = startRow; i <= endRow; i++) {
                        String szKey = String.valueOf(i);
                        List<MergeSpan> list = this.mergeSpansByRow.get(szKey);
                        if (list == null) {
                            list = new ArrayList<>();
                            this.mergeSpansByRow.put(szKey, list);
                        }

                        list.add(ms);
                    }
                }
            }
        } catch (OutOfMemoryError oe) {
        }
    }

    private void loadColLimits() {
        this.firstCol = getMinCol();
        this.colLimit = this.getMaxColInRows();
    }

    /**
     * lastRow comes from the last child of sheetData, so it assumes the row elements are stored in
     * ascending row order.
     */
    private void loadRowLimits() {
        this.firstRow = getMinRow();
        if (this.sheetData != null && this.sheetData.children != null) {
            int size = this.sheetData.children.size();
            if (size > 0) {
                RowElement rowFirst = (RowElement) this.sheetData.children.get(0);
                RowElement rowLast = (RowElement) this.sheetData.children.get(size - 1);
                this.lastRow = rowLast.getRowIndex();
            }
        }
    }

    /**
     * The grid is indexed by offsets from the dimension's minimum row and column, so a merge at
     * B2:C4 with a minimum of A1 occupies row indexes 1 to 3 and column indexes 1 to 2.
     */
    public void buildUserMerges() {
        int maxRow = this.getMaxRow();
        int maxCol = this.getMaxColInRows();
        int minRow = this.getMinRow();
        int minCol = this.getMinCol();

        TreeNode mergeRoot = new TreeNode();  // container for user merges.
        for (int row = minRow; row <= maxRow; ++row) {
            TreeNode rowElement = new TreeNode();
            for (int col = minCol; col <= maxCol; ++col) {
                rowElement.addChild(new TreeNode());
            }
            mergeRoot.addChild(rowElement);
        }

        TreeNode real_merge = this.getMergeCells();
        if (real_merge != null && real_merge.children != null) {
            for (TreeNode child : real_merge.children) {
                if (child == null) {
                    continue;
                }

                CellRangeElement range = (CellRangeElement) child;
                int startRow = range.getStartRow();
                int endRow = range.getEndRow();
                int startCol = range.getStartCol();
                int endCol = range.getEndCol();

                // Ranges that report -1 for any edge are skipped rather than marked.
                if (startRow == -1 || endRow == -1 || startCol == -1 || endCol == -1) {
                    continue;
                }

                for (int r = startRow; r <= endRow; ++r) {
                    // The null checks skip any cell whose lookup yields no grid node, so parts of
                    // a merge that fall outside the grid are left unmarked.
                    TreeNode rItem = mergeRoot.getChildAt(r - minRow);
                    if (rItem != null) {
                        for (int c = startCol; c <= endCol; ++c) {
                            TreeNode merge = rItem.getChildAt(c - minCol);
                            if (merge != null) {
                                // [startRow, startCol] is the topleft cell.
                                if (r == startRow && c == startCol) {
                                    // Only the top-left cell carries the row and column counts;
                                    // B2:C4 stores 3 rows and 2 columns, and every other covered
                                    // cell gets an empty tag.
                                    merge.putAttribute("User_Merge_Tag", "first");
                                    String rowCount = String.valueOf(endRow - startRow + 1);
                                    merge.putAttribute("User_Merge_Row_Count", rowCount);
                                    String colCount = String.valueOf(endCol - startCol + 1);
                                    merge.putAttribute("User_Merge_Col_Count", colCount);
                                } else {
                                    merge.putAttribute("User_Merge_Tag", "");
                                }
                            }
                        }
                    }
                }
            }
        }

        this.putChild("User_Merges", mergeRoot);
    }

    /**
     * The order matters: the column limits must exist before collectHiddenCols clips to them, and
     * loadMergeSpans needs both the hidden columns and the row limits. Later calls return
     * immediately, even after setSheetData.
     */
    public void load() {
        if (this.loaded) {
            return;
        }

        loadDefaultSizes();
        loadRowLimits();
        loadColLimits();
        collectHiddenCols();
        loadMergeSpans();
        this.loaded = true;
    }

    /**
     * Reloads the derived data for the new rows but leaves hiddenCols and the loaded flag
     * unchanged.
     */
    public void setSheetData(SheetData sheetData) {
        this.sheetData = sheetData;
        loadRowLimits();
        loadColLimits();
        loadMergeSpans();
    }

    public int getMergeIndexAt(int row, int col) {
        MergeCellsElement mce = getMergeCells();
        if (mce != null) {
            return mce.getIndexToStart(row, col);
        }
        return -1;
    }

    /**
     * The end is clipped to getColLimit before counting; for example, columns 2 to 4 with column 3
     * hidden give 2, and a start past the limit gives 0.
     */
    public int countVisibleCols(int startCol, int endCol) {
        int res = 0;
        int last = getColLimit();
        if (endCol > last) {
            endCol = getColLimit();
        }

        for (int col = startCol; col <= endCol; col++) {
            boolean hidden = this.isColHidden(col);
            if (!hidden) {
                res++;
            }
        }
        return res;
    }

    /**
     * Returns the first span in the row's list whose column range contains col, so any covered
     * cell resolves to its span, not only the top-left one; the result is null before
     * loadMergeSpans runs or when nothing matches.
     */
    public MergeSpan getMergeSpan(int row, int col) {
        String szRow = String.valueOf(row);
        if (this.mergeSpansByRow == null) {
            return null;
        }

        List<MergeSpan> mergeSpanList = this.mergeSpansByRow.get(szRow);
        if (mergeSpanList == null) {
            return null;
        }

        MergeSpan pRet = null;
        for (MergeSpan span : mergeSpanList) {
            if (span == null) {
                continue;
            }

            if (span.startCol <= col && col <= span.endCol) {
                pRet = span;
                break;
            }
        }
        return pRet;
    }

    public boolean isColHidden(int col) {
        boolean hidden = false;
        if (this.hiddenCols != null && !this.hiddenCols.isEmpty()) {
            hidden = this.hiddenCols.contains(col);
        }
        return hidden;
    }

    /**
     * Scans the rows in order and stops at the first index greater than rowId, so it assumes
     * ascending row order; rows that are not stored count as visible.
     */
    public boolean isRowHidden(int rowId) {
        if (this.sheetData != null && this.sheetData.children != null) {
            for (TreeNode child : this.sheetData.children) {
                if (child == null) {
                    continue;
                }

                RowElement row = (RowElement) child;
                int curId = row.getRowIndex();
                if (curId == rowId) {
                    return row.isHidden();
                } else if (curId > rowId) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Joins the fragments in the order they were added; the result is an empty string when nothing
     * has been added.
     */
    public String joinTexts() {
        String szText = "";
        if (textParts != null) {
            for (String txt : textParts) {
                szText += txt;
            }
        }
        return szText;
    }

    public float getBaseRowHeight() {
        return this.baseRowHeight;
    }

    public String getDimensionRef() {
        String szRef = null;
        DimensionElement dim = this.getDimension();
        if (dim != null) {
            szRef = dim.getRef();
        }
        return szRef;
    }

    public ColsElement getCols() {
        ColsElement cols = null;
        TreeNode temp = this.getChild("cols");
        if (temp != null) {
            cols = (ColsElement) temp;
        }
        return cols;
    }

    public DimensionElement getDimension() {
        DimensionElement dim = null;
        TreeNode temp = this.getChild("dimension");
        if (temp != null) {
            dim = (DimensionElement) temp;
        }
        return dim;
    }

    public DrawingElement getDrawing() {
        DrawingElement drawingNode = null;
        TreeNode temp = this.getChild("drawing");
        if (temp != null) {
            drawingNode = (DrawingElement) temp;
        }
        return drawingNode;
    }

    public float getDefaultColWidth() {
        return this.defaultColWidth;
    }

    public float getDefaultRowHeight() {
        return this.defaultRowHeight;
    }

    /**
     * Only a negative limit is replaced by 256; a limit of 0, which is the value before loading,
     * is returned as it is.
     */
    public int getColLimit() {
        int res = this.colLimit;
        if (res < 0) {
            res = 256;
        }
        return res;
    }

    public int getLastRow() {
        return this.lastRow;
    }

    public int getFirstCol() {
        return this.firstCol;
    }

    public int getFirstRow() {
        return this.firstRow;
    }

    public HyperlinksElement getHyperlinks() {
        HyperlinksElement ret = null;
        TreeNode temp = this.getChild("hyperlinks");
        if (temp != null) {
            ret = (HyperlinksElement) temp;
        }
        return ret;
    }

    /**
     * The dimension is parsed only when the attribute is missing; after a successful parse, later
     * calls read the cached string.
     */
    public int getMaxCol() {
        String szValue = this.getAttribute("KEY_WorkSheet_Col_Max");
        if (szValue == null) {
            this.parseDimension();
            szValue = this.getAttribute("KEY_WorkSheet_Col_Max");
        }
        if (szValue != null) {
            return Integer.parseInt(szValue);
        }
        return -1;
    }

    /**
     * The row-based maximum is recomputed on every call. A positive dimension maximum replaces it;
     * for example, a last cell in column 5 with a merge value of 3 gives 7, but a dimension of
     * A1:J20 makes the result 10.
     */
    public int getMaxColInRows() {
        fillMaxColInRows(this.sheetData);

        int maxFromRows = -1;
        int maxFromDimension;

        String szValue = this.getAttribute("KEY_WorkSheet_Col_Max_InRows");
        if (szValue != null && !szValue.isEmpty()) {
            maxFromRows = Integer.parseInt(szValue);
        }

        maxFromDimension = this.getMaxCol();
        if (maxFromDimension > 0) {
            // col_max should be reliable.
            maxFromRows = maxFromDimension;
        }

        // we only support excel sheet with 256 col in width.
        if (maxFromRows > 256) {
            // The cap applies after the dimension override, so a dimension ending at column 300
            // still yields 256; with no rows and no dimension the result stays -1.
            maxFromRows = 256;
        }

        return maxFromRows;
    }

    /**
     * Returns -1 when there is no dimension or its end cell has no positive row and column.
     */
    public int getMaxRow() {
        String szValue = this.getAttribute("KEY_WorkSheet_Row_Max");
        if (szValue == null) {
            this.parseDimension();
            szValue = this.getAttribute("KEY_WorkSheet_Row_Max");
        }
        if (szValue != null) {
            return Integer.parseInt(szValue);
        }
        return -1;
    }

    public MergeCellsElement getMergeCells() {
        MergeCellsElement ret = null;
        TreeNode temp = this.getChild("mergeCells");
        if (temp != null) {
            ret = (MergeCellsElement) temp;
        }
        return ret;
    }

    /**
     * The minimum column also anchors the grid from buildUserMerges, so a result of -1 shifts
     * every grid lookup.
     */
    public int getMinCol() {
        String szValue = this.getAttribute("KEY_WorkSheet_Col_Min");
        if (szValue == null) {
            this.parseDimension();
            szValue = this.getAttribute("KEY_WorkSheet_Col_Min");
        }
        if (szValue != null) {
            return Integer.parseInt(szValue);
        }
        return -1;
    }

    public int getMinRow() {
        String szValue = this.getAttribute("KEY_WorkSheet_Row_Min");
        if (szValue == null) {
            this.parseDimension();
            szValue = this.getAttribute("KEY_WorkSheet_Row_Min");
        }
        if (szValue != null) {
            return Integer.parseInt(szValue);
        }
        return -1;
    }

    /**
     * Splits a reference such as "A1:J20" at the colon and stores A1 as the minimum and J20 as the
     * maximum, each as string attributes. An address is stored only when both its row and column
     * are positive.
     */
    public void parseDimension() {
        String szRef = getDimensionRef();
        if (szRef != null) {
            int colon = szRef.indexOf(":");
            if (colon > 0) {
                String refStart = szRef.substring(0, colon);
                String refEnd = szRef.substring(colon + 1, szRef.length());
                CellAddress2 addrFirst = CellAddress2.parse(refStart);
                CellAddress2 addrEnd = CellAddress2.parse(refEnd);
                if (addrFirst != null) {
                    if (addrFirst.column > 0 && addrFirst.row > 0) {
                        putAttribute("KEY_WorkSheet_Row_Min", String.valueOf(addrFirst.row));
                        putAttribute("KEY_WorkSheet_Col_Min", String.valueOf(addrFirst.column));
                    }
                }

                if (addrEnd != null) {
                    if (addrEnd.column > 0 && addrEnd.row > 0) {
                        putAttribute("KEY_WorkSheet_Row_Max", String.valueOf(addrEnd.row));
                        putAttribute("KEY_WorkSheet_Col_Max", String.valueOf(addrEnd.column));
                    }
                }
            } else {
                // A reference without a colon, or one that starts with it, is parsed as a single
                // cell, so the minimum and maximum become the same cell.
                CellAddress2 addrFirst = CellAddress2.parse(szRef);
                CellAddress2 addrEnd = CellAddress2.parse(szRef);

                if (addrFirst != null) {
                    if (addrFirst.column > 0 && addrFirst.row > 0) {
                        putAttribute("KEY_WorkSheet_Row_Min", String.valueOf(addrFirst.row));
                        putAttribute("KEY_WorkSheet_Col_Min", String.valueOf(addrFirst.column));
                    }
                }
                if (addrEnd != null) {
                    if (addrEnd.column > 0 && addrEnd.row > 0) {
                        putAttribute("KEY_WorkSheet_Row_Max", String.valueOf(addrEnd.row));
                        putAttribute("KEY_WorkSheet_Col_Max", String.valueOf(addrEnd.column));
                    }
                }
            }
        }
    }

    public boolean isRowMerged(int row) {
        MergeCellsElement mce = getMergeCells();
        if (mce != null) {
            return mce.isRowCovered(row);
        }
        return false;
    }

    /**
     * Null fragments are ignored, and the list is created on the first real fragment.
     */
    public void addText(String content) {
        if (content == null) {
            return;
        }

        if (this.textParts == null) {
            this.textParts = new ArrayList<>();
        }

        this.textParts.add(content);
    }

    /**
     * Reads the row count stored on a merge's top-left cell by buildUserMerges; any other cell, or
     * a sheet where buildUserMerges has not run, gives 1.
     */
    public int getUserMergeRows(int row, int col) {
        int ret = 1;
        int minRow = this.getMinRow();
        int minCol = this.getMinCol();
        TreeNode mergeRoot = this.getChild("User_Merges");
        if (mergeRoot != null) {
            TreeNode rItem = mergeRoot.getChildAt(row - minRow);
            if (rItem != null) {
                TreeNode merge = rItem.getChildAt(col - minCol);
                if (merge != null) {
                    String szCount = merge.getAttribute("User_Merge_Row_Count");
                    if (szCount != null) {
                        ret = Integer.valueOf(szCount);
                    }
                }
            }
        }
        return ret;
    }

    public boolean isMergeStart(int row, int col) {
        MergeCellsElement mce = this.getMergeCells();
        if (mce != null) {
            return mce.isCellStart(row, col);
        }
        return false;
    }

    public boolean isMergeEnd(int row, int col) {
        MergeCellsElement mce = this.getMergeCells();
        if (mce != null) {
            return mce.isCellEnd(row, col);
        }
        return false;
    }

    /**
     * Returns "first" for a top-left merge cell, an empty string for the other covered cells, and
     * null when buildUserMerges has not run or the lookup finds no grid node.
     */
    public String getUserMergeTag(int row, int col) {
        int minRow = this.getMinRow();
        int minCol = this.getMinCol();
        TreeNode mergeRoot = this.getChild("User_Merges");
        if (mergeRoot != null) {
            TreeNode rItem = mergeRoot.getChildAt(row - minRow);
            if (rItem != null) {
                TreeNode merge = rItem.getChildAt(col - minCol);
                if (merge != null) {
                    return merge.getAttribute("User_Merge_Tag");
                }
            }
        }
        return null;
    }

    /**
     * Counts the visible rows in rowStart to rowEnd and treats rows that are not stored as
     * visible. For example, for rows 2 to 6 with row 3 stored hidden and row 5 stored visible,
     * storedCount is 2 and the result is 1 + 3 = 4.
     */
    public int getRowHeightSum(int rowStart, int rowEnd) {
        int rowsCount = 0;
        int rowLast = 0;
        int storedCount = 0;
        if (this.sheetData != null && this.sheetData.children != null) {
            for (TreeNode child : this.sheetData.children) {
                if (child == null) {
                    continue;
                }

                RowElement row = (RowElement) child;
                int curId = row.getRowIndex();
                // Stopping at the first row past rowEnd assumes the rows are stored in ascending
                // order.
                if (curId > rowEnd) {
                    break;
                }

                rowLast = curId;
                String szHidden = row.getHiddenAttr();
                boolean rowHidden =
                        szHidden != null && (szHidden.equalsIgnoreCase("1") || szHidden.equalsIgnoreCase("true"));

                if (curId >= rowStart && curId <= rowEnd) {
                    storedCount++;
                    if (!rowHidden) {
                        rowsCount++;
                    }
                }
            }

            // Adds back the rows in the range that have no stored element; with no sheetData the
            // result is 0, not the range length.
            rowsCount += (rowEnd - rowStart + 1) - storedCount;
        }
        return rowsCount;
    }

    /**
     * Scans linearly for the row with a matching index; a row that is not stored gives null
     * without calling getCell.
     */
    public CellFormat getCellAt(int row, int col) {
        CellFormat res = null;
        if (this.sheetData != null && this.sheetData.children != null) {
            for (TreeNode child : this.sheetData.children) {
                if (child == null) {
                    continue;
                }

                RowElement rw = (RowElement) child;
                if (rw.getRowIndex() == row) {
                    res = rw.getCell(col);
                    break;
                }
            }
        }
        return res;
    }

    public void setDrawing(TreeNode drawing) {
        this.putChild("drawing", drawing);
    }

    /**
     * With no mergeCells element every row counts as free.
     */
    public boolean isRowFree(int rowId) {
        boolean ret = true;

        MergeCellsElement mc = this.getMergeCells();
        if (mc != null) {
            ret = mc.isRowFree(rowId);
        }
        return ret;
    }

    /**
     * Column counterpart of getUserMergeRows, using the same grid offsets and the same default of
     * 1.
     */
    public int getUserMergeCols(int r, int c) {
        int ret = 1;
        int minRow = this.getMinRow();
        int minCol = this.getMinCol();
        TreeNode mergeRoot = this.getChild("User_Merges");
        if (mergeRoot != null) {
            TreeNode rItem = mergeRoot.getChildAt(r - minRow);
            if (rItem != null) {
                TreeNode merge = rItem.getChildAt(c - minCol);
                if (merge != null) {
                    String szCount = merge.getAttribute("User_Merge_Col_Count");
                    if (szCount != null) {
                        ret = Integer.valueOf(szCount);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Clears the cached attribute first so that a value from earlier row data cannot survive when
     * no row yields a positive column.
     */
    public int fillMaxColInRows(TreeNode data) {
        int max = 0;
        this.putAttribute("KEY_WorkSheet_Col_Max_InRows", null);
        if (data == null || data.children == null) {
            return max;
        }

        for (TreeNode child : data.children) {
            if (child == null) {
                continue;
            }

            RowElement rw = (RowElement) child;
            CellFormat cell = rw.getLastCell();
            if (cell == null) {
                continue;
            }

            int r = rw.getRowIndex();
            int c = cell.getColIndex();

            // merged cells need to check the merge span.
            // as the last visible col may be in a merged span.
            int span = getMergeIndexAt(r, c);
            // For example, a last cell in column 5 with a merge value of 3 counts as column 7; a
            // value of 0 or -1 leaves the column unchanged.
            if (span > 0) {
                c += (span - 1);
            }

            if (c > max) {
                max = c;
            }
        }

        if (max > 0) {
            this.putAttribute("KEY_WorkSheet_Col_Max_InRows", String.valueOf(max));
        }
        return max;
    }

    /**
     * Returns -1 when the sheet has no mergeCells element; otherwise it returns whatever
     * getIndexToEnd gives for the cell.
     */
    public int getMergeColCount(int row, int col) {
        int res = -1;
        MergeCellsElement mce = getMergeCells();
        if (mce != null) {
            res = mce.getIndexToEnd(row, col);
        }
        return res;
    }

}
