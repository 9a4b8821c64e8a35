package app.reader;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * The view that shows the document's pages one below the other, centred across, with the theme's
 * page spacing between them. Page sizes are in layout units; at zoom 1 the widest page fills the
 * view's width. Page tops and lefts are in view pixels of the whole (unscrolled) content.
 */
public class PageView extends View {
    private final ReaderView reader;
    private final ArrayList<float[]> pages = new ArrayList<>();
    private float scale = 1f;

    public PageView(Context context, ReaderView reader) {
        super(context);
        this.reader = reader;
    }

    /** Appends a laid-out page of the given size (layout units). */
    public void addPage(float width, float height) {
        pages.add(new float[] {width, height});
        invalidate();
    }

    /** The document's pages changed: lay out and draw again. */
    public void refreshPages() {
        requestLayout();
        postInvalidate();
    }

    /** A newly opened document starts at its top. */
    public void onDocumentReady() {
        scrollTo(0, 0);
        postInvalidate();
    }

    /** A page was laid out, the whole document was, or the selection or an edit changed: draw again. */
    public void onPageReady(int pageIndex) {
        postInvalidate();
    }

    public void onLayoutFinished() {
        postInvalidate();
    }

    public void updateSelection() {
        postInvalidate();
    }

    public void refreshEdits() {
        postInvalidate();
    }

    public void cancelEdits() {
        postInvalidate();
    }

    /** Zoom in percent (100: the widest page fills the width). */
    public void setZoom(int percent) {
        setScale(percent / 100f);
    }

    public boolean isZoomed() {
        return scale != 1f;
    }

    /** The document is closed: its pages go. */
    public void release() {
        pages.clear();
        postInvalidate();
    }

    /** Zoom relative to fitting the widest page to the view's width. */
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    public int getViewWidth() {
        return getWidth();
    }

    public float getMaxLogicPageWidth() {
        float max = 0;
        for (float[] page : pages) {
            max = Math.max(max, page[0]);
        }
        return max;
    }

    /** View pixels per layout unit. */
    private float pixelScale() {
        return scale * getViewWidth() / getMaxLogicPageWidth();
    }

    public float getPageTop(int pageIndex) {
        float top = 0;
        float s = pixelScale();
        int spacing = reader.getTheme().getPageSpacing();
        for (int i = 0; i < pageIndex && i < pages.size(); i++) {
            top += pages.get(i)[1] * s + spacing;
        }
        return top;
    }

    public float getPageLeft(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= pages.size()) {
            return 0;
        }
        return (getMaxLogicPageWidth() - pages.get(pageIndex)[0]) * pixelScale() / 2;
    }

    /** A y in the view to a y in the content, by the scroll position. */
    public float toDocY(float y) {
        return y + getScrollY();
    }

    /** The page at a content y: the last one that starts at or above it (0 above the first). */
    public int pageIndexAt(float docY) {
        int index = 0;
        for (int i = 1; i < pages.size(); i++) {
            if (getPageTop(i) <= docY) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }
}
