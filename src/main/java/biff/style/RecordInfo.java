package biff.style;

/**
 * The id of a record as read from its header.
 */
public class RecordInfo {
    /**
     * A signed short, so ids above 0x7FFF read as negative.
     */
    public short id;
}
