/*
 * Turns an HWPF table into a TableSpec by walking its rows and then each row's cells. Each cell's
 * content is sent back through PageProcessor.convert with a CellCollector listener, which puts
 * every block produced for that cell into its CellSpec. Column positions are merged: the ones the
 * TableSpec already holds are copied into a sorted set, and every cell's left and right edge is
 * added to it. The table is set on the block only after all rows are read, so isTable() turns true
 * at the end.
 */
package word.convert.handler;

import java.util.ArrayList;
import java.util.TreeSet;

import org.apache.poi.hwpf.HWPFDocumentCore;
import org.apache.poi.hwpf.model.DocumentProperties;
import org.apache.poi.hwpf.usermodel.Section;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.apache.poi.hwpf.usermodel.TableRow;

import app.office.word.reader.model.layout.table.CellSpec;
import app.office.word.reader.model.layout.table.RowSpec;
import app.office.word.reader.model.layout.table.TableSpec;
import word.convert.ConvertListener;
import word.convert.PageProcessor;

/**
 * Reads a table's rows into the TableSpec: each cell's paragraphs (and nested tables) become the
 * cell's blocks; the cell edges of all rows become the column positions. The block then holds the
 * table.
 */
public class TableHandler {
    public void handle(PageProcessor processor, HWPFDocumentCore document, Table table, BlockSpec spec, TableSpec tableSpec) {
        // A TreeSet keeps the edges ascending and without duplicates. For example, a row with one
        // cell at 0–100 and a row with cells at 0–50 and 50–100 give 0, 50, 100.
        TreeSet<Integer> edges = new TreeSet<>();
        for (Number n : tableSpec.columnPositions) {
            edges.add(n.intValue());
        }
        int rows = table.numRows();
        for (int r = 0; r < rows; r++) {
            TableRow row = table.getRow(r);
            // The row index is the TableSpec's current row count, not r. If the TableSpec already
            // holds rows, numbering continues after them.
            RowSpec rowSpec = new RowSpec(row, tableSpec.getRows().size(), rows, document);
            for (int c = 0; c < row.numCells(); c++) {
                TableCell cell = row.getCell(c);
                final CellSpec cellSpec = new CellSpec(cell);
                // The converter gets the table's nesting level, and this cell's own collector
                // receives every block it emits.
                processor.convert(document, cell, table.getTableLevel(), new CellCollector(cellSpec));
                rowSpec.cells.add(cellSpec);
                edges.add(cell.getLeftEdge());
                edges.add(cell.getLeftEdge() + cell.getWidth());
            }
            tableSpec.getRows().add(rowSpec);
        }
        // The old positions were copied into edges first, so replacing the list keeps them.
        tableSpec.columnPositions.clear();
        tableSpec.columnPositions.addAll(edges);
        spec.setTable(tableSpec);
    }

    /** Keeps the blocks of one cell. */
    private static class CellCollector implements ConvertListener {
        private final CellSpec cell;

        CellCollector(CellSpec cell) {
            this.cell = cell;
        }

        @Override
        public void onBlock(BlockSpec block) {
            cell.blocks.add(block);
        }

        @Override
        public int getBlockCount() {
            // Reports how many blocks this cell has gathered so far.
            return cell.blocks.size();
        }

        /**
         * Callbacks for the whole document are ignored here, because a cell needs only its blocks.
         */
        @Override
        public void onSections(ArrayList<Section> sections, DocumentProperties dop, Integer color) {
        }

        @Override
        public void onDocumentLoaded(HWPFDocumentCore document) {
        }

        @Override
        public void onSection(Section section) {
        }

        @Override
        public void onStrings(boolean isHeader, ArrayList<String> value) {
        }

        @Override
        public void onFinish() {
        }
    }
}
