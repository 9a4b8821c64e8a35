package app.document.math.model;

/** A big operator (sum, product, integral) with its lower and upper limits and the body it applies to. */
public class BigOperatorNode extends NamespaceConstants {
    private final String operator;
    public LowerLimit lower;
    public UpperLimit upper;
    public NamespaceConstants body;
    public int operatorColor = 0xFF000000;

    public BigOperatorNode(String operator, LowerLimit lower, UpperLimit upper, NamespaceConstants body) {
        this.operator = operator;
        this.lower = lower;
        this.upper = upper;
        this.body = body;
    }

    @Override
    public int getKind() {
        return 14;
    }

    public String getOperator() {
        return operator;
    }
}
