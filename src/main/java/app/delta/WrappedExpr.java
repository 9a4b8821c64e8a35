/*
 * Holds union operands as a singly linked list through next; priority and toString recurse down
 * the chain.
 */
package app.delta;

/** A union of path expressions, as a list: expr | next. */
public class WrappedExpr extends Expr {
    public Expr expr;
    public WrappedExpr next;

    public WrappedExpr(Expr expr) {
        this.expr = expr;
    }

    @Override
    public boolean isNodeSet() {
        return true;
    }

    @Override
    public int getPriority() {
        // A null next ends the chain and counts as 0.
        return Math.max(expr.getPriority(), next == null ? 0 : next.getPriority());
    }

    @Override
    public String toString() {
        return next == null ? expr.toString() : expr + " | " + next;
    }
}
