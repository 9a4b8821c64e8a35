package com.tencent.pdfium;

/**
 * Selection points in page units: the anchor (c, d) and the end (e, f).
 */
public class c_2 {
    /**
     * All four fields start at 0, and nothing here keeps anchor and end in any order.
     */
    public float c;
    public float d;
    public float e;
    public float f;
}
