package a.f.sheet;

import android.os.Bundle;

import app.document.util.DocException;

/**
 * A loaded sheet as the views and helpers query it.
 */
public interface AdapterState {

    RowItem getRow(int index) throws DocException;

    /**
     * The x bounds of columns first..last, under the keys "left" and "right".
     */
    Bundle getColumnBounds(int first, int last);
}
