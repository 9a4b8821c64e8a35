package app.document.format;

import org.apache.poi.ss.usermodel.DataFormatter;

/** A cached chart value shown through its number format code (POI's DataFormatter). */
public class ValueFormat {
    private static final DataFormatter FORMATTER = new DataFormatter();

    /** The value formatted by the code; a value that is no number stays as it is. */
    public static String formatValue(String value, String formatCode) {
        try {
            return FORMATTER.formatRawCellContents(Double.parseDouble(value), -1, formatCode);
        } catch (RuntimeException e) {
            return value;
        }
    }
}
