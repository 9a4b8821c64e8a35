package a.f.sheet;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import app.document.util.DocException;
import app.sheet.cell.RowQuery;
import app.sheet.core.event.ParseEvent;
import app.sheet.filter.ColumnFilters;
import app.sheet.formula.CellStyle2;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A loaded sheet as the views and helpers query it. The queries that only some sheets answer
 * have defaults that answer "nothing here".
 */
public interface AdapterState {

    enum SheetState {INIT, READY, FAILED, CANCEL}

    enum SheetMode {NORMAL, HUGE}

    /**
     * The state starts at INIT and a parse sets READY or FAILED; close sets CANCEL.
     */
    SheetState getState();

    void setState(SheetState state);

    SheetMode getMode();

    String getName();

    /**
     * A sheet that doesn't override this reports index 0.
     */
    default int getSheetIndex() {
        return 0;
    }

    default String getSheetPath() {
        return null;
    }

    /** Draws the given part of the sheet again. */
    default void refresh(app.sheet.core.SheetRefresh.RefreshType type, Object arg) throws DocException {
    }

    // ---- rows ----

    RowItem getRow(int index) throws DocException;

    /** The rows from the one holding top down to the first reaching bottom. */
    ArrayList<RowItem> getRowsInRange(float top, float bottom, boolean skipHidden) throws DocException;

    /**
     * Hidden rows are always skipped here.
     */
    default ArrayList<RowItem> getRowsInRangeWithEnd(float top, float bottom) throws DocException {
        return getRowsInRange(top, bottom, true);
    }

    /**
     * The default is null, not an empty list, so callers must check for it.
     */
    default ArrayList<RowItem> getRowsAt(float x, float y) {
        return null;
    }

    /** Hands the rows between top and bottom to the visitor's onRow. */
    boolean visitRows(float top, float bottom, boolean skipHidden, RowVisitor visitor) throws DocException;

    /** Hands every row to the visitor until it answers false. */
    void forEachRow(RowVisitor visitor) throws DocException;

    int findRowIndex(float y) throws DocException;

    boolean isRowHidden(int index);

    /** The row a drawing's anchor names (the same row as getRow). */
    default RowItem getRowItem(int index) throws DocException {
        return getRow(index);
    }

    int getLastRowNum();

    /**
     * The same as getLastRowNum unless a sheet overrides it.
     */
    default int getRowCount() {
        return getLastRowNum();
    }

    /** The row's top and bottom under the keys "top" and "bottom". */
    Bundle getRowData(int row) throws DocException;

    default float getRowHeight() {
        return 0;
    }

    float getTotalHeight();

    /**
     * -1 stands for no active row.
     */
    default int getActiveRow() {
        return -1;
    }

    void setActiveRow(int row);

    // ---- columns ----

    ArrayList<ColumnLayout.ColumnInfo> getColumnsInRange(float left, float right) throws DocException;

    ColumnLayout.ColumnInfo getColumnInfo(int col);

    ColumnLayout.ColumnInfo getColumnAt(float x) throws DocException;

    TreeMap<Integer, ColumnLayout.ColumnInfo> getColumnMap(float start, float end) throws DocException;

    /** The x bounds of columns first..last, under the keys "left" and "right". */
    default Bundle getColumnBounds(int first, int last) {
        // Null, not an empty Bundle, when the sheet can't answer.
        return null;
    }

    /** Whether a column between left and right meets the test. */
    boolean matchesAny(float left, float right, CellPredicate predicate) throws DocException;

    default String getColumnLabel(int column) {
        return null;
    }

    // ---- cells, merges, styles ----

    MergeRegions.MergeRange getMergeRange(int row, int column);

    default void clearMergeRegions() {
    }

    /** Hands each merged range of the sheet to the visitor; a sheet without merges has none. */
    default void forEachMerge(MergeRegions.RegionVisitor visitor) {
    }

    String getCellText(int first, int second) throws DocException;

    default Bundle getCellData(int row, int column) {
        return null;
    }

    default String getSharedString(int index) {
        return null;
    }

    SheetData getData();

    SheetData.SheetColumn getSheetColumn(int index);

    CellStyle2 getCellStyle(int index);

    SpannableStringBuilder formatCell(SheetCell cell, SheetData.SheetColumn style);

    void setFormatter(CellFormatter formatter);

    // ---- view ----

    SheetSettings getSettings();

    /** Sets up the settings of the first view; returns false while the sheet is not ready. */
    default boolean computeLayout() {
        // The default never becomes ready, so a sheet that lays itself out must override this.
        return false;
    }

    /**
     * NaN means the sheet gives no scale of its own; test it with Float.isNaN, since NaN equals
     * nothing.
     */
    default float getDefaultScale() {
        return Float.NaN;
    }

    default int getFreezeRowCount() {
        return 0;
    }

    default String getActiveCell() {
        return null;
    }

    /**
     * Without an override, every sheet counts as visible.
     */
    default String getVisibility() {
        return "visible";
    }

    Bitmap getThumbnail();

    /** The pictures, shapes and charts anchored to the sheet's cells; null when it has none. */
    default Vector<DrawingObject> getDrawings() {
        return null;
    }

    /** Lays the drawing out again once the row has its place (a sheet whose rows move late). */
    default void addDrawing(int row, DrawingObject drawing) {
    }

    ColumnFilters getFilters();

    // ---- events, search, edits ----

    void handleEvent(ParseEvent event, Bundle args) throws DocException;

    void onEvent(ParseEvent event);

    void setSearchState(TextSearchRecorder.SearchState state);

    boolean matchesQuery(RowQuery query);

    boolean isReadOnly();

    /**
     * The default lock does nothing; a sheet that overrides it must pair each lockData with an
     * unlockData.
     */
    default void lockData() {
    }

    default void unlockData() {
    }

    // ---- life cycle ----

    default void load() {
    }

    default void unload() {
    }

    default void flush() {
    }

    default void release() {
    }

    void clear();

    void close();
}
