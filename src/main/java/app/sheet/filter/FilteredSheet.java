/*
 * Presents a filtered copy of a parent sheet: nearly every query is passed to the parent, while
 * row lookup, row positions and row iteration come from its own table of RowProxy entries.
 * handleEvent with APPLY_FILTER rebuilds that table from the parent's rows, marking each row
 * visible or hidden through the matching column filter and stacking visible rows so hidden ones
 * take no height. Rows requested past the table's end are appended by fillRows at the context's
 * default height. Settings and filters are copies taken from the parent at construction.
 */
package app.sheet.filter;

import a.f.sheet.AdapterState;
import a.f.sheet.CellContext;
import a.f.sheet.CellFormatter;
import a.f.sheet.CellPredicate;
import a.f.sheet.ColumnLayout;
import a.f.sheet.DrawingObject;
import a.f.sheet.MergeRegions;
import a.f.sheet.RowItem;
import a.f.sheet.RowList;
import a.f.sheet.RowVisitor;
import a.f.sheet.SheetCell;
import a.f.sheet.SheetContext;
import a.f.sheet.SheetData;
import a.f.sheet.SheetSettings;
import a.f.sheet.TextSearchRecorder;

import app.document.util.DocException;
import app.sheet.cell.RowQuery;
import app.sheet.core.event.ParseEvent;
import app.sheet.formula.CellStyle2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Implements a view-on-view: wraps a parent sheet, passes most calls through to it
 * and lays out only the rows that pass the active column filter.
 * gains App-specific info from owner context view
 */

public class FilteredSheet implements AdapterState
{
  /**
   * Y coordinate where the first row starts; y values above it have no row.
   */
  final float baseTop = 0;
  SheetContext owner = null;
  AdapterState sheet = null;
  /**
   * Rows laid out by this view, in the order they were added; rebuilt by handleEvent and extended
   * by fillRows.
   */
  private RowList rowTable = new RowList();
  protected CellFormatter evaluator = null;
  /**
   * Y coordinate where the last row in the table ends; fillRows appends new rows from here.
   */
  float filledBottom = 0;
  int lastRow = 0;      // index of the last row held in the row table
  /**
   * Set alongside lastRow by handleEvent only; fillRows updates lastRow alone.
   */
  int lastRowIndex = 0;
  /**
   * Recorded by the first fillRows call while it is still zero or less.
   */
  private int firstRow;
  private static final String TAG = "FilterSheetAdapter";
  SheetSettings settings;
  /**
   * Volatile so a state set on one thread is seen by readers on another; becomes READY after a
   * filter is applied.
   */
  protected volatile SheetState state = SheetState.INIT;
  private ColumnFilters filters;

  /**
   * Settings and filters are cloned from the parent; if either clone throws, filters falls back to
   * an empty ColumnFilters.
   */
  public FilteredSheet(SheetContext ctx, AdapterState parent)
  {
    owner = ctx;
    sheet = parent;
    evaluator = owner.getFormatter();
    try
    {
      settings = (SheetSettings) sheet.getSettings().clone();
      filters = (ColumnFilters)sheet.getFilters().clone();
    } catch (Exception e)
    {
      filters = new ColumnFilters();
      e.printStackTrace();
    }
  }

  @Override
  public ArrayList<ColumnLayout.ColumnInfo> getColumnsInRange(float left, float right) throws DocException
  {
    return sheet.getColumnsInRange(left, right);
  }

  @Override
  public SheetData.SheetColumn getSheetColumn(int n)
  {
    return sheet.getSheetColumn(n);
  }

  @Override
  public String getSharedString(int i)
  {
    return sheet.getSharedString(i);
  }

  @Override
  public boolean isRowHidden(int n)
  {
    return sheet.isRowHidden(n);
  }

  @Override
  public int getSheetIndex()
  {
    return sheet.getSheetIndex();
  }

  @Override
  public void unload()
  {
    sheet.unload();
  }

  @Override
  public SheetState getState()
  {
    return state;
  }

  @Override
  public ColumnFilters getFilters()
  {
    return filters;
  }

  @Override
  public void flush()
  {
    sheet.flush();
  }

  @Override
  public String getSheetPath()
  {
    return sheet.getSheetPath();
  }

  @Override
  public Vector<DrawingObject> getDrawings()
  {
    return sheet.getDrawings();
  }

  @Override
  public SheetMode getMode()
  {
    return sheet.getMode();
  }

  @Override
  public void setState(SheetState type)
  {
    state = type;
  }

