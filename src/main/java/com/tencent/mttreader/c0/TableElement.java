/*
 * Draws a table row as a run of LineGroupElement cells placed left to right from x, each offset by
 * the summed widths of the cells before it. For each cell, the style looked up by the cell's index
 * gives an optional fill, drawn when flag 24 is set, and the border color. The border encloses the
 * band from y - height to y, and the cell's content is then drawn starting at the top edge. Cells
 * are supplied with setCells; getCell and getCellCount treat a missing array as empty.
 */
package com.tencent.mttreader.c0;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.mttreader.ReaderItem;
import com.tencent.mttreader.ReaderPageContext;
import com.tencent.mttreader.LoadState;
import com.tencent.mttreader.TextMeasurer;
import com.tencent.mttreader.d0.a.i.TextStyle;

public class TableElement implements ReaderItem
{
	@Override
    public int getType() 
	{
        return 0;
    }

    @Override
    public String getText()
    {
        return null;
    }

    @Override
    public char getChar()
    {
        return 0;
    }

    @Override
    public float getHeight()
    {
        return height;
    }
	
    @Override
    public float measureItem(TextMeasurer textMeasurer)
    {
    	return width;
    }
    
    @Override
    public void setWidth(float width)
    {
    	this.height = width;
    }

    @Override
    public void setHeight(float height)
    {
    	this.width = height;
    }

    @Override
    public void setOwner(LoadState owner)
    {
    }
    
    @Override
    public void drawChapter(TextStyle style, float width, float height)
    {
    }

    @Override
    public void draw(ReaderPageContext pageState, Canvas canvas, float x, float y, boolean highlight)
    {
    	// offsetX is an int, so each step is truncated. For example, cells 100.6 and 50.6 wide
    	// start at offsets 0 and 100, and a third cell would start at (int)(100 + 50.6) = 150.
    	int offsetX = 0;
    	
        for (int i = 0; i < this.cells.length; ++i)
        {
        	LineGroupElement cell = this.cells[i];
        	
            // The cell's index is used as the style key into the page context.
            TextStyle style = pageState.getLine(cell.getIndex());

            if (style.hasFlag(24))
            {
                this.borderPaint.setColor(style.getFillColor());
                canvas.drawRect(x + offsetX, y - this.height, x + offsetX + cell.measureItem(null), y, this.borderPaint);
            }

            this.borderPaint.setColor(style.getColor());
            // The four lines trace top, right, bottom and left edges, so every cell is outlined on
            // its own.
            canvas.drawLine(x + offsetX, y - this.height, x + offsetX + cell.measureItem(null), y - this.height, this.borderPaint);
            canvas.drawLine(x + offsetX + cell.measureItem(null), y - this.height, x + offsetX + cell.measureItem(null), y, this.borderPaint);
            canvas.drawLine(x + offsetX + cell.measureItem(null), y, x + offsetX, y, this.borderPaint);
            canvas.drawLine(x + offsetX, y, x + offsetX, y - this.height, this.borderPaint);
            
            // The highlight is painted before the cell's content, so the text is drawn on top of
            // it.
            if (highlight == true)
            {
            	Paint paint = pageState.getTextPaint();
            	canvas.drawRect(x + offsetX, y - height, x + offsetX + cell.measureItem(null), y, paint);
            }

            // Content starts at the row's top edge; LineGroupElement moves down from there line by
            // line.
            cell.draw(pageState, canvas, x + offsetX, y - this.height, highlight);
            offsetX = (int) (offsetX + cell.measureItem(null));
        }
    }

    @Override
    public void setIndex(int index)
    {
        this.styleIndex = index;
    }

    @Override
    public int getIndex()
    {
        return this.styleIndex;
    }
	
    private int styleIndex;
    private float width;
    private float height;
    private LineGroupElement[] cells;
    private Paint borderPaint;
    
	public TableElement()
	{
		this.borderPaint = new Paint();
	}

	public void setCells(LineGroupElement[] cells)
	{
		this.cells = cells;
	}

	public LineGroupElement getCell(int index)
	{
		// An out-of-range index, or any index when no cells are set, returns null.
		if (index < 0 || index >= getCellCount())
			return null;
		return this.cells[index];
	}
	
	public void resetCells()
	{
		// Requires setCells to have been called with an array; each cell releases its paragraphs.
		for (LineGroupElement cell : this.cells)
			cell.resetLines();
	}
	
	public int getCellCount()
	{
		return this.cells != null ? this.cells.length : 0;
	}
}
