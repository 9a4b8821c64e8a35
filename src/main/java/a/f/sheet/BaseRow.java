package a.f.sheet;

/**
 * A row as a row block walks it.
 */
public interface BaseRow {
    /** Whether the walk over the block ends at this row. */
    boolean isEnd();
}
