package app.document.math.model;

/** A character grouped with its base; placed "top" it draws over the base as an accent. */
public class TopTextNode extends NamespaceConstants {
    public MathBlock base;
    private final String placement;
    private final String text;

    public TopTextNode(MathBlock base, String placement, String text) {
        this.base = base;
        this.placement = placement;
        this.text = text;
    }

    @Override
    public int getKind() {
        return 10;
    }

    public String getPlacement() {
        return placement;
    }

    public String getText() {
        return text;
    }
}
