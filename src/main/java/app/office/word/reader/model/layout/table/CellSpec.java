package app.office.word.reader.model.layout.table;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hwpf.usermodel.TableCell;

import word.convert.handler.BlockSpec;

/** One cell of a RowSpec and the blocks read from it. */
public class CellSpec {
    public TableCell cell;
    /**
     * Starts as an empty list rather than null, so a cell with no blocks has none.
     */
    public List<BlockSpec> blocks = new ArrayList<>();

    public CellSpec(TableCell cell) {
        this.cell = cell;
    }
}
