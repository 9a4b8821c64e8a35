/*
 * Defaults taken from a table style part; CellShape.draw uses its fill, four edges and two
 * diagonals only where the cell's own CellStyle2 leaves that entry null. Every entry starts null.
 */
package app.sheet.shape;

import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;

public class FallbackStyle {
    public Fill fill;

    public LineStyle leftBorder;
    public LineStyle rightBorder;
    public LineStyle topBorder;
    public LineStyle bottomBorder;

    public LineStyle diagonalUp;
    public LineStyle diagonalDown;

    public LineStyle innerHorizontal;
    public LineStyle innerVertical;

    public FallbackStyle() {
        this.fill = null;
        this.leftBorder = null;
        this.rightBorder = null;
        this.topBorder = null;
        this.bottomBorder = null;
        this.diagonalUp = null;
        this.diagonalDown = null;
        this.innerHorizontal = null;
        this.innerVertical = null;
    }
}
