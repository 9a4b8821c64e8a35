package app.xpath;

import app.delta.Expr;

/** A function's argument list: the first argument and the list of the others. */
public class MotionState {
    public Expr first;
    /**
     * The arguments after first, in the same form, so the list reads as a chain.
     */
    public MotionState rest;
}
