package app.office.format;

/**
 * Formats a chart value with a number format code and a number of decimals (NumberFormatter);
 * callers give the two in either order.
 */
public class ValueFormatter {
    public static String format(float value, String pattern, int decimals) {
        return NumberFormatter.format(value, pattern, decimals);
    }

    /**
     * Same as the other overload; only the order of the arguments differs.
     */
    public static String format(float value, int decimals, String pattern) {
        return NumberFormatter.format(value, pattern, decimals);
    }
}
