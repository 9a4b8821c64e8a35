package biff.style;

/**
 * An RGB color with a tint (-1 darkest to 1 lightest).
 */
public class Colors {
    /**
     * All fields start at zero, and nothing checks the tint range.
     */
    public int red;
    public int green;
    public int blue;
    public float tint;
}
