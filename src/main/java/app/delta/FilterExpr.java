/*
 * Applies one predicate step to a primary expression; it is a node set only when the wrapped
 * expression is.
 */
package app.delta;

import app.xpath.Step;

/** A primary expression followed by a predicate: expr[pred]. */
public class FilterExpr extends Expr {
    public final Expr expr;
    public final Step predicate;

    public FilterExpr(Expr expr, Step predicate) {
        this.expr = expr;
        this.predicate = predicate;
    }

    @Override
    public boolean isNodeSet() {
        return expr.isNodeSet();
    }

    @Override
    public int getPriority() {
        // The result is 1 when either part needs the context size.
        return Math.max(expr.getPriority(), predicate.priority);
    }

    @Override
    public String toString() {
        return expr.toString() + predicate;
    }
}
