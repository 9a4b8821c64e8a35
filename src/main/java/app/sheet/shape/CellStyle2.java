/*
 * Holds a cell's own formatting: fill, four edge borders, two diagonals, padding around the text
 * and flags. Null entries let CellShape fall back to FallbackStyle; clipping to the cell starts on
 * and all padding starts at zero.
 */
package app.sheet.shape;

import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;

public class CellStyle2 {
    public Fill fill;

    public LineStyle leftBorder;
    public LineStyle rightBorder;
    public LineStyle topBorder;
    public LineStyle bottomBorder;
    public LineStyle diagonalDown;
    public LineStyle diagonalUp;

    /**
     * Amounts CellShape subtracts from each side of the cell rectangle to get the text area and
     * the width passed to text measurement.
     */
    public float paddingLeft;
    public float paddingRight;
    public float paddingTop;
    public float paddingBottom;

    public int verticalAlign;
    public boolean hidden;
    public boolean clipToCell;

    public CellStyle2() {
        this.fill = null;
        this.leftBorder = null;
        this.rightBorder = null;
        this.topBorder = null;
        this.bottomBorder = null;
        this.diagonalDown = null;
        this.diagonalUp = null;
        this.paddingLeft = 0.0f;
        this.paddingRight = 0.0f;
        this.paddingTop = 0.0f;
        this.paddingBottom = 0.0f;
        this.verticalAlign = 0;
        this.hidden = false;
        this.clipToCell = true;
    }
}
