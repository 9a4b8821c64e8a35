package app.document.sheet.model;

import app.sheet.types.CellTypes;

/**
 * One &lt;row&gt; of a worksheet's sheetData, with the attributes as written.
 */
public class RowInfo {

    /**
     * The row number stays the string as written; nothing here parses it.
     */
    public String rowNumber;
    /** The row's style index, or -1 when the row has none. */
    public int styleId = -1;
    public String spans;
    /** Where the row's content lies in the parsed bytes (VTDNav.getContentFragment: length << 32 | offset). */
    public Long customFormat;
    private final String height;
    private final String customHeight;
    private final String hidden;

    public RowInfo(String rowNumber, String style, String height, String customHeight, String hidden,
                   String spans, Long content) {
        this.rowNumber = rowNumber;
        // A missing, empty or non-numeric style leaves styleId at -1, the same as no style.
        if (style != null && !style.isEmpty()) {
            try {
                styleId = Integer.parseInt(style);
            } catch (NumberFormatException e) {
                styleId = -1;
            }
        }
        this.height = height;
        this.customHeight = customHeight;
        this.hidden = hidden;
        this.spans = spans;
        this.customFormat = content;
    }

    public boolean isHidden() {
        // Only "1" or "true" in any case hides the row; null or any other value shows it.
        return hidden != null && (hidden.equals("1") || hidden.equalsIgnoreCase("true"));
    }

    /**
     * The row's own height, or the given default when it has none, or when customHeight says
     * "0"/"false" (as WorksheetParser.parseSheetFormat treats the sheet's default height).
     */
    public float getHeight(float defaultHeight) {
        if (height == null || (customHeight != null
                && (customHeight.equals("0") || customHeight.equalsIgnoreCase("false")))) {
            return defaultHeight;
        }
        float value = CellTypes.parseHeight(height);
        // A height that parses to zero or less also falls back to the default.
        return value > 0 ? value : defaultHeight;
    }
}
