package a.f.sheet;

import app.document.util.DocException;

/**
 * Test applied to each column while a column range is walked.
 */
public interface CellPredicate {
    /**
     * Returns whether the column meets the test; it may throw while reading the document.
     */
    boolean matches(ColumnLayout.ColumnInfo column) throws DocException;
}
