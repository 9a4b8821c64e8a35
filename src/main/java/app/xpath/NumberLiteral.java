/*
 * A constant numeric expression whose value prints back without a decimal point when it is whole.
 */
package app.xpath;

import app.delta.Expr;

/** A number literal. */
public class NumberLiteral extends Expr {
    public final double value;

    public NumberLiteral(Double value) {
        this.value = value;
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public boolean isNumeric() {
        return true;
    }

    @Override
    public double evaluate(Object context) {
        return value;
    }

    @Override
    public String toString() {
        // 3.0 prints as 3 and 2.5 as 2.5; infinities skip the long cast and print as Infinity.
        return value == Math.rint(value) && !Double.isInfinite(value) ? Long.toString((long) value) : Double.toString(value);
    }
}