  @Override
  public ColumnLayout.ColumnInfo getColumnAt(float x) throws DocException
  {
    return sheet.getColumnAt(x);
  }

  @Override
  public Bundle getCellData(int r, int c)
  {
    return sheet.getCellData(r, c);
  }

  /**
   * Appends one row per index from firstRowToCheck to maxRow, each of default height, stacked from
   * filledBottom. Example: with filledBottom 400 and default height 20, fillRows(11, 12) adds row
   * 11 at 400 to 420 and row 12 at 420 to 440, leaving filledBottom 440 and lastRow 12. A first
   * index above maxRow adds nothing.
   */
  public void fillRows(int firstRowToCheck, int maxRow)
  {
    if (firstRow <= 0)
      firstRow = firstRowToCheck;

    // extend table up to the target row index
    for (int i = firstRowToCheck; i <= maxRow; i++)
    {
      CellContext temp;
      float top = filledBottom;
      float height = owner.getDefaultRowHeight();
      filledBottom = filledBottom + height;
      RowProxy proxy = new RowProxy(temp = new CellContext(owner, i, top, filledBottom,
          owner.getDefaultRowHeight(), null, false, null, -1));
      // The cell context is prepared before its proxy enters the table.
      temp.prepare();
      rowTable.add(proxy);
      lastRow = i;
    }
  }

  /**
   * Reports the last row held in this view's table, not the parent's last row.
   */
  @Override
  public int getLastRowNum()
  {
    return lastRow;
  }

  @Override
  public String getName()
  {
    return sheet.getName();
  }

  @Override
  public int getRowCount()
  {
    return sheet.getRowCount();
  }

  @Override
  public ColumnLayout.ColumnInfo getColumnInfo(int col)
  {
    return sheet.getColumnInfo(col);
  }

  @Override
  public Bitmap getThumbnail()
  {
    return sheet.getThumbnail();
  }

  /**
   * Returns the copy made at construction, not the parent's settings.
   */
  @Override
  public SheetSettings getSettings()
  {
    return this.settings;
  }


  @Override
  public CellStyle2 getCellStyle(int index)
  {
    return sheet.getCellStyle(index);
  }

  @Override
  public void setFormatter(CellFormatter formatter)
  {
    this.evaluator = formatter;
  }

  @Override
  public void load()
  {
    sheet.load();
  }

  @Override
  public SheetData getData()
  {
    return sheet.getData();
  }

  @Override
  public String getCellText(int col, int row) throws DocException
  {
    return sheet.getCellText(col, row);
  }

  @Override
  public float getRowHeight()
  {
    return sheet.getRowHeight();
  }

  @Override
  public void close()
  {

  }

  @Override
  public void clear()
  {

  }

  @Override
  public void handleEvent(ParseEvent evt, Bundle eventData) throws DocException
  {
    // Every other event is ignored.
    if (evt == ParseEvent.APPLY_FILTER)
    {
      ColumnFilter filter = filters.findFilter(eventData);
      // No filter for the Bundle's column, or its selection could not be restored: the table is
      // left as it was and the owner is notified with null.
      if (filter == null)
      {
        owner.notifyAdapter(this, null);
        return;
      }
      rowTable.clear();
      sheet.forEachRow(new RowVisitor()
      {
        float top = baseTop;
        float bottom = baseTop;

        @Override
        public boolean visit(RowItem row)
        {
          RowProxy proxy = new RowProxy(row);
          proxy.setVisible(filter.matches(evaluator, sheet, row));
          // A hidden row gets top equal to bottom, a zero-height band, so the next visible row
          // starts where the previous visible one ended. Example: heights 20, 20 (hidden) and 20
          // give bounds 0 to 20, 20 to 20 and 20 to 40.
          top = bottom;
          if (!proxy.isHidden())
            bottom += proxy.getHeight();
          proxy.setBounds(top, bottom);
          // After the walk these hold the end of the last parent row, so findRowIndex and getRow
          // extend past it from there.
          filledBottom = bottom;
          lastRow = row.getIndex();
          lastRowIndex = row.getIndex();
          rowTable.add(proxy);
          // Returning true keeps the parent visiting every row.
          return true;
        }
      });
      // Set before notifying so the owner sees READY.
      setState(SheetState.READY);
      owner.notifyAdapter(this);
    }

  }

  @Override
  public void release()
  {
    sheet.release();
  }

  @Override
  public boolean isReadOnly()
  {
    return false;
  }

  @Override
  public boolean matchesQuery(RowQuery query)
  {
    return false;
  }

