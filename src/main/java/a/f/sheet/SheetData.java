package a.f.sheet;

import java.util.ArrayList;
import java.util.List;

/**
 * The style table of a sheet: the column styles that cells point at by index.
 */
public class SheetData {

    /** Font settings of a cell style. */
    public static class Style {
        public float fontSize;
        public int color;
        public boolean bold;
        public boolean strike;
        public boolean italic;
        public boolean underline;
    }

    /** Text alignment; horizontal is 1 left, 2 right, 3 center, 4 fill, 5 justify, 6 distributed, 0 the default. */
    public static class Alignment {
        public int horizontal;
    }

    /** One entry of the table. */
    public static class SheetColumn {
        public Alignment alignment;
        /** The number format: its id and code (null for General). */
        public int formatId;
        public String formatCode;
        /** The cell's fill, and whether its text stays inside the cell (wrapped) or runs on into empty neighbours. */
        public app.sheet.shape.CellStyle2 appearance;
    }

    protected final SheetContext context;
    /**
     * Filled in cellXfs order by the workbook's style reader, so an entry's position is the cell
     * format (xf) index that cells carry.
     */
    public List<SheetColumn> columns = new ArrayList<SheetColumn>();

    public SheetData(SheetContext context) {
        this.context = context;
    }

    /** The entry at index, or null past the table. */
    public SheetColumn getStyleAt(int index) {
        // Negative and too-large indexes both give null, so callers test for null instead of
        // catching IndexOutOfBoundsException.
        if (index < 0 || index >= columns.size()) {
            return null;
        }
        return columns.get(index);
    }
}
