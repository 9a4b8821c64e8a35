package app.sheet.address;

/**
 * A cell reference such as "B3" split into its 1-based column and row.
 */
public class CellAddress2 {

    public int row;
    public int column;

    /**
     * Parses letters then digits, with an optional '$' before each part ("$B$3"). Returns null
     * when the text is not of that form.
     */
    public static CellAddress2 parse(String ref) {
        if (ref == null) return null;
        int i = 0, n = ref.length(), column = 0, row = 0;
        if (i < n && ref.charAt(i) == '$') i++;
        int start = i;
        for (; i < n && Character.isLetter(ref.charAt(i)); i++) {
            // Bijective base 26 with no zero digit: A is 1, Z is 26, AA is 26 + 1 = 27.
            column = column * 26 + (Character.toUpperCase(ref.charAt(i)) - 'A' + 1);
        }
        if (i == start) return null;
        if (i < n && ref.charAt(i) == '$') i++;
        start = i;
        for (; i < n && Character.isDigit(ref.charAt(i)); i++) {
            row = row * 10 + (ref.charAt(i) - '0');
        }
        // The digits must end the text, so "B" and "B3x" give null. "A0" passes with row 0.
        if (i == start || i != n) return null;
        CellAddress2 address = new CellAddress2();
        address.column = column;
        address.row = row;
        return address;
    }

    /** The column letters of a 1-based column: 1 is A, 27 is AA. */
    public static String toColumnLabel(int column) {
        StringBuilder label = new StringBuilder();
        // Subtracting 1 before each step makes 26 give Z and 27 give AA. A column of 0 or less
        // gives an empty label.
        for (int c = column; c > 0; c = (c - 1) / 26) {
            label.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return label.toString();
    }
}
