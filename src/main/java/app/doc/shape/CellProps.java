package app.doc.shape;

import app.drawing.shape.LineStyle;

/**
 * Cell formatting; null borders and shading mean unset, and text starts top aligned and fitted.
 */
public class CellProps
{
    public FontInfo fontInfo = null;

    public LineStyle topBorder = null;
    public LineStyle bottomBorder = null;
    public LineStyle leftBorder = null;
    public LineStyle rightBorder = null;
    public LineStyle insideHBorder = null;
    public LineStyle insideVBorder = null;

    public FrameBorders borders = null;

    public int alignment = 0;

    public boolean wrapped = false;

    public boolean fitText = true;

    public float indent = 0;

    public String shading = null;

    public String verticalAlign = "top";

    /** The cell's width in pixels; 0 where the document gives none (the cell takes a share of what is left). */
    public float width = 0;

}
