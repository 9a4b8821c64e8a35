package app.document.math.model;

/** Its base drawn scaled by a factor. */
public class SpaceNode extends NamespaceConstants {
    public MathBlock base;
    public float scale;

    public SpaceNode(MathBlock base, float scale) {
        this.base = base;
        this.scale = scale;
    }

    @Override
    public int getKind() {
        return 5;
    }
}
