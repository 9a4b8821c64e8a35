package app.office.core.xls.values;

/** One offset of a DBCELL record: from the previous row's first cell record to this row's. */
public class OffsetEntry {
    private final int offset;

    /**
     * Kept as given; no range check is made.
     */
    public OffsetEntry(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
