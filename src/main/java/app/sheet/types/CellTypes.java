package app.sheet.types;

/**
 * Converts the sheet's size attributes into layout units.
 */
public class CellTypes {

    /**
     * A column width in characters to layout units, as ColumnLayout sizes its columns
     * (width * 8.4 + 5); 0 when the text is not a number.
     */
    public static float parseWidth(String width) {
        try {
            return Float.parseFloat(width) * 8.4f + 5;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A row height in points, taken as it stands; 0 when the text is not a number.
     */
    public static float parseHeight(String height) {
        try {
            return Float.parseFloat(height);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
