package app.document.math.model;

/** Its base with a script set over it (an upper limit). */
public class OverlayRenderer extends NamespaceConstants {
    public MathBlock base;
    public NodeRef script;

    public OverlayRenderer(MathBlock base, NodeRef script) {
        this.base = base;
        this.script = script;
    }

    @Override
    public int getKind() {
        return 12;
    }
}
