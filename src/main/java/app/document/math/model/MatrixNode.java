package app.document.math.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A matrix: its rows of cells; alignment places each cell in its column (0 left, 1 centre, 2 right). */
public class MatrixNode extends NamespaceConstants {
    public List<MatrixRow> rows = new ArrayList<MatrixRow>();
    private final int alignment;

    public MatrixNode(int alignment, MatrixRow... rows) {
        this.alignment = alignment;
        this.rows.addAll(Arrays.asList(rows));
    }

    @Override
    public int getKind() {
        return 13;
    }

    public int getAlignment() {
        return alignment;
    }
}
