package app.sheet.cell;

/**
 * A part of a sheet that takes its share of a cell edit.
 */
public interface RecordCellSink {
    /** Returns whether the edit found what it needs here. */
    default boolean handleModification(RowQuery query) {
        // By default a sink finds nothing that the edit needs.
        return false;
    }
}
