package com.tencent.mtt.external.reader;

import android.graphics.Bitmap;

/**
 * Stand-in for the host browser's view of a book's special page (author, cover, source), which
 * the host implements as a View (the host is not part of this tree).
 */
public interface NamespaceConstants {
    void setContent(String author, String tail, String language, String cover, String source,
            int page, boolean ellipsis);

    Bitmap getSnapshot();
}
