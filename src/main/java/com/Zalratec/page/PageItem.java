/*
 * Mutable record for one page: its on-screen bounds, its PageMapper index, rotation and size, and
 * the offset or horizontal scale that CropSelection writes.
 */
package com.Zalratec.page;

import android.graphics.RectF;

public class PageItem {

    public String name;
    public RectF bounds;
    public int index = -1;
    public long timestamp;

    public float scaleFactor;
    public int rotation;
    public boolean showTopRightHandle;


    public float offsetX=0;
    public float offsetY=0;
    public float scaleX=1;

    public String label;

    public int pageWidth;
    public int pageHeight;
}
