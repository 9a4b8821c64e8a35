/*
 * The constructor stores its first argument as rowIndex and its second as columnIndex; spanCount
 * stays -1 and bounds stays null.
 */
package app.docx.layout;

import android.graphics.RectF;

public class PageSlot
{
    // Fields and properties
    public RectF bounds;
    public int rowIndex = -1;
    public int spanCount = -1;
    public int columnIndex = -1;
    
    public PageSlot(int rawTop, int rawBottom)
    {
        rowIndex = rawTop;
        columnIndex = rawBottom;      
    }
}
