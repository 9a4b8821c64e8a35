package app.excel.sst.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers of the BIFF readers: bit fields of record words, A1 cell references and the
 * _xHHHH_ escaping of shared-string text.
 */
public final class BitOps {

    private static final Pattern A1 = Pattern.compile("(\\$?)([A-Za-z]{1,3})(\\$?)([0-9]+)");
    private static final Pattern ESCAPED = Pattern.compile("_x[0-9A-Fa-f]{4}_");

    private BitOps() {
    }

    /** The bits from..to (both inclusive, bit 0 the lowest) of value, shifted down to bit 0. */
    public static int getBits(long value, long from, long to) {
        // Example: from 4, to 7 gives mask 0xF, so getBits(0xABCD, 4, 7) is 0xC.
        long mask = (1L << (to - from + 1)) - 1;
        return (int) ((value >>> from) & mask);
    }

    public static int bits(long value, long from, long to) {
        return getBits(value, from, to);
    }

    public static boolean getBit(long value, long bit) {
        return ((value >>> bit) & 1L) != 0;
    }

    public static boolean isBitSet(long value, long bit) {
        return getBit(value, bit);
    }

    public static String orDefault(String value, String fallback) {
        return value != null ? value : fallback;
    }

    /**
     * Writes a 0-based row and column as A1 text, with "$" before each absolute part. CellRef
     * passes its flags crossed (its colRelative field holds the row flag).
     */
    public static String formatRef(int row, boolean rowRelative, int col, boolean colRelative) {
        StringBuilder letters = new StringBuilder();
        // Bijective base 26 without a zero digit: col 0 is A, 25 is Z, 26 is AA, 702 is AAA.
        for (int c = col + 1; c > 0; c = (c - 1) / 26) {
            letters.insert(0, (char) ('A' + (c - 1) % 26));
        }
        // A part gets "$" when it is not relative; the row is written 1-based.
        return (colRelative ? "" : "$") + letters + (rowRelative ? "" : "$") + (row + 1);
    }

    /**
     * Reads A1 text ("$" before an absolute part) into cell, 0-based. The flags go in crossed, as
     * formatRef gives them back: colRelative takes the row's, rowRelative the column's.
     */
    public static void parseCellRef(String text, biff.style.CellRef cell) {
        // Null becomes empty text, which does not match and throws.
        Matcher m = A1.matcher(text == null ? "" : text.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("not a cell reference: " + text);
        }
        int col = 0;
        for (char ch : m.group(2).toUpperCase().toCharArray()) {
            // Example: "AB" gives 1 * 26 + 2 = 28, so cell.col is 27.
            col = col * 26 + (ch - 'A' + 1);
        }
        cell.col = col - 1;
        // A row too large for an int makes parseInt throw NumberFormatException.
        cell.row = Integer.parseInt(m.group(4)) - 1;
        cell.rowRelative = m.group(1).isEmpty();
        cell.colRelative = m.group(3).isEmpty();
    }

    /**
     * Protects text that already looks like an _xHHHH_ escape by writing its underscore as
     * _x005F_, so that decoding gives the text back. With controls set, control characters are
     * encoded as well (see encode).
     */
    public static String escape(String text, boolean controls) {
        if (text == null) {
            return null;
        }
        Matcher m = ESCAPED.matcher(text);
        StringBuilder sb = new StringBuilder();
        int last = 0;
        while (m.find()) {
            // The leading underscore becomes _x005F_ and the rest is kept: "_x0041_" turns into
            // "_x005F_x0041_".
            sb.append(text, last, m.start()).append("_x005F_").append(text, m.start() + 1, m.end());
            last = m.end();
        }
        sb.append(text.substring(last));
        // Escaping runs first, so the escapes that encode writes are not escaped again.
        return controls ? encode(sb.toString()) : sb.toString();
    }

    /**
     * Writes the characters that XML 1.0 cannot hold (controls other than tab, line feed and
     * carriage return, and U+FFFE/U+FFFF) as _xHHHH_.
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Works per char: control 0x01 becomes "_x0001_", and surrogate halves pass through
            // unchanged.
            if ((c < 0x20 && c != '\t' && c != '\n' && c != '\r') || c == 0xFFFE || c == 0xFFFF) {
                sb.append(String.format("_x%04X_", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
