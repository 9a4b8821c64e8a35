/*
 * Holds an image object's bounding box and layer, plus an index that is set separately through
 * setIndex after construction.
 */
package com.tencent.pdfium;

public class ImageObject {
    public int index;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int zIndex;

    public ImageObject(int mLeft, int mTop, int mRight, int mBottom, int layer) {
        left=mLeft;
        top=mTop;
        right=mRight;
        bottom=mBottom;
        zIndex=layer;
    }

    public void setIndex(int i) {
        index=i;
    }
}
