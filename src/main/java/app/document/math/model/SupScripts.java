package app.document.math.model;

/** Its base with a subscript. */
public class SupScripts extends NamespaceConstants {
    public NodeRef base;
    public LowerLimit lower;

    public SupScripts(NodeRef base, LowerLimit lower) {
        this.base = base;
        this.lower = lower;
    }

    @Override
    public int getKind() {
        return 18;
    }
}
