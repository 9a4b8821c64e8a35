package com.Zalratec;

import android.graphics.RectF;

/**
 * One word of a page's text with its box in page units (y grows downwards), as TextSelector reads
 * it line by line.
 */
public class TextWord extends RectF {
    /**
     * The text includes a trailing space when one followed the word on the page.
     */
    public String text;
}
