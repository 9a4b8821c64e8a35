/*
 * Shared key names and result codes for the Bundles exchanged between column filters, their
 * strategies and the sheet context; applyTo returns failureCode or successCode.
 */
package app.sheet.filter;

public class BundleKeys
{
  public static final String sheetKey = "sheet";
  public static final String colKey = "col";
  public static final String rowKey = "row";
  public static final String selContentsKey = "selcontents";
  public static final String errCodeKey = "errcode";
  public static final String strategyKey = "strategy";
  public static final String columnContentsKey = "columncontents";
  public static final int failureCode = -2;
  public static final int successCode = 0;
  public static final int unsetIndex = -1;

}
