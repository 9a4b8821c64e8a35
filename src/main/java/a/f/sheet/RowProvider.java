package a.f.sheet;

import android.os.Bundle;

import app.document.util.DocException;
import app.sheet.cell.RowQuery;

/**
 * Gives the rows of one sheet.
 */
public interface RowProvider {

    RowItem getRow(int id) throws DocException;

    /** The row's top and bottom under the keys "top" and "bottom". */
    default Bundle getRowBundle(int id) throws DocException {
        // Null when the provider gives no bounds.
        return null;
    }

    /** Searches a further part of the rows for the state's text. */
    default void searchRows(TextSearchRecorder.SearchState state, CellFormatter formatter) {
    }

    /** Hands the query's row to it; returns whether the query is done. */
    default boolean visitRows(RowQuery query) throws DocException {
        // By default no query is ever done.
        return false;
    }
}
