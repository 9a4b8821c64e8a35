/*
 * Model node of kind 16 holding numerator and denominator blocks, with a colour field that starts
 * as opaque black.
 */
package app.document.math.model;

/** A fraction: numerator over a bar over denominator. */
public class FractionNode extends NamespaceConstants {
    public MathBlock numerator;
    public MathBlock denominator;
    public int fractionColor = 0xFF000000;

    public FractionNode(MathBlock numerator, MathBlock denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    @Override
    public int getKind() {
        return 16;
    }
}
