package a.f.sheet;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The rows of a sheet view in table order, each below the one before it; rows find themselves
 * by their index or by a y coordinate.
 */
public class RowList implements Iterable<RowItem> {

    /**
     * Kept in the order rows are added; both binary searches rely on that order being by index and
     * by top.
     */
    private final ArrayList<RowItem> rows = new ArrayList<>();

    public void add(RowItem row) {
        rows.add(row);
    }

    public void clear() {
        rows.clear();
    }

    /** The row of that index (the sheet's row number), or null past the table's end. */
    public RowItem get(int index) {
        int low = 0;
        int high = rows.size() - 1;
        while (low <= high) {
            // An unsigned shift, so low + high can't turn negative.
            int mid = (low + high) >>> 1;
            int at = rows.get(mid).getIndex();
            if (at == index) {
                return rows.get(mid);
            } else if (at < index) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return null;
    }

    /** The index of the row that holds y (a row of no height holds nothing), or -1. */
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
                // This is the row's number, not its position in the list.
                return row.getIndex();
            }
        }
        return -1;
    }

    @Override
    public Iterator<RowItem> iterator() {
        return rows.iterator();
    }
}
