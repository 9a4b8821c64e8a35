package app.office.model.sheet;

/**
 * What the workbook tells about one sheet: name, used range, visibility and kind.
 */
public class SheetInfo {
    public String name;
    /**
     * The used range as stored; rowCount and colCount are separate fields that this class does not
     * derive from it.
     */
    public int firstRow;
    public int firstCol;
    public int lastRow;
    public int lastCol;
    public int rowCount;
    public int colCount;
    public boolean visible;
    public int flags;
    public long extra;
    /** Visibility as stored: 0 visible, 1 hidden, 2 very hidden. */
    public byte state;
    /** Sheet type as stored: 0 worksheet, 1 macro sheet, 2 chart, 6 VBA module. */
    public byte kind;
    public String nameString;
}
