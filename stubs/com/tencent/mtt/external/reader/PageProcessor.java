package com.tencent.mtt.external.reader;

import android.graphics.Bitmap;

/**
 * Stand-in for the host browser's chapter-end page renderer (the host is not part of this tree):
 * it draws its page into a bitmap and answers taps on it.
 */
public interface PageProcessor {
    void prepare(int width, int height);

    Bitmap getBitmap();

    boolean hitTest(int x, int y, int mode, int offsetY);
}
