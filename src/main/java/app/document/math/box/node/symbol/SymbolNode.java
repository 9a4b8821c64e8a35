package app.document.math.box.node.symbol;

import app.document.math.MathFonts;
import app.document.math.MathProcessor;

/**
 * A named symbol (MathFonts.symbolText) drawn upright. Type 1 (big operator) draws at BIG_SIZE,
 * centred on the math axis; delimiters (4 opening, 5 closing) are stretched by the layout that
 * holds them.
 */
public class SymbolNode extends Symbol {
    public static final int BIG_OPERATOR = 1;
    public static final float BIG_SIZE = 1.4f;
    private final int type;
    private final boolean delimiter;

    public SymbolNode(MathProcessor env, String name, int type, boolean delimiter) {
        super(env, MathFonts.symbolText(name), "p");
        this.type = type;
        this.delimiter = delimiter;
        // Set once here, so it survives measure, which only reads size.
        if (type == BIG_OPERATOR) size = BIG_SIZE;
    }

    public SymbolNode(MathProcessor env, String name, int type, boolean delimiter, int color) {
        this(env, name, type, delimiter);
        this.color = color;
    }

    public boolean isDelimiter() {
        return delimiter;
    }

    @Override
    public void measure() {
        super.measure();
        if (type == BIG_OPERATOR) {
            // After super.measure, shift is 0 here. Height 1.2 and depth 0.2 give centre 0.5,
            // shift 0.25, height 0.95 and depth 0.45, which centres the ink on the axis.
            float center = (height - depth) / 2;
            shift = center - AXIS;
            height -= shift;
            depth += shift;
        }
    }
}
