package app.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;

import app.docx.layout.DocContext;
import app.editor.column.DocxEditManager;
import app.reader.access.TalkBackAnnouncer;

/**
 * The view that shows the document's pages one below the other, centred across, with the theme's
 * page spacing between them. Page sizes are in layout units; at zoom 1 the widest page fills the
 * view's width. Page tops and lefts are in view pixels of the whole (unscrolled) content. The
 * document draws the pages in sight (each kept as a bitmap at its shown size); the page at the
 * view's top is the one shown, whose change the document hears and the announcer tells. A finger
 * drags the pages along and flings them (while the reader's scrolling is on and it is not locked).
 */
public class PageView extends View {
    private final ReaderView reader;
    /**
     * One {width, height} per page in layout units, in page order.
     */
    private final ArrayList<float[]> pages = new ArrayList<>();
    private float scale = 1f;
    private DocContext document;
    private TalkBackAnnouncer announcer;
    /**
     * Bitmaps of the pages in sight only, keyed by page index; a page leaving sight loses its
     * bitmap.
     */
    private final SparseArray<Bitmap> drawn = new SparseArray<>();
    /**
     * -1 until a page is shown.
     */
    private int shown = -1;
    private DocxEditManager editor;
    private final OverScroller scroller;
    private final GestureDetector gestures;

