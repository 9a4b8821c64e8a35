package app.reader;

/**
 * The scroll state that ReaderView accumulates: scroll position, last deltas, offset, and whether
 * a scroll is under way.
 */
public class Slots {
    public long scrollX;
    public long scrollY;
    public long deltaX;
    public long deltaY;
    public long offset;
    public boolean scrolling;
}
