package app.sheet.model;

import app.ooxml.names.TreeNode;
import app.sheet.address.CellAddress2;

/** A cell (&lt;c r="B3"&gt;) of a row of the worksheet model. */
public class CellFormat extends TreeNode {

    /** The cell's 1-based column, -1 when its reference can't be read. */
    public int getColIndex() {
        // When parse yields no address, the column is reported as -1.
        CellAddress2 address = CellAddress2.parse(getAttribute("r"));
        return address != null ? address.column : -1;
    }
}