    public PageView(Context context, ReaderView reader) {
        super(context);
        this.reader = reader;
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent e, float dx, float dy) {
                // The host hears the begin once per drag; onTouchEvent clears scrolling on up or
                // cancel.
                if (!reader.isScrolling()) {
                    reader.setScrolling(true);
                    reader.getCallback().notifyScrollBegin(0);
                }
                // dx and dy are the distance since the last event, positive as the finger moves
                // left or up, so they add to the scroll; the result stays between 0 and the
                // maximum.
                scrollTo(clamp(getScrollX() + dx, getMaxScrollX()), clamp(getScrollY() + dy, getMaxScrollY()));
                // The host gets dy as the finger moved, before the clamping.
                reader.getCallback().notifyScroll(dy);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                reader.getCallback().notifySingleTap((int) e.getX(), (int) e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent down, MotionEvent e, float vx, float vy) {
                // Velocity is negated as the content moves against the finger; computeScroll steps
                // the fling.
                scroller.fling(getScrollX(), getScrollY(), Math.round(-vx), Math.round(-vy), 0, getMaxScrollX(), 0, getMaxScrollY());
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    /** The document whose pages the view draws. */
    public void setDocument(DocContext document) {
        this.document = document;
    }

    /** The editor whose selection, search matches and notes are drawn over the pages, and which takes the touches while selecting. */
    public void setEditor(DocxEditManager editor) {
        this.editor = editor;
    }

    /**
     * While the editor selects, a touch goes to it: down starts the selection, a move or up moves
     * its end. Else a drag scrolls the pages and a fling runs on; the host hears the scroll begin,
     * each step and its end (with the fling's speed, 0 without one), and a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editor == null || !editor.isSelecting()) {
            if (!reader.isScrollEnabled() || !reader.isTouchable()) return super.onTouchEvent(event);
            // Fed first, so a fling begun by this up is already running when its speed is read
            // below.
            gestures.onTouchEvent(event);
            int action = event.getActionMasked();
            // A touch with no drag, such as a tap, reports no end.
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && reader.isScrolling()) {
                reader.setScrolling(false);
                reader.getCallback().notifyScrollEnd(scroller.isFinished() ? 0 : scroller.getCurrVelocity());
            }
            return true;
        }
        // While selecting nothing scrolls; cancel and other actions are taken and ignored.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false here makes the view get no more events of this touch.
                return editor.onTouchDown(this, event);
            case MotionEvent.ACTION_MOVE:
                editor.onTouchDrag(this, event);
                return true;
            case MotionEvent.ACTION_UP:
                editor.onTouchUp(this, event);
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** Who tells TalkBack of the page shown. */
    public void setAnnouncer(TalkBackAnnouncer announcer) {
        this.announcer = announcer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s = pixelScale();
        // With no pages pixelScale divides by zero (NaN or infinite), and a zero-width view gives
        // 0; then nothing is drawn.
        if (document == null || Float.isNaN(s) || Float.isInfinite(s) || s <= 0) return;
        for (int i = 0; i < pages.size() && i < document.getPageCount(); i++) {
            float top = getPageTop(i);
            int width = Math.round(pages.get(i)[0] * s);
            int height = Math.round(pages.get(i)[1] * s);
            // top is in content pixels, so it is compared with the scrolled window.
            if (top > getScrollY() + getHeight() || top + height < getScrollY() || width <= 0 || height <= 0) {
                drawn.remove(i);
                continue;
            }
            Bitmap page = drawn.get(i);
            // A page is drawn again when the zoom or the view's width changed its size; renderPage
            // runs on the UI thread.
            if (page == null || page.getWidth() != width || page.getHeight() != height) {
                page = document.renderPage(i, width, height, Color.WHITE);
                drawn.put(i, page);
            }
            // The canvas is already shifted by the scroll, so content coordinates land in place.
            canvas.drawBitmap(page, getPageLeft(i), top, null);
        }
        if (editor != null) {
            // the editor draws where the view shows the page (unscrolled)
            canvas.save();
            canvas.translate(getScrollX(), getScrollY());
            editor.drawLayer(canvas, document.getLayer(0), 0);
            canvas.restore();
        }
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        reader.addScrollX(left - oldLeft);
        reader.addScrollY(top - oldTop);
        showPage();
    }

    /** A fling (or a smooth scroll) moves the pages on, a step each frame. */
    @Override
    public void computeScroll() {
        // True while a fling or startScroll runs; each scrollTo goes through onScrollChanged, so
        // the shown page follows.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /**
     * Brings rect (in view pixels, as drawn now) into sight: where it is out of the view, the
     * pages scroll until it stands a third down the view (and across), or lower where its page's
     * top would come below the view's top, so that its page is the one shown; smoothly where the
     * reader says so (ReaderView.setSmoothScroll).
     */
    public void scrollIntoView(RectF rect) {
        int x = getScrollX(), y = getScrollY();
        float top = toDocY(rect.top);
        // rect is in view pixels, so the current scroll is added; its left ends a third across.
        if (rect.left < 0 || rect.right > getWidth()) x = clamp(x + rect.left - getWidth() / 3f, getMaxScrollX());
        // With a view 900 high and rect at content y 5000, the top goes to 4700, or to 4800 where
        // its page starts there; the ceiling keeps a fractional page top from making pageIndexAt
        // pick the page above.
        if (rect.top < 0 || rect.bottom > getHeight()) y = clamp(Math.max((float) Math.ceil(getPageTop(pageIndexAt(top))), top - getHeight() / 3f), getMaxScrollY());
        // A running fling would otherwise keep moving the pages away.
        scroller.forceFinished(true);
        if (reader.isSmoothScroll()) {
            scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
            postInvalidateOnAnimation();
        } else {
            scrollTo(x, y);
        }
    }

    private static int clamp(float value, int max) {
        // NaN ends as 0, since Math.round(NaN) is 0.
        return Math.round(Math.max(0, Math.min(max, value)));
    }

    /** How far the pages scroll down: their whole height (with the gaps) less the view's. */
    private int getMaxScrollY() {
        // The sum runs past the last page, its trailing gap included: two pages 1000 px high with
        // 20 px gaps give 2040, so 1140 in a view 900 high.
        return Math.max(0, Math.round(getPageTop(pages.size())) - getHeight());
    }

    /** How far a zoomed page scrolls across. */
    private int getMaxScrollX() {
        float s = pixelScale();
        // With no pages the scale is not finite and nothing scrolls across; at zoom 1 the widest
        // page fits, giving 0.
        return Float.isNaN(s) || Float.isInfinite(s) ? 0 : Math.max(0, Math.round(getMaxLogicPageWidth() * s) - getWidth());
    }

    /** The page at the view's top is shown: when it is another than before, the document and TalkBack hear of it. */
    private void showPage() {
        int index = pageIndexAt(toDocY(0));
        // With no pages nothing is heard and shown stays as it was.
        if (pages.isEmpty() || index == shown) return;
        shown = index;
        if (document != null) document.showPage(index);
        if (announcer != null) announcer.announcePage(index);
    }

    /** Appends a laid-out page of the given size (layout units). */
    public void addPage(float width, float height) {
        pages.add(new float[] {width, height});
        // The first page added is shown at once; later ones wait for a scroll.
        if (shown < 0) showPage();
        invalidate();
    }

    /** The document's pages changed (laid out again): take their sizes, lay out and draw again. */
    public void refreshPages() {
        // Only sizes already held are replaced; with none, pages come through addPage. drawn is
        // cleared either way so every page is drawn at its new size.
        if (document != null && !pages.isEmpty()) {
            pages.clear();
            for (int i = 0; i < document.getPageCount(); i++) pages.add(new float[] {document.getPageWidth(i), document.getPageHeight(i)});
        }
        drawn.clear();
        requestLayout();
        postInvalidate();
    }

    /** A newly opened document starts at its top. */
    public void onDocumentReady() {
        // scrollTo calls onScrollChanged only on a change, so a view already at the top announces
        // no page here.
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
        drawn.clear();
        // Back to -1 so the next document's first addPage shows page 0.
        shown = -1;
        postInvalidate();
    }

    /** Zoom relative to fitting the widest page to the view's width. */
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        // Bitmaps of the old size are replaced in onDraw, as their sizes no longer match.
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
        // A view 1080 wide, widest page 612, scale 1: about 1.765 pixels a unit.
        return scale * getViewWidth() / getMaxLogicPageWidth();
    }

    public float getPageTop(int pageIndex) {
        float top = 0;
        float s = pixelScale();
        // The gap is in view pixels and does not grow with the zoom.
        int spacing = reader.getTheme().getPageSpacing();
        // An index past the last page gives the bottom of the last gap.
        for (int i = 0; i < pageIndex && i < pages.size(); i++) {
            top += pages.get(i)[1] * s + spacing;
        }
        return top;
    }

    public float getPageLeft(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= pages.size()) {
            return 0;
        }
        // Half the width difference to the widest page, which itself sits at 0.
        return (getMaxLogicPageWidth() - pages.get(pageIndex)[0]) * pixelScale() / 2;
    }

    /** A y in the view to a y in the content, by the scroll position. */
    public float toDocY(float y) {
        return y + getScrollY();
    }

    /** The page at a content y: the last one that starts at or above it (0 above the first). */
    public int pageIndexAt(float docY) {
        int index = 0;
        // Above the first page gives 0, past the last gives the last; a gap belongs to the page
        // above it.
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
