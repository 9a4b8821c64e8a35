package app.reader;

/**
 * The scroll state that ReaderView accumulates: scroll position, last deltas, offset, and whether
 * a scroll is under way.
 */
public class Slots {
    /** Slots of a layout offsets array (index, count, offset; LENGTH of them). */
    public static final int INDEX = 0;
    public static final int COUNT = 1;
    public static final int OFFSET = 2;
    public static final int LENGTH = 3;
    /** Slots of a block's counts array: the offsets' slots, then whether a framed item is present. */
    public static final int PRESENT = 3;
    public static final int SIZE = 4;

    public long scrollX;
    public long scrollY;
    public long deltaX;
    public long deltaY;
    public long offset;
    public boolean scrolling;
}
