/*
 * Emits one w:tbl element for a TableSpec. Grid widths come from the gaps between consecutive
 * column positions; TablePropertiesWriter then writes tblPr and tblGrid, and each row is written
 * with its trPr and cells. For each cell, a new CellPropertiesWriter writes tcPr and reports how
 * many grid columns the cell spans, which sets the starting column of the next cell. Cell contents
 * go through TableContext.convertBlock, or through a new TableWriter for nested tables, all
 * sharing the same context. Around each sub-writer the context's paragraph and section properties
 * are saved and put back, so later rows and cells start from the values in place before.
 */
package app.docx.parts;

import java.util.ArrayList;
import java.util.List;

import app.document.util.DocException;
import app.xml.writer.XmlWriter;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.ParagraphProperties;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.SectionProperties;
import word.convert.handler.BlockSpec;
import app.office.word.reader.model.layout.table.CellSpec;
import app.office.word.reader.model.layout.table.RowSpec;
import app.office.word.reader.model.layout.table.TableSpec;

public class TableWriter
{

    private static final String[] TEXT_DIRECTIONS = {
            "lrTb", "tbR", "lrTb", "btLr", "lrTbV", "tbRlV",
    };

    private TableSpec table;


    public TableWriter(TableSpec table)
    {
        this.table = table;
    }

    public void writeTable(TableContext tableContext) throws DocException
    {
        ParagraphProperties para = tableContext.paragraphProperties;
        SectionProperties sec = tableContext.sectionProperties;

        XmlWriter writer = tableContext.getWriter();

        // grid
        List<Float> gridWidths = new ArrayList<>();
        // Each width is the difference between neighbouring column positions: positions 0, 100,
        // 150, 230 give widths 100, 50, 80. Fewer than two positions give an empty grid, and every
        // cell then spans one column.
        if (this.table.columnPositions.size() > 0)
        {
            float lastValue = this.table.columnPositions.get(0).floatValue();
            for (int i = 1; i < this.table.columnPositions.size(); i++)
            {
                float thisValue = this.table.columnPositions.get(i).floatValue();
                gridWidths.add(thisValue - lastValue);
                lastValue = thisValue;
            }
        }

        writer.startElement("w:tbl");

        // table properties
        TablePropertiesWriter writerTblPr = new TablePropertiesWriter(writer, tableContext.documentContext, gridWidths, true);
        writerTblPr.writeTableProperties(this.table);


        tableContext.paragraphProperties = para;
        tableContext.sectionProperties = sec;

        if (!this.table.isEmpty())
        {
            // rows
            for (RowSpec rowSpec : this.table.getRows())
            {
                // The document context's writer is cleared before every row, and again before
                // every cell block in writeCellAt.
                if (tableContext.documentContext != null)
                {
                    tableContext.documentContext.setWriter(null);
                }

                // table row
                writeRow(tableContext, gridWidths, rowSpec);
            }
        }

        writer.endElement("w:tbl");
    }

    /**
     * A row whose range is null writes nothing.
     */
    private void writeRow(TableContext cellContext, List<Float> gridWidths, RowSpec rowSpec) throws DocException
    {
        if (cellContext == null || gridWidths == null)
        {
            return;
        }

        XmlWriter writer = cellContext.getWriter();

        Range range = rowSpec.range;
        if (range != null)
        {
            writer.startElement("w:tr");
            ParagraphProperties para = cellContext.paragraphProperties;
            SectionProperties sec = cellContext.sectionProperties;

            // Row properties use the last character run of the row's range; when that run is null,
            // no trPr is written.
            CharacterRun run = range.getCharacterRun(range.numCharacterRuns() - 1);

            if (run != null)
            {
                RowPropertiesWriter rowPropertiesWriter = new RowPropertiesWriter(writer, run);
                rowPropertiesWriter.writeRowProperties(rowSpec);
            }


            cellContext.paragraphProperties = para;
            cellContext.sectionProperties = sec;


            // A row without cells still gets one cell holding an empty paragraph, so its w:tr is
            // never empty.
            if (rowSpec.cells.size() == 0)
            {
                // no cell in row
                writer.startElement("w:tc");
                writer.writeElement("w:p", "");
                writer.endElement("w:tc");
            } else
            {
                // columnIndex advances by each cell's grid span, not by one: a first cell spanning
                // 3 columns makes the second cell start at column 3.
                int cellIndex = 0;
                int columnIndex = 0;
                for (CellSpec cellSpec : rowSpec.cells)
                {
                    // table cell; next column, grid span included
                    columnIndex = writeCellAt(rowSpec, cellSpec, cellContext, gridWidths, columnIndex, cellIndex);
                    cellIndex++;
                }
            }

            writer.endElement("w:tr");
        }
    }

    /**
     * Returns the grid column where the next cell starts. With a null context nothing is written
     * and the index comes back unchanged.
     */
    private int writeCellAt(RowSpec rowSpec, CellSpec cellSpec, TableContext cellContext, List<Float> gridWidths, int columnIndex, int cellIndex) throws DocException
    {
        if (cellContext == null)
        {
            return columnIndex;
        }

        ParagraphProperties para = cellContext.paragraphProperties;
        SectionProperties sec = cellContext.sectionProperties;

        // table cell
        XmlWriter writer = cellContext.getWriter();
        writer.startElement("w:tc");

        // cell properties
        CellPropertiesWriter cellPropertiesWriter = new CellPropertiesWriter(writer, gridWidths, columnIndex, cellIndex);
        // writeCell must run before getGridSpan, which returns 0 until then.
        cellPropertiesWriter.writeCell(cellSpec.cell, rowSpec);

        columnIndex += cellPropertiesWriter.getGridSpan();

        cellContext.paragraphProperties = para;
        cellContext.sectionProperties = sec;

        // cell contents
        for (BlockSpec block : cellSpec.blocks)
        {
            if (cellContext.documentContext != null)
            {
                cellContext.documentContext.setWriter(null);
            }
            writeBlock(block, cellContext);
        }

        // end cell contents
        writer.endElement("w:tc");

        return columnIndex;
    }

    /**
     * Null blocks are skipped. A nested table is written by a new TableWriter on the same context,
     * which writes its own complete w:tbl inside this cell.
     */
    public void writeBlock(BlockSpec block, TableContext cellContext) throws DocException
    {
        if (block != null)
        {
            if (block.isTable())
            {
                TableWriter tw = new TableWriter(block.getTable());
                tw.writeTable(cellContext);
            } else
            {
                cellContext.convertBlock(block, 0, 1);
            }
        }
    }
}
