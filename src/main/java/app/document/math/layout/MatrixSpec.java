package app.document.math.layout;

import app.document.math.MathProcessor;
import app.document.math.box.node.LayoutNode;

import java.util.LinkedList;

/** The cells of a matrix, row by row, and its row and column counts. */
public class MatrixSpec {
    private final MathProcessor env;
    public LinkedList<LinkedList<LayoutNode>> cells = new LinkedList<LinkedList<LayoutNode>>();
    public int rowCount;
    public int columnCount;

    public MatrixSpec(MathProcessor env) {
        this.env = env;
    }
}
