package biff.style;

/**
 * The fill of a cell format: pattern and its two colors.
 */
public class Fill {
    public int pattern;
    /**
     * Both colors exist from the start, with every value zero.
     */
    public Colors foreground = new Colors();
    public Colors background = new Colors();
}
