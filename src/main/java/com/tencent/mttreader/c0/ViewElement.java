/*
 * Shows a host view inside the reader as a bitmap snapshot. The constructor and setHost cast the
 * host to an Android View and take its current width and height as the item's size. With alignment
 * 0, draw asks the host for a fresh snapshot on every call and paints it so its bottom sits at y
 * plus the paint's descent.
 */
package com.tencent.mttreader.c0;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.tencent.mttreader.ReaderItem;
import com.tencent.mttreader.ReaderPageContext;
import com.tencent.mttreader.LoadState;
import com.tencent.mttreader.TextMeasurer;
import com.tencent.mttreader.d0.a.i.TextStyle;
import com.tencent.mtt.external.reader.NamespaceConstants;

public class ViewElement implements ReaderItem 
{
    @Override
    public int getType() 
    {
        return 3;
    }

    @Override
    public String getText()
    {
        return null;
    }

    @Override
    public char getChar()
    {
        return ' ';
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
    public void draw(ReaderPageContext readerState, Canvas canvas, float x, float y, boolean selected)
    {
    	Paint paint = readerState.getPaint(styleIndex);

        // align is set to 0 by the constructor and setHost, and nothing else in this class changes
        // it.
        switch (align)
        {
            case 0:
            	if (host != null)
            		bitmap = host.getSnapshot();
            	
                // Placed by the snapshot's own height rather than the stored height, so a snapshot
                // of a different size still rests on the same line.
                canvas.drawBitmap(bitmap, x, y - bitmap.getHeight() + paint.descent(), paint);
                break;
                
            case 1:	// center
            	// Centered alignment reuses the last snapshot without refreshing it and centers it
            	// on y + (ascent + descent) / 2.
            	canvas.drawBitmap(bitmap, x, y + (paint.descent() + paint.ascent() - bitmap.getHeight()) / 2, paint);
                break;
            default:
            	break;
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
    
    private int height;
    private int width;
    private int align;
    private int styleIndex;
    
    private Bitmap bitmap;
    private NamespaceConstants host;
    
    public ViewElement(NamespaceConstants host)
    {
        this.host = host;
        this.bitmap = null;
        // The cast throws ClassCastException if the host is not a View; getWidth and getHeight
        // return 0 until the view has been laid out.
        View view = (View) host;
        this.width = view.getWidth();
        this.height = view.getHeight();
        this.align = 0;
        this.styleIndex = 0;
    }

    public void setHost(NamespaceConstants host)
    {
        this.host = host;
        View view = (View) host;
        this.width = view.getWidth();
        this.height = view.getHeight();
        this.align = 0;
    }
}
