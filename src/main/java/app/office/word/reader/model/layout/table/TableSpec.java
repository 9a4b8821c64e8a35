package app.office.word.reader.model.layout.table;

import java.util.ArrayList;
import java.util.List;

/** A table read from a .doc: its rows and the sorted cell edges (twips) of all rows. */
public class TableSpec {
    /**
     * Shared by all rows of the table, not kept per row.
     */
    public List<Number> columnPositions = new ArrayList<>();
    private final List<RowSpec> rows = new ArrayList<>();

    public List<RowSpec> getRows() {
        return rows;
    }

    /**
     * Only rows count; a table with no rows is empty whatever columnPositions holds.
     */
    public boolean isEmpty() {
        return rows.isEmpty();
    }
}
