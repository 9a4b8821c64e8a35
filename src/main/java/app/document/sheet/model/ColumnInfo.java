package app.document.sheet.model;

/**
 * One &lt;col&gt; of a worksheet: the 1-based column range and its attributes as written.
 */
public class ColumnInfo {

    /**
     * min and max are the 1-based first and last column the entry covers; a single column has min
     * equal to max.
     */
    public int min;
    public int max;
    /**
     * These attributes stay the strings as written and are not parsed.
     */
    public String width;
    public String hidden;
    public String customWidth;
    public String style;

    public ColumnInfo(int min, int max, String width, String hidden, String customWidth, String style) {
        this.min = min;
        this.max = max;
        this.width = width;
        this.hidden = hidden;
        this.customWidth = customWidth;
        this.style = style;
    }
}
