/*
 * Keeps a list of rectangular merged-cell ranges, each given the next number from a running
 * counter when it is added. Ranges come from "start:end" reference text or from explicit bounds.
 * Callers can look a range up by cell or by reference text, or visit every range in insertion
 * order. A separate set records which range numbers have been processed, and toRectF can mark a
 * range in that set once it resolves to a rectangle. Both clear methods leave the counter as it
 * is.
 */
package a.f.sheet;

import android.graphics.RectF;
import android.os.Bundle;

import app.document.log.Log2;
import app.document.util.DocException;
import app.sheet.address.CellAddress2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MergeRegions {
    /**
     * One merged rectangle with 1-based inclusive bounds. index is its number in the order ranges
     * were added, and ref is the text that hasRangeNamed compares against.
     */
    public class MergeRange {
        public int index;
        public int lastCol;
        public int lastRow;
        public int firstCol;
        public int firstRow;
        final String ref;

        public MergeRange(String ref) {
            this.ref = ref;
        }

        /**
         * Inclusive on all four edges, and the column comes first. For rows 2..3 and columns 1..2,
         * contains(2, 3) is true and contains(3, 3) is false.
         */
        public boolean contains(int mCol, int mRow) {
            return (mCol >= firstCol && mCol <= lastCol && mRow >= firstRow && mRow <= lastRow);
        }

        /**
         * Takes the top from the first row's item, the bottom from the last row's item, and left
         * and right from the column bounds bundle. If any of the three lookups gives null, it
         * returns null and does not mark the range, so a later call can try again.
         */
        public RectF toRectF(AdapterState state, boolean markProcessed) throws DocException {
            RowItem rowBlkHngTop = state.getRow(firstRow);
            RowItem rowBlkHngBot = state.getRow(lastRow);
            Bundle mergeCells = state.getColumnBounds(firstCol, lastCol);
            if (rowBlkHngTop != null && rowBlkHngBot != null && mergeCells != null) {
                if (markProcessed)
                    MergeRegions.this.markProcessed(index);
                return new RectF(mergeCells.getFloat("left"), rowBlkHngTop.getTop(), mergeCells.getFloat("right"), rowBlkHngBot.getBottom());
            }
            return null;
        }
    }
    public static interface RegionVisitor {
        public void visit(MergeRange range);
    }

    /**
     * Kept in the order added; forEachRange visits in this order and findRangeAt returns the first
     * match in it.
     */
    protected ArrayList<MergeRange> mergeRanges = new ArrayList<MergeRange>();

    public void forEachRange( RegionVisitor visitor){
        if (mergeRanges != null && !mergeRanges.isEmpty()) {
            for (MergeRange range : mergeRanges) {
                visitor.visit(range);
            }
        }
    }

    /**
     * Splits at the first colon. Text with no colon, a leading colon, or an end whose row or
     * column does not parse to a value above 0 is dropped without a number being used. The start
     * must be the top-left corner, because contains compares against it as the minimum.
     */
    public void addRange(String range){
        if(range != null){
            int index = range.indexOf(":");
            if(index > 0){
                String start = range.substring(0, index);
                String end   = range.substring(index+1, range.length());
                CellAddress2 ca_start = CellAddress2.parse(start);
                CellAddress2 ca_end   = CellAddress2.parse(end);
                if(ca_start != null && ca_start.row > 0 && ca_start.column > 0 && ca_end != null && ca_end.row > 0 && ca_end.column > 0){
                    MergeRange tRange = new MergeRange(range);
                    // The counter advances only when a range is actually added, so numbers have no
                    // gaps.
                    tRange.index = nextIndex++;
                    tRange.lastCol = ca_end.column;
                    tRange.firstCol = ca_start.column;
                    tRange.lastRow = ca_end.row;
                    tRange.firstRow = ca_start.row;
                    mergeRanges.add(tRange);
                }
            }
        }
    }

    /**
     * Adds the range firstRow..lastRow by firstCol..lastCol (1-based, inclusive).
     */
    public void addRange(int firstRow, int firstCol, int lastRow, int lastCol) {
        // Builds ref from column labels and row numbers so hasRangeNamed can find this range too.
        // No bounds check is made here, unlike in the text overload.
        MergeRange tRange = new MergeRange(CellAddress2.toColumnLabel(firstCol) + firstRow + ":"
                + CellAddress2.toColumnLabel(lastCol) + lastRow);
        tRange.index = nextIndex++;
        tRange.firstRow = firstRow;
        tRange.firstCol = firstCol;
        tRange.lastRow = lastRow;
        tRange.lastCol = lastCol;
        mergeRanges.add(tRange);
    }

    /**
     * Compares case-insensitively against each stored ref text. A null name matches nothing.
     */
    public boolean hasRangeNamed(String name){
        if(mergeRanges == null || mergeRanges.isEmpty())
            return false;
        for(MergeRange range: mergeRanges){
            if(range.ref.equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    /**
     * Takes row first, but contains takes column first; the arguments are swapped on the way
     * through.
     */
    public MergeRange findRangeAt(int row, int col){
        if(mergeRanges == null || mergeRanges.isEmpty())
            return null;
        for(MergeRange range: mergeRanges){
            if(range.contains(col, row))
                return range;
        }
        return null;
    }

    /**
     * Holds range numbers, not cell positions. It is filled by markProcessed and emptied only by
     * clearProcessed.
     */
    private Set<Integer> processedCells = new HashSet<Integer>();
    protected int nextIndex = 0;

    public void clearProcessed(){
        if(processedCells != null)
            processedCells.clear();
    }

    public boolean isProcessed(int index){
        if(processedCells == null)
            return false;
        return processedCells.contains(index);
    }

    public void markProcessed(int index){
        if(processedCells == null)
            processedCells = new HashSet<Integer>();
        Log2.debug(getClass().getSimpleName(), "setMergeCellProcessed:"+index);
        processedCells.add(index);
    }

    public void addRanges(ArrayList<String> ranges){
        for(String range: ranges){
            addRange(range);
        }
    }

    /**
     * Removes the ranges but keeps nextIndex and the processed set, so ranges added later never
     * reuse an earlier number.
     */
    public void clear() {
        if(mergeRanges != null)
            mergeRanges.clear();
    }
}
