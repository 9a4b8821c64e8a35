/*
 * Builds one column's filter in two phases: collectValue is fed each sheet row and gathers the
 * distinct, non-empty formatted texts below a header row, then applyTo sorts them and places an
 * overlay over the header cell. Later, restore reads a chosen selection from a Bundle into a
 * content-list strategy, and matches uses that strategy to decide for each row whether it stays
 * shown. save packs the filter's position, strategy names and sorted values for the context. When
 * the header index starts at zero it can move during collection.
 */
package app.sheet.filter;

import a.f.sheet.AdapterState;
import a.f.sheet.CellFormatter;
import a.f.sheet.ColumnLayout;
import a.f.sheet.RowItem;
import a.f.sheet.SheetCell;
import a.f.sheet.SheetContext;
import app.sheet.overlay.FilterOverlay;

import app.document.util.DocException;

import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Column filter instance works on a single header row field
 */
public class ColumnFilter implements Cloneable
{
  public int sheetIndex;
  /**
   * Header row index; when it starts at 0, acceptRow replaces it with the first visible row it
   * sees.
   */
  public int row;
  public int col;

  /**
   * Distinct formatted texts found below the header; the set collapses duplicates, so "5" seen in
   * ten rows is offered once.
   */
  Set<String> selectedContents = new HashSet<>();
  /**
   * Filled by applyTo; restore can only pick a strategy already in this map.
   */
  HashMap<StrategyFactory.StrategyType, FilterStrategy> strategies = new HashMap<>();
  FilterOverlay region;
  /**
   * Null until restore succeeds; while null, matches lets every row through.
   */
  private FilterStrategy activeStrategy;
  /**
   * The sorted array built by applyTo, later replaced by the array restore reads from the Bundle.
   */
  private String[] selectedValues;
  /**
   * Set once the header has moved to a visible row, so later rows are compared against it instead
   * of being taken as header.
   */
  private boolean headerPlaced;

  public ColumnFilter(int sheet, int row, int col)
  {
    this.sheetIndex = sheet;
    this.row = row;
    this.col = col;
  }

  /**
   * A header index other than 0 passes only rows strictly below it. Example with header 0 and rows
   * 0 and 1 hidden: rows 0 and 1 are rejected, row 2 becomes the header and is rejected, and row 3
   * is the first accepted.
   */
  private boolean acceptRow(RowItem row)
  {
    // header at row 0: the first visible row becomes the header.
    if (this.row == 0 && !headerPlaced)
    {
      if (!row.isHidden())
      {
        this.row = row.getIndex();
        headerPlaced = true;
      }
      // Every row is rejected until the header is placed, so the row chosen as header never
      // contributes itself.
      return false;
    }
    return row.getIndex() > this.row;
  }

  /**
   * Visitor calls this method as part of a loop through all rows
   */
  public void collectValue(CellFormatter formatter, AdapterState caller, RowItem row)
  {
    if (!acceptRow(row))
      return;
    SheetCell c = row.getCell(col);
    // Hidden rows below the header still reach here and are skipped, so their values are never
    // offered.
    if (c == null || row.isHidden())
      return;

    String contents = formatter.format(caller, c, null);
    // Cells whose formatted text is null or empty add nothing.
    if (TextUtils.isEmpty(contents))
      return;

    selectedContents.add(contents);
  }

  /**
   * Names come out in the HashMap's iteration order, not in the declaration order of the types.
   */
  public String[] strategyNames()
  {
    String[] result = new String[strategies.size()];
    int i = 0;
    for (Map.Entry<StrategyFactory.StrategyType, FilterStrategy> entry : strategies.entrySet())
    {
      result[i++] = entry.getKey().toString();
    }
    return result;
  }

  @Override
  protected Object clone() throws CloneNotSupportedException
  {
    // super.clone copies the fields shallowly; only the value set is replaced with a fresh copy,
    // so collecting into one object leaves the other's set unchanged.
    ColumnFilter clone = (ColumnFilter)super.clone();
    clone.selectedContents = new HashSet<>();
    for ( String s : selectedContents)
      clone.selectedContents.add(s);
    return clone;
  }

  public FilterOverlay getRegion()
  {
    return region;
  }

