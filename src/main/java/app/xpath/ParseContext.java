package app.xpath;

import app.delta.XPathContext;

/** A location step, axis::test[predicates], linked to the steps before and after it. */
public class ParseContext {
    public int axis;
    public XPathContext test;
    /** The first predicate, or null. */
    public Step predicate;
    public ParseContext next;
    public ParseContext prev;

    public void setAxis(int axis) {
        this.axis = axis;
    }

    public void add(XPathContext test) {
        this.test = test;
    }

    public void add(Step predicate) {
        // Replaces an earlier predicate; further predicates follow through Step.next.
        this.predicate = predicate;
    }

    public void add(ParseContext next) {
        // Sets only the forward link; link on the next step sets the way back.
        this.next = next;
    }

    public void link(ParseContext prev) {
        this.prev = prev;
    }

    @Override
    public String toString() {
        // E.g. "child::" followed by the test and the predicates, each in brackets.
        return NodeTest.NAMES[axis] + "::" + test + (predicate == null ? "" : predicate);
    }
}
