package app.office.drawing;

/**
 * Character formatting that MergeableProps fills from another set: flag bits (0 when none is
 * set), and the spacing and kerning, UNSET until given so that a real zero is kept.
 */
public class CharFormat {
    /**
     * Test against UNSET, not 0, before taking a spacing or kerning over: 0 is a real value.
     */
    public static final int UNSET = Integer.MIN_VALUE;

    public int flags = 0;
    public int spacing = UNSET;
    public int kerning = UNSET;
}