  public int applyTo(SheetContext ctx, AdapterState sheet)
  {
    // Returns failureCode without making an overlay when no value was collected.
    if (selectedContents.isEmpty())
      return BundleKeys.failureCode;

    // Only the content-list strategy is created here, and once per filter.
    FilterStrategy s = strategies.get(StrategyFactory.StrategyType.CONTENT_IN_LIST);
    if (s == null)
    {
      s = StrategyFactory.create(StrategyFactory.StrategyType.CONTENT_IN_LIST.toString());
      strategies.put(StrategyFactory.StrategyType.CONTENT_IN_LIST, s);
    }

    this.selectedValues = new String[selectedContents.size()];
    selectedContents.toArray(selectedValues);
    // offered in order: numbers by value before texts, texts alphabetically
    java.util.Arrays.sort(selectedValues, new java.util.Comparator<String>()
    {
      @Override
      public int compare(String a, String b)
      {
        Double x = number(a), y = number(b);
        // Numbers sort by value and before any text; two texts compare ignoring case, then by
        // exact case as a tie-break. Example: "b", "1,200", "9", "B" sort to "9", "1,200", "B",
        // "b".
        return x != null && y != null ? x.compareTo(y) : x != null ? -1 : y != null ? 1
            : a.compareToIgnoreCase(b) != 0 ? a.compareToIgnoreCase(b) : a.compareTo(b);
      }
    });
    return buildRegion(ctx, sheet);
  }

  /** The value of a number's text (its group separators left out), or null for other text. */
  private static Double number(String text)
  {
    try
    {
      // Only commas are stripped, so "1,200" reads as 1200.0; Double.valueOf also trims
      // surrounding whitespace and accepts forms such as "1e3".
      return Double.valueOf(text.replace(",", ""));
    } catch (NumberFormatException e)
    {
      return null;
    }
  }

  /**
   * The overlay spans the filter column horizontally and the header row vertically, using the row
   * index acceptRow may have moved; missing column info or a missing header row returns
   * failureCode before any overlay is made.
   */
  private int buildRegion(SheetContext ctx, AdapterState sheet)
  {
    try
    {
      ColumnLayout.ColumnInfo columnInfo = sheet.getColumnInfo(this.col);
      if (columnInfo == null)
        return BundleKeys.failureCode;
      RowItem rowItem = sheet.getRow(this.row);
      if (rowItem == null)
        return BundleKeys.failureCode;

      // new overlay for each filter.
      region = new FilterOverlay(ctx);
      region.setRect(new RectF(columnInfo.left, rowItem.getTop(), columnInfo.right, rowItem.getBottom()));
      return BundleKeys.successCode;
    } catch (DocException e)
    {
      e.printStackTrace();
    }
    return BundleKeys.failureCode;
    }

  /**
   * Looks the strategy up by the name under strategyKey among those applyTo created; the strategy
   * then reads its own selection from the same Bundle, and if that fails activeStrategy is cleared
   * so every row shows again.
   */
  public boolean restore(Bundle selected)
  {
    String sName = selected.getString(BundleKeys.strategyKey);
    FilterStrategy s = this.strategies.get(StrategyFactory.StrategyType.valueOf(sName));
    if (s == null)
      return false;
    selectedValues = selected.getStringArray(BundleKeys.selContentsKey);
    activeStrategy = s.restore(selected) ? s : null;
    return activeStrategy != null;
  }

  public Bundle save()
  {
    // Returns null until applyTo has created a strategy and at least one value was collected.
    if (strategies.isEmpty() || selectedContents.isEmpty())
      return null;

    Bundle b = new Bundle();
    b.putInt(BundleKeys.sheetKey, sheetIndex);
    b.putInt(BundleKeys.colKey, col);
    b.putInt(BundleKeys.rowKey, row);
    b.putStringArray(BundleKeys.strategyKey, strategyNames());
    b.putStringArray(BundleKeys.columnContentsKey, selectedValues);
    return b;
  }

  public boolean matches(CellFormatter formatter, AdapterState caller, RowItem row)
  {
    if (this.activeStrategy == null)
      return true;

    if (row.getIndex() <= this.row)
      return true;  // only hide cells below filtered header.

    SheetCell contents = row.getCell(col);
    // Once a strategy is active, a row with no cell in the filter column is hidden; others pass
    // only if the strategy accepts their formatted text.
    if (contents == null)
      return false;
    String formatted = formatter.format(caller, contents,null);
    return this.activeStrategy.accepts(formatted);
  }
}
