package app.document.math.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One row of a MatrixNode: its cells from left to right. */
public class MatrixRow {
    public List<NodeRef> cells = new ArrayList<NodeRef>();

    public MatrixRow(NodeRef... cells) {
        this.cells.addAll(Arrays.asList(cells));
    }
}
