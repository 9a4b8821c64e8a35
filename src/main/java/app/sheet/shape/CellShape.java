/*
 * Models one table cell: it keeps the cell's position and size in an Xform, derives a whole-cell
 * rectangle and a padded text rectangle from it, and draws fill, borders, diagonals and text
 * inside those. TableShape drives it in order: it sets fallbackStyle and textParams, calls
 * layoutText and measureTextHeight to size rows, then setBounds to place the cell, and then draw,
 * hitTest and releaseText. Values from the cell's own style win, and fallbackStyle only supplies
 * what that style leaves null. Both rectangles are cell-local, starting at (0,0), and the Xform
 * supplies the offset inside the table.
 */
package app.sheet.shape;

import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.drawing.shape.StyleCallback;
import app.drawing.shape.Xform;
import app.graphics.PageCanvas;
import com.quaviza.xlsxreader.txtext.TextBlock;

import android.graphics.Path;
import android.graphics.RectF;

public class CellShape {
    public Xform xform;
    private TextBlock text;
    /**
     * Padded area the text is laid out and drawn in, and the area hitTest accepts; cell-local and
     * recomputed by setBounds.
     */
    public RectF textRect;
    /**
     * Whole cell area from (0,0) to (width,height), used for the fill, the borders and clipping.
     */
    public RectF cellRect;
    public StyleCallback textParams;
    /**
     * Number of rows and columns an anchor cell covers; 1 means no span.
     */
    public int rowSpan;
    public int colSpan;
    /**
     * Set on placeholder cells covered by another cell's span; TableShape skips these for
     * measuring, layout, drawing, hit testing and release.
     */
    public boolean vMerged;
    public boolean hMerged;
    public CellStyle2 style;
    public FallbackStyle fallbackStyle;
    /**
     * Result of the last hitTest that reached this cell with text; hitText keeps the text of the
     * last successful hit even after a later miss.
     */
    boolean hit;
    String hitText;

    public CellShape() {
        this.xform = new Xform();
        this.text = null;
        this.textRect = new RectF();
        this.cellRect = new RectF();
        this.style = null;
        this.fallbackStyle = null;
        this.textParams = null;
        this.rowSpan = 1;
        this.colSpan = 1;
        this.vMerged = false;
        this.hMerged = false;
        this.hit = false;
        this.hitText = "";
    }

    /**
     * Rebuilds both rectangles from the Xform size; without a style, paddings of 9.6 left and
     * right and 4.8 top and bottom apply. Example: a 100 by 30 cell with no style gets textRect
     * (9.6, 4.8, 90.4, 25.2). Padding wider than the cell gives an inverted textRect.
     */
    private void updateRects() {
        float paddingLeft;
        float paddingRight;
        float paddingTop;
        float paddingBottom;
        if (this.style != null) {
            CellStyle2 cellStyle = this.style;
            paddingLeft = cellStyle.paddingLeft;
            paddingRight = cellStyle.paddingRight;
            paddingTop = cellStyle.paddingTop;
            paddingBottom = cellStyle.paddingBottom;
        } else {
            paddingLeft = 9.6f;
            paddingRight = 9.6f;
            paddingTop = 4.8f;
            paddingBottom = 4.8f;
        }
        RectF cell = this.cellRect;
        cell.left = 0.0f;
        cell.right = this.xform.width;
        cell.bottom = this.xform.height;
        cell.top = 0.0f;
        RectF inner = this.textRect;
        inner.left = cell.left + paddingLeft;
        inner.right = cell.right - paddingRight;
        inner.top = paddingTop + cell.top;
        inner.bottom = cell.bottom - paddingBottom;
    }

    /**
     * Text is optional; with none, layout and drawing skip text, measureTextHeight returns only
     * the vertical padding and hitTest does nothing.
     */
    public void setTextLayout(TextBlock textBlock) {
        this.text = textBlock;
    }

    /**
     * Lays the text out for the given width, which TableShape passes as the full spanned column
     * width; exceptions are caught so one cell cannot stop the table's measurement.
     */
    public void layoutText(float f) {
        try {
            if (this.text != null) {
                this.text.applyStyleForWidth(f, this.textParams);
            }
        } catch (Exception e) {
            new StringBuilder().append("TxCellShape layout exception").append(e.toString()).toString();
        }
    }

    public boolean getHit() {
        return this.hit;
    }

    /**
     * Lays text out against the padded textRect, so setBounds must have run first.
     */
    public void layoutTextInCell() {
        try {
            if (this.text != null) {
                this.text.applyStyleWithCallback(this.textRect, this.textParams);
            }
        } catch (Exception e) {
            new StringBuilder().append("TxCellShape layout exception").append(e.toString()).toString();
        }
    }

    /**
     * Origin and position both take the rectangle's top-left corner and the size takes its width
     * and height; the derived rectangles are then refreshed.
     */
    public void setBounds(RectF rectF) {
        this.xform.x = rectF.left;
        this.xform.originX = this.xform.x;
        this.xform.y = rectF.top;
        this.xform.originY = this.xform.y;
        this.xform.width = rectF.width();
        this.xform.height = rectF.height();
        updateRects();
    }

    public String getHitText() {
        return this.hitText;
    }

    /**
     * Height needed at the given cell width. With text, the width minus horizontal padding goes to
     * the text measurement and that result is returned as is; without text only the vertical
     * padding counts, for example 4.8 + 4.8 = 9.6 when there is no style.
     */
    public float measureTextHeight(float f) {
        float paddingLeft;
        float paddingRight;
        float paddingTop;
        float paddingBottom;
        float measureHeight;
        if (this.style != null) {
            CellStyle2 cellStyle = this.style;
            paddingLeft = cellStyle.paddingLeft;
            paddingRight = cellStyle.paddingRight;
            paddingTop = cellStyle.paddingTop;
            paddingBottom = cellStyle.paddingBottom;
        } else {
            paddingLeft = 9.6f;
            paddingRight = 9.6f;
            paddingTop = 4.8f;
            paddingBottom = 4.8f;
        }
        if (this.text != null) {
            measureHeight = this.text.measureHeight(f - paddingLeft - paddingRight);
        } else {
            measureHeight = (paddingTop + paddingBottom);
        }
        return measureHeight;
    }

