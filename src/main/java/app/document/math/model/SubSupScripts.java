package app.document.math.model;

/** Pre-scripts: a subscript and a superscript set before the base. */
public class SubSupScripts extends NamespaceConstants {
    public NodeRef base;
    public UpperLimit upper;
    public LowerLimit lower;

    public SubSupScripts(NodeRef base, LowerLimit lower, UpperLimit upper) {
        this.base = base;
        this.lower = lower;
        this.upper = upper;
    }

    @Override
    public int getKind() {
        return 17;
    }
}
