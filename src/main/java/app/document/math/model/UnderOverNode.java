package app.document.math.model;

/** Its base with a superscript. */
public class UnderOverNode extends NamespaceConstants {
    public NodeRef base;
    public UpperLimit upper;

    public UnderOverNode(NodeRef base, UpperLimit upper) {
        this.base = base;
        this.upper = upper;
    }

    @Override
    public int getKind() {
        return 20;
    }
}