    /**
     * Saves the canvas, moves it to the cell origin, then draws fill, the left, top, right and
     * bottom edges, the two diagonals and finally the text; the restore runs even when a step
     * throws.
     */
    public void draw(PageCanvas paintCanvas) {
        boolean clipToCell;
        LineStyle bottomBorder;
        LineStyle topBorder;
        LineStyle leftBorder;
        LineStyle rightBorder;
        LineStyle diagonalDown;
        LineStyle diagonalUp;
        Fill fill;
        paintCanvas.save();
        try {
            this.xform.applyTo(paintCanvas);
            Fill cellFill = null;
            if (this.style != null) {
                cellFill = this.style.fill;
                leftBorder = this.style.leftBorder;
                rightBorder = this.style.rightBorder;
                topBorder = this.style.topBorder;
                bottomBorder = this.style.bottomBorder;
                diagonalDown = this.style.diagonalDown;
                diagonalUp = this.style.diagonalUp;
                clipToCell = this.style.clipToCell;
            } else {
                // With no cell style there is no clipping and no own fill or borders, though
                // fallbackStyle may still supply them.
                clipToCell = false;
                leftBorder = null;
                rightBorder = null;
                topBorder = null;
                bottomBorder = null;
                diagonalDown = null;
                diagonalUp = null;
            }
            // Each slot is filled from the fallback independently, only where the cell style left
            // it null.
            if (this.fallbackStyle != null) {
                if (cellFill == null) {
                    cellFill = this.fallbackStyle.fill;
                }
                fill = cellFill;
                if (leftBorder == null) {
                    leftBorder = this.fallbackStyle.leftBorder;
                }
                if (rightBorder == null) {
                    rightBorder = this.fallbackStyle.rightBorder;
                }
                if (topBorder == null) {
                    topBorder = this.fallbackStyle.topBorder;
                }
                if (bottomBorder == null) {
                    bottomBorder = this.fallbackStyle.bottomBorder;
                }
                if (diagonalDown == null) {
                    diagonalDown = this.fallbackStyle.diagonalDown;
                }
                if (diagonalUp == null) {
                    diagonalUp = this.fallbackStyle.diagonalUp;
                }
            } else {
                fill = cellFill;
            }
            if (fill != null) {
                fill.draw(paintCanvas, this.cellRect);
            }
            if (leftBorder != null) {
                Path path = new Path();
                path.moveTo(this.cellRect.left, this.cellRect.bottom);
                path.lineTo(this.cellRect.left, this.cellRect.top);
                leftBorder.drawPath(paintCanvas, path);
            }
            if (topBorder != null) {
                Path path = new Path();
                path.moveTo(this.cellRect.left, this.cellRect.top);
                path.lineTo(this.cellRect.right, this.cellRect.top);
                topBorder.drawPath(paintCanvas, path);
            }
            if (rightBorder != null) {
                Path path = new Path();
                path.moveTo(this.cellRect.right, this.cellRect.top);
                path.lineTo(this.cellRect.right, this.cellRect.bottom);
                rightBorder.drawPath(paintCanvas, path);
            }
            if (bottomBorder != null) {
                Path path = new Path();
                path.moveTo(this.cellRect.left, this.cellRect.bottom);
                path.lineTo(this.cellRect.right, this.cellRect.bottom);
                bottomBorder.drawPath(paintCanvas, path);
            }
            if (diagonalDown != null) {
                Path path = new Path();
                path.moveTo(this.cellRect.left, this.cellRect.top);
                path.lineTo(this.cellRect.right, this.cellRect.bottom);
                diagonalDown.drawPath(paintCanvas, path);
            }
            if (diagonalUp != null) {
                Path path = new Path();
                path.moveTo(this.cellRect.left, this.cellRect.bottom);
                path.lineTo(this.cellRect.right, this.cellRect.top);
                diagonalUp.drawPath(paintCanvas, path);
            }
            if (this.text != null) {
                // Clipping uses the whole cell, not textRect, so text may run into the padding but
                // not past the cell edge.
                if (clipToCell) {
                    paintCanvas.clipRect(this.cellRect);
                }
                this.text.drawWithCallback(paintCanvas, this.textRect, this.textParams);
            }
        } catch (Exception e) {
            new StringBuilder().append("TxCellShape draw exception").append(e.toString()).toString();
        }
        paintCanvas.restore();
    }

    /**
     * Frees the text block; TableShape calls this for each anchor cell after every draw.
     */
    public void releaseText() {
        if (this.text != null) {
            this.text.release();
        }
    }

    /**
     * The point arrives in the parent table's space; subtracting the Xform position makes it
     * cell-local to match textRect. On a hit the whole cell rectangle, in table space, is added to
     * the path. A cell without text leaves hit unchanged.
     */
    public void hitTest(Path path, float f, float f2) {
        if (this.text != null) {
            float localX = f - this.xform.x;
            float localY = f2 - this.xform.y;
            if (this.textRect.contains(localX, localY)) {
                path.addRect(this.xform.x, this.xform.y, this.xform.x + this.xform.width, this.xform.y + this.xform.height, Path.Direction.CW);
                path.close();
                this.hit = true;
                this.hitText = this.text.getText();
                return;
            }
            this.hit = false;
        }
    }
}
