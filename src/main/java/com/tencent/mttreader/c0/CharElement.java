/*
 * Represents one character of text as a reader item: the constructor stores it with a style index,
 * measureItem asks the supplied TextMeasurer for its width, and draw paints it with the page's
 * paint for that style. When it is drawn as selected with a style index other than 0 or 1, the
 * paint's alpha is lowered for the one draw call if its color differs from the page's default text
 * paint. The alpha is then put back, so later draws that share that paint are unaffected.
 */
package com.tencent.mttreader.c0;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.mttreader.ReaderItem;
import com.tencent.mttreader.ReaderPageContext;
import com.tencent.mttreader.LoadState;
import com.tencent.mttreader.TextMeasurer;
import com.tencent.mttreader.d0.a.i.TextStyle;

public class CharElement implements ReaderItem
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
        return chars[0];
    }

    @Override
    public float getHeight()
    {
        return 0;
    }
	
    @Override
    public float measureItem(TextMeasurer textMeasurer)
    {
    	return textMeasurer.measureChar(chars[0]);
    }
    
    @Override
    public void setWidth(float width)
    {
    }

    @Override
    public void setHeight(float height)
    {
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
		Paint paint = pageState.getPaint(styleIndex);
		
		if (selected == true)
		{
			// Styles 0 and 1 skip the dimming and fall through to the plain draw below.
			if (styleIndex != 0 && styleIndex != 1)
			{
				// dim selected text unless it already uses the default color
				Paint defaultPaint = pageState.getTextPaint();
				int paintAlpha = paint.getAlpha();	// save the alpha
				if (paint.getColor() != defaultPaint.getColor())
					paint.setAlpha(0x66);
				canvas.drawText(chars, 0, 1, x, y, paint);
				paint.setAlpha(paintAlpha);	// restore the alpha
				return;
			}
		}
		canvas.drawText(chars, 0, 1, x, y, paint);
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
	
    /**
     * Holds exactly one char so canvas.drawText(char[], start, count, ...) can draw it with count
     * 1.
     */
    private char[] chars = new char[1];
    private int styleIndex;
    
	public CharElement(char c, int style)
	{
		// Character.isSpaceChar is true for any Unicode space separator, such as a no-break space,
		// so storing a plain space makes all of them measure and draw like one.
		if (Character.isSpaceChar(c))
			this.chars[0] = ' ';
		else
			this.chars[0] = c;
		
		styleIndex = style;
	}
}
