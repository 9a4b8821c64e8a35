package app.reader;

import app.doc.shape.LayoutContext;
import app.office.run.RunState;

/**
 * Unit helpers of the document layout.
 */
public final class Layouts {
    private Layouts() {
    }

    /**
     * A VML/CSS length or number in points: "12.5pt" and "12.5" give 12.5, "1in" 72, "2.54cm"
     * 72, "4px" 3; a fixed-point value such as "5898240f" gives its raw number. Text that does not
     * start with a number gives def.
     */
    public static float parseFloat(String value, float def) {
        if (value == null)
            return def;
        String s = value.trim().toLowerCase();
        int end = 0;
        // Sign, dot and digit characters are taken from the start, and an e only when a digit
        // follows: "1e2pt" reads 100, while "1em" and "1e-5" stop at 1.
        while (end < s.length() && ("+-.0123456789".indexOf(s.charAt(end)) >= 0 || (end > 0 && s.charAt(end) == 'e' && end + 1 < s.length() && Character.isDigit(s.charAt(end + 1)))))
            end++;
        float number;
        try {
            // An empty or malformed prefix such as "pt" or "1.2.3" throws here and gives def.
            number = Float.parseFloat(s.substring(0, end));
        } catch (NumberFormatException e) {
            return def;
        }
        String unit = s.substring(end).trim();
        // Any other unit, pt and the fixed-point f among them, leaves the number as it is.
        switch (unit) {
            case "in": return number * 72f;
            case "cm": return number * 72f / 2.54f;
            case "mm": return number * 72f / 25.4f;
            case "pc": return number * 12f;
            case "px": return number * 0.75f;
            default: return number;
        }
    }

    /** Twips (1/20 point, the unit of Word's page and drawing coordinates) to points. */
    public static float toPoints(int twips) {
        return twips / 20f;
    }

    /** Twips to pixels at 96 dpi (15 twips a pixel), e.g. an A4 width of 11906 twips gives 794. */
    public static int toPixels(long twips) {
        return Math.round(twips / 15f);
    }

    /** A section's line pitch (twips, the grid's line height) to pixels, as toPixels. */
    public static int toLineHeight(long twips) {
        return toPixels(twips);
    }

    /** Points to pixels at 96 dpi, e.g. a 10 pt font size gives 13.33 px. */
    public static float scaledSize(long points) {
        return points * 96f / 72f;
    }

    /** Twips to points, unrounded. */
    public static double twipsToPoints(double twips) {
        return twips / 20d;
    }

    /** A run's (or batch's) offsets: paragraph index, character count and offset (Slots.LENGTH). */
    public static int[] offsetsOf(RunState state) {
        // A null state gives LENGTH zeros.
        return state != null ? state.captureOffsets() : new int[Slots.LENGTH];
    }

    /** A run's counts in the slots of a block's counts array (Slots.SIZE; PRESENT left 0). */
    public static int[] countsOf(RunState state) {
        int[] counts = new int[Slots.SIZE];
        // Only the first LENGTH slots are copied; captureOffsets must give at least that many,
        // else arraycopy throws.
        System.arraycopy(offsetsOf(state), 0, counts, 0, Slots.LENGTH);
        return counts;
    }

    /** The reader's layout modes that PageMetrics knows: text between the margins, or page wide. */
    public static final int MODE_PAGE = 0;
    public static final int MODE_FLOW = 1;

    /** The metrics mode of a reader layout mode: 1 is flow layout, anything else page layout. */
    public static int resolveMode(int mode) {
        // Unknown or negative modes count as page layout.
        return mode == MODE_FLOW ? MODE_FLOW : MODE_PAGE;
    }

    /** Where text starts down the context's current page in the reader's layout mode. */
    public static float edgeOf(int mode, LayoutContext context) {
        // In flow layout this is minus the distance from the page's top to its text (the
        // position's leftEdge); in page layout 0.
        return resolveMode(mode) == MODE_FLOW ? -context.getPosition(context.pageIndex).getLeftEdge() : 0;
    }

    /** Where text ends down the page at pos in the reader's layout mode. */
    public static float edgeOf(int mode, Position pos, LayoutContext context) {
        // Flow layout gives the distance from the text's top to the page's bottom; page layout
        // gives the text area's height.
        return resolveMode(mode) == MODE_FLOW ? pos.getRightEdge() : pos.getTextHeight();
    }

    /** The sort key of a page's column: the page index above the low 8 bits, the column in them. */
    public static int sortKeyOf(int pageIndex, int column) {
        // column must lie in 0..255 or it spills into the page bits; page 3, column 2 gives 770.
        return (pageIndex << 8) | column;
    }

    /** The column (the index in its PageItem's pages) that a sort key names. */
    public static int findPageIndex(int sortKey) {
        // Reads the same low 8 bits as blockOf: 770 gives 2.
        return sortKey & 0xFF;
    }

    /** The block (the column on its page) that a sort key names; 0 is the page's first. */
    public static int blockOf(int sortKey) {
        return sortKey & 0xFF;
    }

    /** The page (the index in its layer's page items) that a sort key names. */
    public static int pageIndexOf(int sortKey) {
        // Arithmetic shift: 770 gives 3, and a negative key gives a negative page.
        return sortKey >> 8;
    }
}
