package app.sheet.filter;

import a.f.sheet.AdapterState;
import a.f.sheet.RowItem;
import a.f.sheet.SheetCell;

import app.document.util.DocException;

import java.util.HashSet;

/**
 * Row wrapper used by the filtered view. Most calls pass through to the wrapped row,
 * but index, top, bottom and hidden state are kept here so the filtered view can
 * reposition rows.
 */
public class RowProxy implements RowItem
{
  /**
   * Height, cells and collapse state come from the delegate; position and hidden state are local.
   */
  RowItem delegate = null;
  private float top = 0;
  private float bottom = 0;
  private int index = 0;
  private boolean hidden = false;

  public RowProxy(RowItem in)
  {
    this.delegate = in;
    // Copied at construction so later changes to the wrapped row are not seen.
    this.hidden = in.isHidden();
    this.index = delegate.getIndex();
    this.top = delegate.getTop();
    this.bottom = delegate.getBottom();
  }

  /**
   * Called while constructing the filtered view.
   */
  public void setVisible(boolean visible)
  {
    // Filtering can only hide more rows, never reveal one hidden in the parent.
    if (this.hidden) // a row hidden in parent must be hidden in child
      return;
    this.hidden = !visible;
  }

  @Override
  public int getIndex()
  {
    return this.index;
  }

  @Override
  public boolean isCollapsed()
  {
    return delegate.isCollapsed();
  }

  @Override
  public float getTop()
  {
    return this.top;
  }

  @Override
  public float getBottom()
  {
    return this.bottom;
  }

  @Override
  public float getHeight()
  {
    return delegate.getHeight();
  }

  @Override
  public boolean isHidden()
  {
    return this.hidden;
  }

  @Override
  public SheetCell getCell(int col)
  {
    return delegate.getCell(col);
  }

  @Override
  public int getCellCount()
  {
    return delegate.getCellCount();
  }

  @Override
  public HashSet<Integer> collectCols(int startRow, int lastRow) throws DocException
  {
    return delegate.collectCols(startRow, lastRow);
  }

  @Override
  public SheetCell loadCell(AdapterState caller, int i) throws DocException
  {
    return delegate.loadCell(caller, i);
  }

  /**
   * Half-open range: a y equal to bottom belongs to the next row.
   */
  @Override
  public boolean containsY(float y)
  {
    // Hidden rows get top equal to bottom, so this is never true for them.
    return y >= top && y < bottom;
  }

  @Override
  public boolean isAbove(float y)
  {
    return y < top;
  }

  @Override
  public boolean isTerminal()
  {
    // Proxies never end iteration in forEachRow.
    return false;
  }

  @Override
  public boolean acceptsCols(int left, int right) throws DocException
  {
    // Every column is treated as present in a proxy row.
    return true;
  }

  public void setBounds(float top, float bottom)
  {
    this.top = top;
    this.bottom = bottom;
  }
}
