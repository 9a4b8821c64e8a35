package a.f.sheet;

import app.document.util.DocException;

import java.util.HashSet;

/**
 * A laid-out row of a sheet: its place on the sheet and its cells.
 */
public interface RowItem {

    /** The 1-based row number. */
    int getIndex();

    float getTop();

    float getBottom();

    float getHeight();

    boolean isHidden();

    /** Hidden by an outline group rather than by the row itself. */
    boolean isCollapsed();

    /** Whether this row ends a walk over the rows (a row made up past the last one). */
    boolean isTerminal();

    /** Half-open range: a y equal to the bottom belongs to the next row. */
    boolean containsY(float y);

    /**
     * In CellContext, true when the row begins below y.
     */
    boolean isAbove(float y);

    /**
     * In CellContext, this is only a lookup: null when the row's cells aren't loaded yet.
     */
    SheetCell getCell(int col);

    int getCellCount();

    /** The columns of the cells whose column lies in first..last. */
    HashSet<Integer> collectCols(int first, int last) throws DocException;

    /** The cell at column i, loading the row's cells first where needed. */
    SheetCell loadCell(AdapterState caller, int i) throws DocException;

    /** Whether the row may hold cells in the columns left..right. */
    boolean acceptsCols(int left, int right) throws DocException;

    /** Whether the row still waits for its place (its top is not final yet). */
    default boolean needsLayout() {
        // By default a row is placed as soon as it exists.
        return false;
    }
}
