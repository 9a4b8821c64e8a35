package app.sheet.types;

/**
 * Converts the sheet's size attributes into layout units, and a cell's type attribute ("t") to
 * the type codes of the cell writers and back.
 */
public class CellTypes {

    /** Type codes by attribute value: 0 "s", 1 "str", 2 "n", 3 "e", 4 "b", 5 "inlineStr". */
    private static final String[] TYPE_NAMES = {"s", "str", "n", "e", "b", "inlineStr"};

    /** The code of a type attribute; -1 for an unknown one. */
    public static int fromTypeName(String name) {
        // A code is the index into TYPE_NAMES, so reordering the array changes every code.
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            if (TYPE_NAMES[i].equals(name)) {
                return i;
            }
        }
        // A null name also ends here, since equals with null is false.
        return -1;
    }

    /** The type attribute of a code; null for a code with none (such as a formula's 7). */
    public static String toTypeName(int type) {
        // The range check turns codes beyond the table, such as 7, and negatives, such as -1, into
        // null.
        return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : null;
    }

    /**
     * A column width in characters to layout units, as ColumnLayout sizes its columns
     * (width * 8.4 + 5); 0 when the text is not a number.
     */
    public static float parseWidth(String width) {
        try {
            // For example, a width of 10 gives 10 * 8.4 + 5 = 89.
            return Float.parseFloat(width) * 8.4f + 5;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A row height in points to layout units (pixels at 96 dpi, as an .xls's row heights are scaled
     * by 18/13.5); 0 when the text is not a number.
     */
    public static float parseHeight(String height) {
        try {
            // For example, 13.5 pt gives 18 and 15 pt gives 20.
            return Float.parseFloat(height) * 18f / 13.5f;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
