package biff.style;

import app.office.excel.io.RecordInput;

/**
 * A row and column pair of a data-table token.
 */
public class Ref2D extends Record {
    public int row;
    public int col;

    @Override
    public void read(RecordInput in) {
        // Row first, then column, both unsigned words.
        row = in.readUShort();
        col = in.readUShort();
    }
}
