package app.document.math.box.node.symbol;

import app.document.math.MathProcessor;

/** One character of a text run, in a style of MathFonts.typeface. */
public class CharNode extends Symbol {
    public CharNode(MathProcessor env, String text, String style) {
        super(env, text, style);
    }

    /** The character written as a surrogate pair. */
    public CharNode(MathProcessor env, char high, char low, String style) {
        // high must be the leading surrogate; text then has length 2.
        this(env, new String(new char[] {high, low}), style);
    }
}
