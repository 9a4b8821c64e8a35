package app.document.math;

import android.graphics.Paint;
import android.graphics.Typeface;

import app.document.math.box.node.LayoutNode;
import app.document.math.box.node.symbol.CharNode;
import app.document.math.box.node.symbol.SymbolNode;

/**
 * The typefaces of formulas (serif) and the named symbols. Glyph boxes are measured with a paint
 * at REFERENCE_SIZE pixels and keep their sizes in em.
 */
public class MathFonts {
    /**
     * Glyph sizes are measured at this size and kept in em.
     */
    public static final float REFERENCE_SIZE = 100f;

    /** Name, character and atom type (1 big operator, 4 opening, 5 closing, 10 accent). */
    private static final String[][] SYMBOLS = {
            {"lbrack", "(", "4"}, {"rbrack", ")", "5"}, {"lsqbrack", "[", "4"}, {"rsqbrack", "]", "5"},
            {"lbrace", "{", "4"}, {"rbrace", "}", "5"}, {"langle", "\u27e8", "4"}, {"rangle", "\u27e9", "5"},
            {"lfloor", "\u230a", "4"}, {"rfloor", "\u230b", "5"}, {"lceil", "\u2308", "4"}, {"rceil", "\u2309", "5"},
            {"vert", "|", "4"}, {"Vert", "\u2016", "4"},
            {"sum", "\u2211", "1"}, {"prod", "\u220f", "1"}, {"coprod", "\u2210", "1"}, {"int", "\u222b", "1"},
            {"oint", "\u222e", "1"}, {"bigcup", "\u22c3", "1"}, {"bigcap", "\u22c2", "1"},
            {"bar", "\u00af", "10"}, {"surd", "\u221a", "10"},
    };
    private static final String BINARY = "+-\u2212\u00b1\u2213\u00d7\u00f7\u00b7\u2218\u2219\u2227\u2228\u222a\u2229\u2295\u2297";
    private static final String RELATION = "=<>\u2260\u2264\u2265\u2248\u2261\u223c\u221d\u2208\u2209\u2282\u2283\u2286\u2287\u2192\u2190\u2194\u21d2\u21d0\u21d4";

    private final MathProcessor env;
    private final Paint measurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    MathFonts(MathProcessor env) {
        this.env = env;
    }

    /**
     * The typeface of a style: "p" upright, "b" bold, "i" italic, "bi" bold italic; any other
     * style (and null) gives the math default, italic letters and upright everything else.
     */
    public Typeface typeface(String text, String style) {
        int face;
        if ("p".equals(style)) face = Typeface.NORMAL;
        else if ("b".equals(style)) face = Typeface.BOLD;
        else if ("i".equals(style)) face = Typeface.ITALIC;
        else if ("bi".equals(style)) face = Typeface.BOLD_ITALIC;
        else face = text.length() > 0 && Character.isLetter(text.codePointAt(0)) ? Typeface.ITALIC : Typeface.NORMAL;
        return Typeface.create(Typeface.SERIF, face);
    }

    /** A paint at REFERENCE_SIZE with the typeface; shared, so use it before asking again. */
    public Paint measurePaint(Typeface typeface) {
        // The paint is shared. A second call changes the typeface of a paint already handed out.
        measurePaint.setTypeface(typeface);
        measurePaint.setTextSize(REFERENCE_SIZE);
        return measurePaint;
    }

    /** The named symbol ("lbrack", "sum" ...) or the symbol written as itself ("(", "]"); null when unknown. */
    public SymbolNode findSymbol(String name) {
        String[] entry = entry(name);
        if (entry == null) return null;
        // The type is stored as text in the table, so each entry's third field must be a whole
        // number.
        int type = Integer.parseInt(entry[2]);
        // The name is passed, so "(" and "lbrack" give the same node. Only opening and closing
        // types (4, 5) pass true.
        return new SymbolNode(env, entry[0], type, type == 4 || type == 5);
    }

    /** The character of a named symbol; a name that is no symbol's stands for itself. */
    public static String symbolText(String name) {
        String[] entry = entry(name);
        return entry == null ? name : entry[1];
    }

    /** The glyph of a character in the math default style; operators get space on both sides. */
    public LayoutNode getGlyph(char ch) {
        return getGlyph(ch, null);
    }

    public LayoutNode getGlyph(char ch, String style) {
        CharNode glyph = new CharNode(env, String.valueOf(ch), style);
        // Indents are in em, in eighteenths: 4/18 for binary operators and 5/18 for relations. A
        // character in neither string gets no indent.
        if (BINARY.indexOf(ch) >= 0) glyph.indent = 4 / 18f;
        else if (RELATION.indexOf(ch) >= 0) glyph.indent = 5 / 18f;
        return glyph;
    }

    private static String[] entry(String name) {
        for (String[] entry : SYMBOLS) {
            // Matches by name or by character, and the first entry that matches wins.
            if (entry[0].equals(name) || entry[1].equals(name)) return entry;
        }
        return null;
    }
}
