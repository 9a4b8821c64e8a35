package app.document.math.box.node;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.document.math.MathProcessor;
import app.document.math.layout.MatrixSpec;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The cells of a MatrixSpec in a grid: columns as wide as their widest cell and columnGap em
 * apart, rows ROW_GAP em apart; align places a cell in its column (0 left, 1 centre, 2 right).
 * Cells past the spec's column count are left out. The grid is centred on the math axis, or
 * with axisCentred false has the first row's baseline.
 */
public class MatrixLayout extends LayoutNode {
    public static final float ROW_GAP = 0.3f;
    private final boolean axisCentred;
    protected final MatrixSpec spec;
    private final float columnGap;
    private final int align;
    protected final List<LayoutNode> cells = new ArrayList<LayoutNode>();

    /**
     * columnGap is a whole number of em.
     */
    public MatrixLayout(MathProcessor env, boolean axisCentred, MatrixSpec spec, int columnGap, int align) {
        super(env);
        this.axisCentred = axisCentred;
        this.spec = spec;
        this.columnGap = columnGap;
        this.align = align;
    }

    @Override
    public void measure() {
        int rows = spec.rowCount;
        int columns = spec.columnCount;
        float[] columnWidth = new float[columns];
        float[] rowHeight = new float[rows];
        float[] rowDepth = new float[rows];
        // Cleared so that measuring again does not draw cells twice.
        cells.clear();
        for (int r = 0; r < rows; r++) {
            LinkedList<LayoutNode> row = spec.cells.get(r);
            // Cells beyond columnCount are neither measured nor drawn.
            for (int c = 0; c < Math.min(columns, row.size()); c++) {
                LayoutNode cell = row.get(c);
                cell.measure();
                cells.add(cell);
                columnWidth[c] = Math.max(columnWidth[c], cell.width);
                rowHeight[r] = Math.max(rowHeight[r], cell.height);
                rowDepth[r] = Math.max(rowDepth[r], cell.depth);
            }
        }
        // Gaps go only between rows.
        float total = ROW_GAP * Math.max(0, rows - 1);
        for (int r = 0; r < rows; r++) total += rowHeight[r] + rowDepth[r];
        // When centred, half the total sits above the axis. Two rows of height 0.7 and depth 0.3
        // give total 2.3, height 1.4 and depth 0.9. Zero rows take this branch so that
        // rowHeight[0] is never read.
        height = axisCentred || rows == 0 ? total / 2 + AXIS : rowHeight[0];
        depth = total - height;
        // top walks down from the grid's top edge; y is negative above the baseline.
        float top = -height;
        for (int r = 0; r < rows; r++) {
            LinkedList<LayoutNode> row = spec.cells.get(r);
            float left = 0;
            for (int c = 0; c < columns; c++) {
                // A short row leaves its missing cells empty but still advances past their
                // columns.
                if (c < row.size()) {
                    LayoutNode cell = row.get(c);
                    // align 0, 1 and 2 put the cell at none, half or all of its column's slack.
                    place(cell, left + (columnWidth[c] - cell.width) * align / 2, top + rowHeight[r], 1f);
                }
                left += columnWidth[c] + columnGap;
            }
            // The value is the same for every row; the trailing gap is dropped.
            width = Math.max(0, left - columnGap);
            top += rowHeight[r] + rowDepth[r] + ROW_GAP;
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float em) {
        for (LayoutNode cell : cells) {
            drawChild(cell, canvas, paint, x, y, em);
        }
    }
}
