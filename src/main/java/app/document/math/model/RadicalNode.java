package app.document.math.model;

/** A root of its base; degree is the index written in the notch, null or empty for a square root. */
public class RadicalNode extends NamespaceConstants {
    public MathBlock base;
    public String degree;

    public RadicalNode(MathBlock base, String degree) {
        this.base = base;
        this.degree = degree;
    }

    @Override
    public int getKind() {
        return 3;
    }
}
