package app.delta;

/**
 * An XPath 1.0 expression as the parser (app.xpath.ActionTable) builds it; toString gives the
 * expression back in full (unabbreviated) syntax.
 */
public abstract class Expr {

    /** True when the value does not depend on the context node, as for a literal. */
    public boolean isConstant() {
        // Subclasses override these. The defaults treat an expression as context-dependent,
        // neither a node set nor a number.
        return false;
    }

    public boolean isNodeSet() {
        return false;
    }

    public boolean isNumeric() {
        return false;
    }

    /** The function code of a function call (FunctionCall.op); -1 for other expressions. */
    public int getType() {
        return -1;
    }

    /** 1 when the expression needs the size of its context (it calls last()), else 0. */
    public int getPriority() {
        return 0;
    }

    /**
     * The number value of the expression at the given context node. A constant expression needs
     * no context (null); any other one needs a document, which this parser does not have.
     */
    public double evaluate(Object context) {
        // This default always throws. Only subclasses that override it can give a number.
        throw new UnsupportedOperationException("evaluating " + this + " needs a document");
    }
}
