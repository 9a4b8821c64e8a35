package app.xpath;

import app.delta.Expr;

/** A reference to a declared variable, $name, with the expression declared for it. */
public class VariableReference extends Expr {
    public final String name;
    /**
     * isNodeSet and isNumeric ask it, so it must not be null.
     */
    public final Expr value;

    public VariableReference(String name, Expr value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean isNodeSet() {
        return value.isNodeSet();
    }

    @Override
    public boolean isNumeric() {
        return value.isNumeric();
    }

    @Override
    public String toString() {
        return "$" + name;
    }
}
