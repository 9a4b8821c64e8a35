package app.excel.sst;

import a.f.sheet.SheetContext;
import app.excel.sst.records.SheetRecord;
import app.office.excel.biff.CellFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the records of a BIFF workbook share while they are read: BIFF version and code page, the
 * sheets, defined and external sheet names, the XF index map and the border and fill tables that
 * the XF records register their parts in.
 */
public class SheetTable {
    /** BIFF8, the version of the BOF record of Excel 97 and later. */
    public static final int BIFF8 = 0x600;

    /** A sheet's substream, found by the offset of its BOF record. */
    public static class SheetEntry {
        /**
         * Stays -1 until a BOUNDSHEET offset is set, so it never matches a real non-negative
         * offset.
         */
        public int offset = -1;
        public String name;
    }

    /** One entry (XTI) of the EXTERNSHEET record, named after its first sheet. */
    public static class ExternSheet {
        public int supBook;
        public int firstSheet;
        public int lastSheet;
        public String name;
    }

    public int codePage;
    /**
     * Holds BIFF8 until a BOF record of the globals sets the version.
     */
    public int version = BIFF8;
    public int cellXfCount;
    public int cellStyleXfCount;
    public int nextAxisId;
    public List<SheetRecord> sheetRecords = new ArrayList<SheetRecord>();
    public List<String> definedNames = new ArrayList<String>();
    public List<ExternSheet> externSheets = new ArrayList<ExternSheet>();

    private final List<SheetEntry> entries = new ArrayList<SheetEntry>();
    private final HashMap<Integer, Integer> xfMap = new HashMap<Integer, Integer>();
    private final List<CellFormat.CellBorders> borders = new ArrayList<CellFormat.CellBorders>();
    private final List<CellFormat.CellPatterns> patterns = new ArrayList<CellFormat.CellPatterns>();
    private final List<CellFormat.CellColors> colors = new ArrayList<CellFormat.CellColors>();
    private SheetContext context;

    public SheetTable(int codePage) {
        this.codePage = codePage;
    }

    public void attach(SheetContext context) {
        this.context = context;
    }

    public SheetContext getContext() {
        return context;
    }

    /**
     * A linear scan; with duplicate offsets the first entry added wins, and no match gives null.
     */
    public SheetEntry findByOffset(int offset) {
        for (SheetEntry e : entries) {
            if (e.offset == offset) {
                return e;
            }
        }
        return null;
    }

    public void add(SheetEntry entry) {
        entries.add(entry);
    }

    public SheetRecord getSheet(int index) {
        // An index out of range, negative included, gives null rather than throwing.
        return index >= 0 && index < sheetRecords.size() ? sheetRecords.get(index) : null;
    }

    /** Notes that the XF at raw index raw is cell XF number idx (its place in cellXfs). */
    public void mapXfIndex(int raw, int idx) {
        // Mapping the same raw index again replaces the earlier one.
        xfMap.put(raw, idx);
    }

    /** The cellXfs index of a raw XF index; 0 (the default cell format) for one never mapped. */
    public int getCellXfIndex(int raw) {
        Integer idx = xfMap.get(raw);
        // Example: raw 21 mapped to 3 gives 3; raw 22, never mapped, gives 0.
        return idx != null ? idx : 0;
    }

    /**
     * The index of these borders in the workbook's border list, adding them when new. Index 0 is
     * the empty border that every workbook starts with.
     */
    public int registerBorders(CellFormat.CellBorders b) {
        if (b.isEmpty()) {
            return 0;
        }
        // Finds equal borders through indexOf. A clone is stored rather than b itself.
        int i = borders.indexOf(b);
        if (i < 0) {
            borders.add(b.clone());
            i = borders.size() - 1;
        }
        // One is added because index 0 is the empty border, not stored in the list: the first
        // borders registered get 1.
        return i + 1;
    }

    /**
     * The index of this fill in the workbook's fill list, adding it when new. Indexes 0 and 1 are
     * the two fills every workbook starts with (none and gray125); a fill with no pattern is 0.
     */
    public int registerPatterns(CellFormat.CellPatterns p) {
        if (p.pattern == 0) {
            return 0;
        }
        int i = patterns.indexOf(p);
        if (i < 0) {
            patterns.add(p.clone());
            i = patterns.size() - 1;
        }
        // Two are added for the two starting fills, not stored in the list: the first fill
        // registered gets 2.
        return i + 2;
    }

    /** Keeps the text color of an XF's extension in the workbook's color list (rotation aside). */
    public void registerColor(int rotation, CellFormat.CellColors color) {
        // Only set colors are kept, each once; rotation plays no part here.
        if (color.set && !colors.contains(color)) {
            colors.add(color.clone());
        }
    }

    public List<CellFormat.CellBorders> getBorders() {
        return borders;
    }

    public List<CellFormat.CellPatterns> getPatterns() {
        return patterns;
    }
}
