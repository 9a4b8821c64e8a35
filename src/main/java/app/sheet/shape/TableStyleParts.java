/*
 * Collects a table style's pieces: an overall fill that TableShape.draw paints beneath all cells,
 * and TableBorder entries for the default, banded, first and last rows and columns and the
 * corners. TableShape.borderFor picks one entry per cell and copies its fallback style and text
 * parameters onto that cell. All start null, meaning no part applies.
 */
package app.sheet.shape;

import app.drawing.shape.Fill;

public class TableStyleParts {
    public Fill fill;

    public TableBorder defaultBorder;
    public TableBorder oddRowBorder;
    public TableBorder evenRowBorder;

    public TableBorder oddColumnBorder;
    public TableBorder evenColumnBorder;

    public TableBorder lastColumnBorder;
    public TableBorder lastRowBorder;

    public TableBorder firstColumnBorder;
    public TableBorder firstRowBorder;

    public TableBorder topLeftCorner;
    public TableBorder topRightCorner;
    public TableBorder bottomLeftCorner;
    public TableBorder bottomRightCorner;

    public TableStyleParts() {
        this.fill = null;
        this.defaultBorder = null;
        this.oddRowBorder = null;
        this.evenRowBorder = null;
        this.oddColumnBorder = null;
        this.evenColumnBorder = null;
        this.lastColumnBorder = null;
        this.lastRowBorder = null;
        this.firstColumnBorder = null;
        this.firstRowBorder = null;
        this.topLeftCorner = null;
        this.topRightCorner = null;
        this.bottomLeftCorner = null;
        this.bottomRightCorner = null;
    }
}
