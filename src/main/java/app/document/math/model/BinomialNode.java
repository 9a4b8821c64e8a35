/*
 * Model node of kind 8 with top and bottom blocks and a colour field that starts as opaque black.
 */
package app.document.math.model;

/** Two arguments stacked without a fraction bar. */
public class BinomialNode extends NamespaceConstants {
    public MathBlock top;
    public MathBlock bottom;
    public int binomialColor = 0xFF000000;

    public BinomialNode(MathBlock top, MathBlock bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public int getKind() {
        return 8;
    }
}
