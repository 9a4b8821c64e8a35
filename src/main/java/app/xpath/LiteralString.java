package app.xpath;

import app.delta.Expr;

/** A string literal. */
public class LiteralString extends Expr {
    public final String value;

    public LiteralString(String value) {
        this.value = value;
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    /** The string as a number, as XPath's number() reads it. */
    @Override
    public double evaluate(Object context) {
        String s = value.trim();
        // Only plain decimals count: " -1.5 " gives -1.5 and ".5" gives 0.5, while "1e3" or "+1"
        // give NaN.
        return s.matches("-?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)") ? Double.parseDouble(s) : Double.NaN;
    }

    @Override
    public String toString() {
        // XPath literals have no escapes, so a value holding an apostrophe goes in double quotes
        // instead.
        return value.indexOf('\'') < 0 ? "'" + value + "'" : '"' + value + '"';
    }
}
