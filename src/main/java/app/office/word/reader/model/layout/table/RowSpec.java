package app.office.word.reader.model.layout.table;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hwpf.usermodel.TableRow;

/** One row of a TableSpec: the row range, its cells and its place in the table. */
public class RowSpec {
    public TableRow range;
    public List<CellSpec> cells = new ArrayList<>();
    public int rowIndex;
    public int rowCount;

    public RowSpec(TableRow range, int rowIndex, int rowCount) {
        this.range = range;
        this.rowIndex = rowIndex;
        this.rowCount = rowCount;
    }
}
