/*
 * Groups paragraphs into one block item, which TableElement uses as a cell. draw walks every
 * paragraph's TextLines and draws each character item at an x taken from the line's widths list.
 * Drawing starts at the given y and moves it down by each line's bottom before that line's
 * characters are drawn, then by the line's ascent and top offset afterwards. Paragraphs are
 * supplied through setLines; getLine and getLineCount treat a missing array as empty, and
 * resetLines releases each paragraph.
 */
package com.tencent.mttreader.c0;

import android.graphics.Canvas;

import com.tencent.mttreader.ReaderItem;
import com.tencent.mttreader.ReaderPageContext;
import com.tencent.mttreader.LoadState;
import com.tencent.mttreader.ReaderParagraph;
import com.tencent.mttreader.TextLine;
import com.tencent.mttreader.TextMeasurer;
import com.tencent.mttreader.d0.a.i.TextStyle;

public class LineGroupElement implements ReaderItem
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
    public void setOwner(LoadState state)
    {
    }
    
    @Override
    public void drawChapter(TextStyle style, float width, float height)
    {
    }

    @Override
    public void draw(ReaderPageContext pageState, Canvas canvas, float x, float y, boolean selected)
    {
        float originY = y;

        pageState.getLine(styleIndex);
        
        for (int i = 0; i < lines.length; ++i)
        {
            ReaderParagraph paragraph = lines[i];

            TextLine[] textLines = paragraph.getLines();

            for (TextLine line : textLines) 
            {
                // Moving down by line.bottom first makes the resulting y the baseline passed to
                // this line's characters.
                originY += line.bottom;

                for (int j = line.startIndex; j < line.endIndex; ++j) 
                {
                	// A failure drawing one character is printed and skipped, so the rest of the
                	// block still draws.
                	try
                	{
                        // Each character's x is the given x plus the line's widths entry, indexed
                        // relative to the line's start index.
                        paragraph.getChars()[j].draw(pageState, canvas, x + line.widths.get(j-line.startIndex),  originY, selected);
                    }
                	catch(Throwable e)
                	{
                		e.printStackTrace();
                	}
                }
                originY += line.ascent + line.topOffset;
            }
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
    private ReaderParagraph[] lines;

	public LineGroupElement()
	{
	}

	public void setLines(ReaderParagraph[] lines)
	{
		this.lines = lines;
	}

	public ReaderParagraph getLine(int index)
	{
		// An out-of-range index, or any index when no lines are set, returns null instead of
		// throwing.
		if (index < 0 || index >= getLineCount())
			return null;
		return lines[index];
	}
	public void resetLines()
	{
		// Requires setLines to have been called with an array; unlike getLineCount it does not
		// treat null as empty.
		for (ReaderParagraph line : lines)
			line.release();
	}
	public int getLineCount()
	{
		return lines != null ? lines.length : 0;
	}
}
