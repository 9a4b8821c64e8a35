package app.sheet.filter;

import a.f.sheet.AdapterState;
import a.f.sheet.RowItem;
import a.f.sheet.RowVisitor;
import a.f.sheet.SheetContext;
import app.sheet.overlay.FilterOverlay;

import app.document.util.DocException;

import android.graphics.Canvas;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Top-level management of Active Set of column filters
 */
public class ColumnFilters implements Cloneable
{
  /**
   * Caps a sheet scan: visiting stops after roughly 10000 rows.
   */
  private final int maxRows = 10000;

  HashMap<Integer, ColumnFilter> filtersByColumn = new HashMap<>();
  SheetContext view;

  /**
   * Construct a column filter by visiting the rows of the sheet and collecting
   * the values below a selected data header in given column.
   * The result code is always reported to the context, also for invalid indices.
   */
  public void applyFilter(final SheetContext ctx, final AdapterState sheet, int row, int col)
  {
    // Remembered so handleTap can send to the same context later.
    view = ctx;
    int result = BundleKeys.failureCode;
    try
    {
      if (row >= 0 && col >= 0)
      {
        final ColumnFilter theFilter = new ColumnFilter(sheet.getSheetIndex(), row, col);
        sheet.forEachRow(new RowVisitor()
        {
          int count = 0;

          @Override
          public boolean visit(RowItem rowItem)
          {
            // visitor calls this for every row in sheet, including header. Ignore values in hidden
            // rows and header.
            theFilter.collectValue(ctx.getFormatter(), sheet, rowItem);
            // Post-increment: visits 0..10000 return true, so 10001 rows are seen before stopping.
            return count++ < maxRows;
          }
        });
        result = theFilter.applyTo(ctx, sheet);
        // only one filter is kept at a time.
        if (result == BundleKeys.successCode)
        {
          // Replaced only on success; a failed apply leaves the previous filter in place.
          filtersByColumn.clear();
          filtersByColumn.put(col, theFilter);
        }
      }
    }
    catch (DocException e)
    {
      e.printStackTrace();
    } finally
    {
      // In finally so the result goes out even when an exception is thrown.
      Bundle b = new Bundle();
      b.putInt(BundleKeys.errCodeKey, result);
      ctx.sendMessage(308, b, null);
    }
  }

  @Override
  protected Object clone() throws CloneNotSupportedException
  {
    ColumnFilters clone = (ColumnFilters)super.clone();
    // Each filter is cloned so the filtered view cannot alter the parent sheet's set.
    clone.filtersByColumn = new HashMap<>();
    for (Map.Entry<Integer, ColumnFilter> e : this.filtersByColumn.entrySet())
      clone.filtersByColumn.put(e.getKey(), (ColumnFilter) e.getValue().clone());
    return clone;
  }

  /**
   * Assumes each stored filter has an overlay, which holds since only successful applies are
   * stored.
   */
  public void draw(Canvas canvas, float xOffs, float yOffs, float zoom)
  {
    for (Map.Entry<Integer, ColumnFilter> e : filtersByColumn.entrySet())
    {
      FilterOverlay overlay = e.getValue().getRegion();
      overlay.draw(canvas, xOffs, yOffs, zoom);
    }
  }

  public boolean handleTap(float x, float y)
  {
    for (Map.Entry<Integer, ColumnFilter> e : filtersByColumn.entrySet())
    {
      ColumnFilter f = e.getValue();
      FilterOverlay overlay = f.getRegion();
      if (overlay.contains(x, y))
      {
        // Sends the saved filter state so the receiver can offer its choices.
        Bundle selected = f.save();
        view.sendMessage(309, selected, null);
        return true;
      }
    }
    return false;
  }

  /**
   * Looks the filter up by column; unsetIndex is used when the Bundle has no column.
   */
  public ColumnFilter findFilter(Bundle b)
  {
    int col = b.getInt(BundleKeys.colKey, BundleKeys.unsetIndex);
    ColumnFilter result = filtersByColumn.get(col);
    if (result == null)
      return null;
    return result.restore(b) ? result : null;
  }
}
