/*
 * A horizontal rule item of fixed height 5. When its type is 4, draw fills a rectangle of the
 * constructor width and 5 pixels high whose bottom edge sits on y, using the paint of its style
 * index. Any other type draws nothing but still reports its width and height to layout. The type
 * passed in is also what getType returns.
 */
package com.tencent.mttreader.c0;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.mttreader.ReaderItem;
import com.tencent.mttreader.ReaderPageContext;
import com.tencent.mttreader.LoadState;
import com.tencent.mttreader.TextMeasurer;
import com.tencent.mttreader.d0.a.i.TextStyle;

public class RuleElement implements ReaderItem
{
	@Override
    public int getType() 
	{
        return type;
    }

    @Override
    public String getText()
    {
        return null;
    }

    @Override
    public char getChar()
    {
        return '-';
    }

    @Override
    public float getHeight()
    {
        // Matches the 5-pixel-high rectangle that draw paints above y.
        return 5;
    }

    @Override
    public float measureItem(TextMeasurer textMeasurer)
    {
    	// The width given to the constructor; the measurer is not consulted.
    	return width;
    }

    @Override
    public void setWidth(float width)
    {
    }

    @Override
    public void setHeight(float height)
    {
    }

    public void setBitmap(Bitmap bitmap)
    {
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
	public void draw(ReaderPageContext pageState, Canvas canvas, float x, float y, boolean selected) 
	{
        if (type == 4)
        {
            canvas.drawRect(x ,y - 5, x + width, y, pageState.getPaint(styleIndex));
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
	
    private byte type;
    private int width;
    private int extent;
    private int styleIndex;
    
	public RuleElement(byte type, int width, int extent)
	{
		this.type = type;
		this.width = width;
		this.extent = extent;
	}
}
