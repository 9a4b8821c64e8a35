/*
 * Holds an inline image for the reader: either a bitmap supplied directly, or one decoded lazily
 * from a StreamSource when setOwner is called with a LoadState whose loadBitmaps flag is set.
 * drawChapter fits the stored width and height into the space a TextStyle leaves after padding and
 * margins, keeping the image's aspect ratio. measureItem and getHeight then report the fitted size
 * to layout. draw paints the bitmap with its bottom edge on the baseline y, or paints a gray box
 * of the same size while no bitmap is loaded. A static helper writes a bitmap to a PNG file.
 */
package com.tencent.mttreader.c0;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.tencent.mttreader.ReaderItem;
import com.tencent.mttreader.ReaderPageContext;
import com.tencent.mttreader.LoadState;
import com.tencent.mttreader.TextMeasurer;
import com.tencent.mttreader.d0.a.StreamSource;
import com.tencent.mttreader.d0.a.i.TextStyle;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageElement implements ReaderItem
{
    @Override
    public int getType() 
    {
        return 1;
    }

    @Override
    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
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
    	// Width comes from a constructor, setSize, setBitmap or drawChapter; the measurer is not
    	// consulted.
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

    /**
     * Unlike setWidth and setHeight, which ignore their arguments, this changes the size used by
     * measureItem, getHeight, draw and the aspect ratio in drawChapter.
     */
    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    @Override
    public void setOwner(LoadState state)
    {
        // Decodes at most once: a loaded bitmap is kept, and nothing happens when the state does
        // not ask for bitmaps or there is no stream source.
        if (bitmap == null && state.loadBitmaps)
        {
            if (streamSource != null)
            {
                // The cast requires the source to return a ByteArrayInputStream; reset rewinds it
                // to its mark, which is its starting offset unless mark was called, so a stream
                // that was read earlier still decodes from the start.
                ByteArrayInputStream inputStream = (ByteArrayInputStream) streamSource
                        .getStream();
                inputStream.reset();
                // decodeStream returns null when the data cannot be decoded; bitmap then stays
                // null and draw keeps showing the gray placeholder.
                bitmap = BitmapFactory.decodeStream(inputStream, null, loadOptions);
            }
        }
    }
    
    @Override
    public void drawChapter(TextStyle style, float width, float height)
    {
        int padLeft = style.getValue(2, 0);
        int padRight = style.getValue(3, 0);
        int padTop = style.getValue(5, 0);
        int padBottom = style.getValue(6, 0);
        int marginLeft = style.getValue(0, 0);
        int marginRight = style.getValue(1, 0);
        int marginTop = style.getValue(7, 0);
        int marginBottom = style.getValue(8, 0);
        
        // The client box is the given area minus padding and margins on both sides, capped by the
        // style's maximum width and height.
        float clientWidth = Math.min(width - padLeft - padRight - marginLeft - marginRight, style.getMaxWidth());
        float clientHeight = Math.min(height - padTop - padBottom - marginTop - marginBottom, style.getMaxHeight());
        
        autoFit = false;
        
        // Without auto-fit the image is fitted into the client box; with auto-fit the full width
        // and height passed in are used as the box instead.
        if (!style.isAutoFit())
        {
            width = clientWidth;
            height = clientHeight;
        }
        else
        {
            autoFit = true;
        }
            
        // The side that would overflow is shrunk to keep the ratio. For example, a 400x200 image
        // (ratio 2.0) in a 300x300 box (ratio 1.0) keeps width 300 and gets height (int)(300 /
        // 2.0) = 150. A 100x400 image (0.25) in the same box gets width (int)(0.25 * 300) = 75.
        // Equal ratios keep the box unchanged.
        float whImage = this.width / this.height;
        float whWindow = width / height;
        
        if (whImage < whWindow)
        {
            width = (int) (whImage * height);
        }
        else if (whImage > whWindow)
        {
            height = (int) (width / whImage);
        }
        
        // The fitted size replaces the earlier size, so a later call computes the ratio from these
        // possibly truncated values.
        this.width = width;
        this.height = height;
    }
    
    @Override
    public void draw(ReaderPageContext readerState, Canvas canvas, float x, float y, boolean selected)
    {
    	Paint paint = readerState.getLine(styleIndex).getPaint();
    	
        switch (align)
        {
            // Alignment 0 puts the image's bottom edge on y.
            case 0:
            	if (bitmap != null)
    			{
        			matrix.setScale(width / (float) bitmap.getWidth(), width / (float) bitmap.getWidth());
                	// Applied after the scale, so the scaled image's top-left corner lands at (x,
                	// y - height).
                	matrix.postTranslate(x, y - height);
        			canvas.drawBitmap(bitmap, matrix, paint);

                	if (selected == true)
                	{
                		// Selection is shown by painting the page's text paint as a rectangle over
                		// the image.
                		Paint painter = readerState.getTextPaint();	
                		canvas.drawRect(x, y - height, x + width, y, painter);
                	}
    			}
            	else
            	{
                    // placeholder box while no bitmap is loaded
                    int clrBak = paint.getColor();
                    Paint.Style styleBak = paint.getStyle();

                    paint.setColor(Color.GRAY);
                    paint.setStyle(Paint.Style.FILL);
                    // The placeholder is shifted down by the paint's descent, so its bottom sits
                    // at y + descent rather than at y.
                    canvas.drawRect(x, y - height + paint.descent(), x + width, y + paint.descent(),
                            paint);
                    paint.setColor(clrBak);
                    paint.setStyle(styleBak);
            	}
                break;
                
            case 1:	// center
            	if (bitmap != null)
            	{
            		// Since ascent is negative, y + (ascent + descent) / 2 is the middle of the
            		// text line, and the bitmap's vertical center is placed there. With no bitmap
            		// nothing is drawn.
            		canvas.drawBitmap(bitmap, x, y + (paint.descent() + paint.ascent() - bitmap.getHeight()) / 2, paint);
            	}
                break;
            default:
            	break;
        }
    }
    

    /**
     * Layout size: the intrinsic or constructor-supplied size until drawChapter replaces it with
     * the fitted size.
     */
    private float width;
    private float height;

    BitmapFactory.Options decodeOptions;
    BitmapFactory.Options loadOptions;

    private String text;
    private boolean autoFit;
    private StreamSource streamSource;
    private String sourcePath;
    private Bitmap bitmap;
    /**
     * Only 0 and 1 produce output in draw; every assignment in this class sets 0.
     */
    private int align;
    private int styleIndex;
    private Matrix matrix;
    
    /**
     * A null bitmap gives a 0x0 element.
     */
    public ImageElement(Bitmap bitmap)
    {
        this.bitmap = bitmap;
        this.sourcePath = null;
        this.width = bitmap == null? 0 : bitmap.getWidth();
        this.height = bitmap == null ? 0 : bitmap.getHeight();
        this.align = 0;
        decodeOptions = new BitmapFactory.Options();
        loadOptions = new BitmapFactory.Options();
        this.matrix = new Matrix();
    }

    public ImageElement(Bitmap bitmap, int width, int height)
    {
        this.bitmap = bitmap;
        this.sourcePath = null;
        this.width = width;
        this.height = height;
        this.align = 0;
        decodeOptions = new BitmapFactory.Options();
        loadOptions = new BitmapFactory.Options();
        this.matrix = new Matrix();
    }
    
    /**
     * Needs a non-null bitmap; the size resets to the bitmap's pixel size and any fitted size is
     * discarded.
     */
    public void setBitmap(Bitmap bitmap)
    {
    	this.bitmap = bitmap;
        this.width = this.bitmap.getWidth();
        this.height = this.bitmap.getHeight();
        this.align = 0;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public void setSourcePath(String sourcePath)
    {
        this.sourcePath = sourcePath;
    }

    public String getSourcePath()
    {
        return sourcePath;
    }
    
    public ImageElement(String filePath, int width, int height) 
    {
        this.bitmap = null;
        this.sourcePath = filePath;
        this.width = width;
        this.height = height;
        this.align = 0;
        decodeOptions = new BitmapFactory.Options();
        loadOptions = new BitmapFactory.Options();
        this.matrix = new Matrix();
	}

    /**
     * No bitmap yet; setOwner decodes it later from this stream.
     */
    public ImageElement(StreamSource text, int width, int height) 
    {
        this.bitmap = null;
        streamSource = text;
        sourcePath = null;
        this.width = width;
        this.height = height;
        this.align = 0;
        decodeOptions = new BitmapFactory.Options();
        loadOptions = new BitmapFactory.Options();
        this.matrix = new Matrix();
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

    // 函数功能: Bitmap 保存成文件
    public static void saveToFile(Bitmap bm, String fileName)
    {
        // PNG is lossless, so the quality argument 100 has no effect. Errors are printed and
        // swallowed, and the stream is closed in finally whether or not writing succeeded.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
