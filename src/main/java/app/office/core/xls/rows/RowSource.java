package app.office.core.xls.rows;

import a.f.sheet.SheetBlockList;
import app.excel.sst.WorkbookStream;
import app.excel.sst.Worksheet;
import app.office.core.xls.records.RowInfoRecord;
import app.office.io.ByteUtils2;
import app.office.io.RecordReader;
import app.sheet.formula.CellStyle2;

import java.io.IOException;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Reads the rows of one worksheet of the workbook stream, from its BOF record to its EOF (embedded
 * chart substreams skipped): each ROW record and the cell records of each row, which go to the
 * listener row by row, the merged ranges and the column widths.
 */
public class RowSource {

    public interface Listener {
        /** A row (0-based) with its ROW record (or null) and its cell records by 0-based column. */
        void addRow(int row, RowInfoRecord rowInfo, TreeMap<Integer, CellRecord> cells);

        /** Rows (1-based, inclusive) that have nothing. */
        void onBlankRows(int from, int to);

        /** A merged range of a MERGEDCELLS record (0-based, inclusive). */
        default void addMerge(int firstRow, int lastRow, int firstCol, int lastCol) {
        }

        /** The columns of a COLINFO record (0-based, inclusive), their width in 1/256 of a character. */
        default void addColumns(int firstCol, int lastCol, int width, boolean hidden) {
        }
    }

    /**
     * The record types the walk tells apart; a record of any other type is tried as a cell record.
     */
    private static final int BOF = 0x809, EOF = 0x0A, ROW = 0x208, MERGEDCELLS = 0xE5, COLINFO = 0x7D;

    public static void read(WorkbookStream stream, int bofOffset, SheetBlockList owner, Listener listener) {
        TreeMap<Integer, RowInfoRecord> infos = new TreeMap<Integer, RowInfoRecord>();
        TreeMap<Integer, TreeMap<Integer, CellRecord>> rows = new TreeMap<Integer, TreeMap<Integer, CellRecord>>();
        RecordReader in = new RecordReader(stream, bofOffset);
        // The last cell read if it was a FORMULA cell, so that a following STRING record can give
        // it its string result; any other cell read clears it.
        CellRecord formula = null;
        // the formulas' texts, by 0-based row and column, from the sheet's formula cells that the workbook walk read
        HashMap<Long, CellStyle2> formulas = new HashMap<Long, CellStyle2>();
        for (Worksheet sheet : stream.worksheets) {
            Vector<app.xls.sheet.CellRecord> cached = sheet.bofOffset == bofOffset ? stream.cellCache.get(sheet.index) : null;
            for (int k = 0; cached != null && k < cached.size(); k++) {
                // Key is row << 16 | column, e.g. row 3, column 5 gives 196613; the column must
                // fit in 16 bits. The same key is built at 110 to look a formula up.
                formulas.put((long) cached.get(k).getCellPosition().row << 16 | cached.get(k).getCellPosition().col,
                        cached.get(k).getCachedFormula());
            }
        }
        int depth = 0;
        // Each record is a 4-byte header with its body length at i + 2, then the body, so the next
        // record starts 4 + length on (length 10: i + 14). The walk stops when fewer than 4 bytes
        // are left.
        for (int i = bofOffset; i + 4 <= stream.length; i += 4 + ByteUtils2.readUShort(stream.data, i + 2)) {
            int type = ByteUtils2.readUShort(stream.data, i);
            in.seek(i);
            // depth is 1 inside the sheet and above 1 inside an embedded substream, whose records
            // are skipped at 67.
            if (type == BOF) {
                depth++;
            } else if (type == EOF) {
                // Only the EOF that takes depth back to 0 ends the sheet; a substream's EOF just
                // lowers depth.
                if (--depth <= 0) {
                    break;
                }
            } else if (depth > 1) {
                continue;
            } else if (type == ROW) {
                try {
                    RowInfoRecord info = RowInfoRecord.read(in);
                    infos.put(info.row, info);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (type == COLINFO) {
                try {
                    int first = in.readUShort(), last = in.readUShort(), width = in.readUShort();
                    in.readUShort();  // the columns' XF
                    // Bit 0 of the options field is the hidden flag.
                    listener.addColumns(first, last, width, (in.readUShort() & 1) != 0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (type == MERGEDCELLS) {
                try {
                    // Each range is four 16-bit fields: first row, last row, first column, last
                    // column.
                    for (int count = in.readUShort(); count > 0; count--) {
                        listener.addMerge(in.readUShort(), in.readUShort(), in.readUShort(), in.readUShort());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (type == CellRecord.STRING && formula != null) {
                try {
                    int count = in.readUShort();
                    formula.setStringResult(in.readChars(count, (in.readUByte() & 1) != 0));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Only records that CellRecord.read accepts are kept; others are dropped.
                CellRecord cell = new CellRecord(owner, in.getContext());
                if (cell.read(in)) {
                    TreeMap<Integer, CellRecord> cells = rows.get(cell.rowIndex);
                    if (cells == null) {
                        cells = new TreeMap<Integer, CellRecord>();
                        rows.put(cell.rowIndex, cells);
                    }
                    // A second cell record at the same row and column replaces the first.
                    cells.put(cell.columnIndex, cell);
                    formula = cell.getType() == CellRecord.FORMULA ? cell : null;
                    if (formula != null) {
                        formula.formula = formulas.get((long) cell.rowIndex << 16 | cell.columnIndex);
                    }
                }
            }
        }
        // Rows with only a ROW record or only cells are both reported, in ascending order, with
        // null for the missing part. This walk never calls onBlankRows.
        TreeSet<Integer> all = new TreeSet<Integer>(infos.keySet());
        all.addAll(rows.keySet());
        for (int row : all) {
            listener.addRow(row, infos.get(row), rows.get(row));
        }
    }
}
