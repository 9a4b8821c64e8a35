/*
 * A negation node that takes its constancy and priority from its operand, always counts as
 * numeric, and evaluates by negating the operand's number.
 */
package app.xpath;

import app.delta.Expr;

/** Unary minus, -expr; op is BinaryExpr.SUB, XPath's only unary operator. */
public class UnaryExpr extends Expr {
    public final int op;
    public final Expr expr;

    public UnaryExpr(int op, Expr expr) {
        this.op = op;
        this.expr = expr;
    }

    @Override
    public boolean isConstant() {
        return expr.isConstant();
    }

    @Override
    public boolean isNumeric() {
        return true;
    }

    @Override
    public int getPriority() {
        return expr.getPriority();
    }

    @Override
    public double evaluate(Object context) {
        // Only negation is applied, whatever op holds; an operand evaluating to 5 gives -5, and
        // NaN stays NaN.
        return -expr.evaluate(context);
    }

    @Override
    public String toString() {
        return "-" + expr;
    }
}