  @Override
  public Bundle getRowData(int rowIndex) throws DocException
  {
    return sheet.getRowData(rowIndex);
  }

  @Override
  public float getTotalHeight()
  {
    return sheet.getTotalHeight();
  }

  @Override
  public boolean matchesAny(float top, float bottom, CellPredicate pred) throws DocException
  {
    return sheet.matchesAny(top, bottom, pred);
  }

  /**
   * Starts at the row found for top and walks forward through getRow, which can extend the table;
   * it ends when getRow returns null or after adding the first included row whose bottom reaches
   * bottom. A top above baseTop gives -1, for which getRow returns null, so the list is empty.
   */
  @Override
  public ArrayList<RowItem> getRowsInRange(float top, float bottom, boolean skipHidden) throws DocException
  {
    int startRow = findRowIndex(top);
    int index = startRow;
    ArrayList<RowItem> result = new ArrayList<>();
    while (true)
    {
      RowItem row = getRow(index);
      if (row == null)
        break;
      index++;
      // hidden rows are skipped, except collapsed ones when skipHidden is false
      if (!row.isHidden() || (!skipHidden && row.isCollapsed()))
      {
        result.add(row);
        if (Float.compare(row.getBottom(), bottom) >= 0)
          break;
      }
    }
    return result;
  }

  @Override
  public ArrayList<RowItem> getRowsAt(float x, float y)
  {
    return null;
  }

  /**
   * Same walk and row choice as getRowsInRange, handing each chosen row's top and height to the
   * visitor; always returns true.
   */
  @Override
  public boolean visitRows(float top, float bottom, boolean skipHidden, RowVisitor v) throws DocException
  {
    int startRow = findRowIndex(top);
    int index = startRow;
    while (true)
    {
      RowItem row = getRow(index);
      if (row == null)
        break;
      index++;
      if (!row.isHidden() || (!skipHidden && row.isCollapsed()))
      {
        v.visit(index, row.getTop(), row.getHeight());
        if (Float.compare(row.getBottom(), bottom) >= 0)
          break;
      }
    }
    return true;
  }

  /**
   * Above baseTop gives -1; inside the table the RowList finds the row; beyond filledBottom the
   * index is extrapolated in default-height rows. Example: lastRow 50, filledBottom 1000, default
   * height 20 and y 1030 give 50 + (30 / 20 + 1) = 52.5, cast down to 52.
   */
  @Override
  public int findRowIndex(float y)
  {
    if (Float.compare(y, baseTop) < 0)
      return -1;

    if (y >= filledBottom)
      return (int)(lastRow + ((y - filledBottom) / owner.getDefaultRowHeight() + 1));

    return rowTable.findRowAt(y);
  }

  @Override
  public void setActiveRow(int row)
  {

  }

  @Override
  public TreeMap<Integer, ColumnLayout.ColumnInfo> getColumnMap(float start, float end) throws DocException
  {
    return sheet.getColumnMap(start, end);
  }

  @Override
  public MergeRegions.MergeRange getMergeRange(int rowIndex, int columnIndex)
  {
    return sheet.getMergeRange(rowIndex, columnIndex);
  }

  @Override
  public void forEachMerge(MergeRegions.RegionVisitor visitor)
  {
    sheet.forEachMerge(visitor);
  }

  @Override
  public SpannableStringBuilder formatCell(SheetCell cell, SheetData.SheetColumn column)
  {
    return sheet.formatCell(cell, column);
  }

  /**
   * Negative indices give null; an index past the last row first makes fillRows append rows up to
   * it, then the row is read from the table.
   */
  @Override
  public RowItem getRow(int rowIndex) throws DocException
  {
    if (rowIndex < 0)
      return null;
    int lastRowIndex = getLastRowNum();
    if (rowIndex > lastRowIndex)
    {
      int firstRowToCheck = lastRowIndex + 1;
      fillRows(firstRowToCheck, rowIndex);
    }

    return rowTable.get(rowIndex);
  }

  @Override
  public void onEvent(ParseEvent evt)
  {

  }

  /**
   * Iterates this view's table, not the parent's rows; stops at a terminal row or when the visitor
   * returns false.
   */
  @Override
  public void forEachRow(RowVisitor rowVisitor) throws DocException
  {
    for( RowItem row : rowTable)
      if (row.isTerminal() || !rowVisitor.visit(row))
        break;
  }

  @Override
  public void setSearchState(TextSearchRecorder.SearchState state)
  {

  }
}
