package app.xpath;

import app.delta.Expr;

/** A predicate, [expr], and the predicates after it. */
public class Step {
    public Step next;
    public Expr expr;
    /** 0 when the predicate is a constant position, kept in position; 1 when expr is tested. */
    public int mode = 1;
    public double position;
    /** The expression's Expr.getPriority(). */
    public int priority;

    @Override
    public String toString() {
        // Prints the whole chain, e.g. "[1][2]".
        return "[" + expr + "]" + (next == null ? "" : next);
    }
}
