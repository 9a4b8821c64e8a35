package a.f.sheet;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The rows of a sheet view in table order, each below the one before it; rows find themselves
 * by position or by a y coordinate.
 */
public class RowList implements Iterable<RowItem> {

    private final ArrayList<RowItem> rows = new ArrayList<>();

    public void add(RowItem row) {
        rows.add(row);
    }

    public void clear() {
        rows.clear();
    }

    /** The row at that place in the table, or null past its end. */
    public RowItem get(int position) {
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    /** The place of the row that holds y (a row of no height holds nothing), or -1. */
    public int findRowAt(float y) {
        int low = 0;
        int high = rows.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            RowItem row = rows.get(mid);
            if (y < row.getTop()) {
                high = mid - 1;
            } else if (y >= row.getBottom()) {
                low = mid + 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    @Override
    public Iterator<RowItem> iterator() {
        return rows.iterator();
    }
}
