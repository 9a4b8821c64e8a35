package app.office.core.xls.records;

import app.office.core.xls.values.OffsetEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A DBCELL record: where it lies in the stream, how far back its first ROW record is, and the
 * offsets of each row's first cell record.
 */
public class RowIndexRecord {
    public int position;
    /**
     * Counted back from position, not from the start of the stream.
     */
    public int rowOffset;
    public List<OffsetEntry> cellOffsets = new ArrayList<OffsetEntry>();
}
