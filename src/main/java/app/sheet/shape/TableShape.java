/*
 * Lays out, draws and hit-tests a table of CellShape objects. rows holds the cells row by row,
 * colWidths and rowHeights give the specified sizes, and each draw recomputes autoRowHeights by
 * growing rows to fit their text before placing every cell. Cells covered by a span are
 * placeholders marked hMerged or vMerged, and only anchor cells are measured, placed, drawn,
 * hit-tested and released. Every operation except release requires rowHeights and rows to have the
 * same size and otherwise does nothing. Table style parts pick each cell's fallback style and text
 * parameters by position.
 */
package app.sheet.shape;

import app.drawing.shape.Fill;
import app.drawing.shape.Shape2;
import app.drawing.shape.ShapeHost;
import app.drawing.shape.Spacing;
import app.graphics.PageCanvas;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class TableShape extends Shape2 {
    /**
     * Row heights after fitting text, one per row, rebuilt by measureRows; layoutCells and
     * totalHeight depend on them.
     */
    public List<Float> autoRowHeights;
    public int columnCount;
    /**
     * Column widths by column; a span reads col through col + colSpan - 1, so the list must cover
     * every spanned column.
     */
    public List<Float> colWidths;
    public List<List<CellShape>> rows;
    public int rowCount;
    public List<Float> rowHeights;
    public TableStyle style;
    /**
     * Sum of autoRowHeights from the last layout.
     */
    public float totalHeight;

    public TableShape() {
        this.columnCount = 0;
        this.rowCount = 0;
        this.colWidths = new ArrayList<>();
        this.rowHeights = new ArrayList<>();
        this.autoRowHeights = new ArrayList<>();
        this.rows = new ArrayList<>();
        this.style = null;
        this.totalHeight = 0.0f;
    }

    /**
     * For spans ending at the current row, subtracts the heights already fixed for the span's
     * earlier rows from its text height and keeps the largest remainder, starting from the row's
     * own height f. Spacing.rows holds the start row, cols the row count and ratio the text
     * height. Example: a span from row 2 over 3 rows with text height 90, rows 2 and 3 at 20 and
     * 30, leaves 40, so a row height of 25 becomes 40.
     */
    private float maxSpanHeight(List<Spacing> list, float f) {
        float maxHeight = f;
        for (int i = 0; i < list.size(); i++) {
            Spacing spacing = list.get(i);
            float remaining = spacing.ratio;
            for (int row = spacing.rows; row < (spacing.rows + spacing.cols) - 1; row++) {
                remaining -= autoRowHeights.get(row);
            }
            if (remaining > maxHeight) {
                maxHeight = remaining;
            }
        }
        return maxHeight;
    }

    /**
     * Clears autoRowHeights and rebuilds it on each call, so rows always use the current heights.
     */
    private void measureRows() {
        this.autoRowHeights.clear();
        if (this.rowHeights.size() == this.rows.size()) {
            List<Spacing> pendingSpans = new ArrayList<>();
            for (int i = 0; i < this.rows.size(); i++) {
                List<CellShape> list = this.rows.get(i);
                float rowHeight = this.rowHeights.get(i);
                for (int col = 0; col < list.size(); col++) {
                    CellShape cellShape = list.get(col);
                    boolean vMerged = cellShape.vMerged;
                    boolean hMerged = cellShape.hMerged;
                    if (!hMerged && !vMerged) {
                        int rowSpan = cellShape.rowSpan;
                        int colSpan = cellShape.colSpan;
                        RectF rectF = new RectF();
                        float cellWidth = 0.0f;
                        for (int spanCol = 0; spanCol < colSpan; spanCol++) {
                            cellWidth += colWidths.get(col + spanCol);
                        }
                        float spannedHeight = 0.0f;
                        for (int spanRow = 0; spanRow < rowSpan; spanRow++) {
                            spannedHeight += rowHeights.get(i + spanRow);
                        }
                        // A matching style part replaces the cell's fallback style and text
                        // parameters before measuring; with no part the earlier values stay.
                        TableBorder borderFor = borderFor(i, col);
                        if (borderFor != null) {
                            cellShape.fallbackStyle = borderFor.fallback;
                            cellShape.textParams = borderFor.textParams;
                        }
                        // Text is laid out for the full spanned width before measuring, so the
                        // height reflects the current wrapping.
                        cellShape.layoutText(cellWidth);
                        float textHeight = cellShape.measureTextHeight(cellWidth);
                        // A single-row cell just raises its own row to its text height.
                        if (rowSpan == 1) {
                            if (rowHeight < textHeight) {
                                rowHeight = textHeight;
                            }
                        } else {
                            // Spans over several rows are resolved once their last row is reached
                            Spacing spacing = new Spacing();
                            spacing.rows = i;
                            spacing.cols = rowSpan;
                            spacing.ratio = textHeight;
                            pendingSpans.add(spacing);
                        }
                    }
                }
                // Spans ending at row i are taken out of the pending list, so each is applied
                // exactly once, when its last row is sized.
                this.autoRowHeights.add(Float.valueOf(maxSpanHeight(extractSpansEndingAt(pendingSpans, i), rowHeight)));
            }
        }
    }

    /**
     * Returns the hit text of the first cell, in row order, whose last hitTest succeeded; empty
     * when none did.
     */
    @Override
    public String getText() {
        if (this.rowHeights.size() == this.rows.size()) {
            for (int i = 0; i < this.rows.size(); i++) {
                List<CellShape> list = this.rows.get(i);
                for (int col = 0; col < list.size(); col++) {
                    CellShape next = list.get(col);
                    if (next.getHit()) {
                        return next.getHitText();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Releases the text of every anchor cell and skips placeholders; draw calls this after each
     * pass.
     */
    public void releaseCells() {
        for (int i = 0; i < this.rows.size(); i++) {
            List<CellShape> list = this.rows.get(i);
            for (int col = 0; col < list.size(); col++) {
                CellShape next = list.get(col);
                boolean vMerged = next.vMerged;
                boolean hMerged = next.hMerged;
                if (!vMerged && !hMerged) {
                    next.releaseText();
                }
            }
        }
    }

    /**
     * Merged cells take up no rectangle. Every placeholder still advances x by its column width,
     * because the spanning cell already covers that slot.
     */
    public void layoutCells() {
        try {
            if (this.rowHeights.size() == this.rows.size()) {
                measureRows();
                float top = 0.0f;
                for (int i = 0; i < this.rows.size(); i++) {
                    List<CellShape> list = this.rows.get(i);
                    float left = 0.0f;
                    for (int col = 0; col < list.size(); col++) {
                        CellShape cellShape = list.get(col);
                        boolean hMerged = cellShape.hMerged;
                        boolean vMerged = cellShape.vMerged;
                        int rowSpan = cellShape.rowSpan;
                        int colSpan = cellShape.colSpan;
                        if (!hMerged && !vMerged) {
                            RectF rectF = new RectF();
                            float width = 0.0f;
                            for (int spanCol = 0; spanCol < colSpan; spanCol++) {
                                width += colWidths.get(col + spanCol);
                            }
                            float height = 0.0f;
                            for (int spanRow = 0; spanRow < rowSpan; spanRow++) {
                                // Height adds the fitted heights of every spanned row, so a span
                                // ends on a row boundary.
                                height += autoRowHeights.get(i + spanRow);
                            }
                            rectF.left = left;
                            rectF.top = top;
                            rectF.right = rectF.left + width;
                            rectF.bottom = rectF.top + height;
                            left += width;
                            cellShape.setBounds(rectF);
                        } else {
                            left += colWidths.get(col);
                        }
                    }
                    top += autoRowHeights.get(i);
                }
                // totalHeight is the sum of all fitted row heights.
                this.totalHeight = top;
            }
        } catch (Exception e) {
            // Any failure, such as a colWidths list that is too short, stops the layout with some
            // cells already placed and totalHeight not updated.
            new StringBuilder().append("TxTableShape layout exception").append(e.toString()).toString();
        }
    }

    /**
     * Walks backwards so removing an entry does not skip the next one; returns the spans whose
     * last row is i, in reverse insertion order.
     */
    private List<Spacing> extractSpansEndingAt(List<Spacing> list, int i) {
        List<Spacing> result = new ArrayList<>();
        for (int index = list.size() - 1; index >= 0; index--) {
            Spacing spacing = list.get(index);
            if (i == (spacing.rows + spacing.cols) - 1) {
                result.add(spacing);
                list.remove(index);
            }
        }
        return result;
    }

    /**
     * Recomputes the layout on every draw, then paints the table fill over the base bounds and
     * each anchor cell in row order; cell text is released afterwards even if drawing failed.
     */
    @Override
    public void draw(PageCanvas paintCanvas) {
        if (this.hidden) {
            return;
        }
        paintCanvas.save();
        try {
            layoutCells();
            if (this.rowHeights.size() == this.rows.size()) {
                this.baseBounds.applyTo(paintCanvas);
                Fill fill = null;
                if (this.style != null && this.style.parts != null) {
                    fill = this.style.parts.fill;
                }
                if (fill != null) {
                    fill.draw(paintCanvas, new RectF(0.0f, 0.0f, this.baseBounds.width, this.baseBounds.height));
                }
                for (int i = 0; i < this.rows.size(); i++) {
                    List<CellShape> list = this.rows.get(i);
                    for (int col = 0; col < list.size(); col++) {
                        CellShape cellShape = list.get(col);
                        boolean hMerged = cellShape.hMerged;
                        boolean vMerged = cellShape.vMerged;
                        int rowSpan = cellShape.rowSpan;
                        int colSpan = cellShape.colSpan;
                        if (!hMerged && !vMerged) {
                            cellShape.draw(paintCanvas);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new StringBuilder().append("TxTableShape draw exception").append(e.toString()).toString();
        }
        releaseCells();
        paintCanvas.restore();
    }

    /**
     * Picks the style part for cell (i, col) in fixed priority: first row, last row, first column,
     * last column, then a column band, then a row band, then the default. Banding counts from the
     * row or column after a shown header, so with showFirstRow and bandedRows, row 1 gives (1 - 1)
     * % 2 = 0 and uses oddRowBorder. The last row and column come from rowCount and columnCount,
     * not list sizes. Returns null without a style or its parts.
     */
    private TableBorder borderFor(int i, int col) {
        if (this.style != null && this.style.parts != null) {
            int rowOffset = 0;
            if (this.style.showFirstRow) {
                if ((i == 0)) {
                    return this.style.parts.firstRowBorder;
                }
                rowOffset = 1;
            }
            TableBorder tableBorder = null;
            if (this.style.bandedRows) {
                if ((i - rowOffset) % 2 == 0) {
                    tableBorder = this.style.parts.oddRowBorder;
                } else {
                    tableBorder = this.style.parts.evenRowBorder;
                }
            }
            if ((this.style.showLastRow) && !((i != this.rowCount - 1))) {
                return this.style.parts.lastRowBorder;
            }
            int columnOffset = 0;
            if (this.style.showFirstColumn) {
                if ((col == 0)) {
                    return this.style.parts.firstColumnBorder;
                }
                columnOffset = 1;
            }
            if (this.style.bandedColumns) {
                if ((col - columnOffset) % 2 == 0) {
                    tableBorder = this.style.parts.oddColumnBorder;
                } else {
                    tableBorder = this.style.parts.evenColumnBorder;
                }
            }
            if ((this.style.showLastColumn) && !((col != this.columnCount - 1))) {
                return this.style.parts.lastColumnBorder;
            }
            return tableBorder != null ? tableBorder : this.style.parts.defaultBorder;
        }
        return null;
    }

    /**
     * The point arrives in page space and is made table-local, and each anchor cell tests it in
     * that space and adds its rectangle on a hit. A non-empty path is translated back to page
     * space and marks the table selected. Points left of or above the table return false after
     * clearing the selection; a size mismatch returns false without touching it.
     */
    @Override
    public boolean hitTest(Path path, float f, float f2) {
        boolean hit = false;
        if (this.rowHeights.size() != this.rows.size()) {
            return (hit);
        }
        this.selected = (hit);
        float localX = f - this.baseBounds.x;
        float localY = f2 - this.baseBounds.y;
        if ((localX < 0.0f) || (localY < 0.0f)) {
            return (hit);
        }
        if (this.rowHeights.size() == this.rows.size()) {
            for (int i = 0; i < this.rows.size(); i++) {
                List<CellShape> list = this.rows.get(i);
                for (int col = 0; col < list.size(); col++) {
                    CellShape cellShape = list.get(col);
                    boolean hMerged = cellShape.hMerged;
                    boolean vMerged = cellShape.vMerged;
                    int rowSpan = cellShape.rowSpan;
                    int colSpan = cellShape.colSpan;
                    if (!hMerged && !vMerged) {
                        cellShape.hitTest(path, localX, localY);
                    }
                }
            }
        }
        boolean isEmpty = path.isEmpty();
        hit = (true);
        if (!isEmpty) {
            Matrix matrix = new Matrix();
            matrix.postTranslate(this.baseBounds.x, this.baseBounds.y);
            path.transform(matrix);
            this.selected = (hit);
        } else {
            hit = false;
        }
        return (hit);
    }

    /**
     * Tables take no fill from the host; the table's own fill comes from style.parts in draw.
     */
    @Override
    public Fill resolveFill(ShapeHost shapeHost) {
        return null;
    }
}
