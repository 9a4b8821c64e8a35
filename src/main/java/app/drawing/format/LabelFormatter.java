package app.drawing.format;

import app.office.format.NumberFormatter;

/**
 * Formats a category label with its axis' number format code (NumberFormatter).
 */
public class LabelFormatter {
    /**
     * The label and pattern are passed to NumberFormatter unchanged.
     */
    public static String format(String label, String pattern) {
        return NumberFormatter.format(label, pattern);
    }
}
