package app.text.style;

/**
 * The emboss effect of a run (w:emboss); it carries no value beyond being set.
 */
public class Emboss implements Cloneable {
    @Override
    public Emboss clone() {
        // The class has no fields, so the copy from Object.clone is complete.
        try {
            return (Emboss) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
