package app.office.format;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.poi.ss.usermodel.DataFormatter;

/**
 * Formats chart numbers with an Excel number format code (POI's DataFormatter); with no code, or
 * "General", a number is rounded to the given number of decimals and shown without trailing zeros.
 */
public class NumberFormatter {
    private static final DataFormatter FORMATTER = new DataFormatter();

    private static boolean isGeneral(String pattern) {
        // Null, empty and "General" in any letter case all count as General.
        return pattern == null || pattern.isEmpty() || "General".equalsIgnoreCase(pattern);
    }

    public static String format(float value, String pattern, int decimals) {
        if (isGeneral(pattern)) {
            // NaN and infinity cannot become a BigDecimal, so they are shown as Java prints them.
            // Going through Float.toString keeps the float's short decimal form: 2.345f with 2
            // decimals gives 2.35 (HALF_UP), 10.0f gives 10. Negative decimals count as 0.
            if (Float.isNaN(value) || Float.isInfinite(value)) {
                return Float.toString(value);
            }
            // General, as Excel shows it: no trailing zeros (10, not 10.0)
            return new BigDecimal(Float.toString(value)).setScale(Math.max(0, decimals), RoundingMode.HALF_UP)
                    .stripTrailingZeros().toPlainString();
        }
        // -1: no built-in format id; the pattern alone decides.
        return FORMATTER.formatRawCellContents(value, -1, pattern);
    }

    /** A label's text formatted with pattern when it is a number; other text is shown as it is. */
    public static String format(String text, String pattern) {
        if (text == null) {
            return "";
        }
        if (isGeneral(pattern)) {
            return text;
        }
        try {
            // Text that does not parse as a double is returned as it is.
            return FORMATTER.formatRawCellContents(Double.parseDouble(text), -1, pattern);
        } catch (NumberFormatException e) {
            return text;
        }
    }
}
