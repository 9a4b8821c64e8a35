package app.document.math.model;

/** Its base with a script set under it (a lower limit such as lim over n). */
public class SupSubNode extends NamespaceConstants {
    public MathBlock base;
    public NodeRef script;

    public SupSubNode(MathBlock base, NodeRef script) {
        this.base = base;
        this.script = script;
    }

    @Override
    public int getKind() {
        return 11;
    }
}
