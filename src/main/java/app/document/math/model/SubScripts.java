package app.document.math.model;

/** Its base with a subscript and a superscript after it. */
public class SubScripts extends NamespaceConstants {
    public NodeRef base;
    public UpperLimit upper;
    public LowerLimit lower;

    public SubScripts(NodeRef base, LowerLimit lower, UpperLimit upper) {
        this.base = base;
        this.lower = lower;
        this.upper = upper;
    }

    @Override
    public int getKind() {
        return 19;
    }
}
