package app.office.text.format;

import app.office.format.NumberFormatter;

/**
 * The text of a data label's value: with decimals, or by a number format code (NumberFormatter).
 */
public class NumberText {
    public static String format(float value, int decimals) {
        // No format code is passed here; formatPattern passes the caller's.
        return NumberFormatter.format(value, null, decimals);
    }

    public static String formatPattern(float value, int decimals, String pattern) {
        return NumberFormatter.format(value, pattern, decimals);
    }
}
