/*
 * Keeps one RenderPage per document page, lays them out in a vertical strip and decides which
 * pages PageRenderer should render or release. Page width is the view width less two margins and
 * page height follows the document's aspect ratio, so initPages, which reads the document size,
 * must run before any layout call. renderRange and renderPage queue NONE pages inside the window
 * and release RENDERED ones more than one page outside it. The lock guards the pages array against
 * recycle, which PageRenderer calls from its own thread on exit.
 */
package reader.render;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PageCacheManager
{
    private final String tag = "PageCacheManager";
    /**
     * Bound of every loop and index check; clearPages sets it to 0, after which drawPage draws
     * nothing and the release loops are skipped.
     */
    private int pageCount;
    private RenderPage[] pages;
    private PageRenderer renderer;
    private float docWidth;
    private float docHeight;
    private float pageWidth;
    private float pageHeight;
    private float spacing;
    private float margin;
    private Lock lock = new ReentrantLock();

    /**
     * Registers itself with the renderer so the render thread's exit can recycle these pages; the
     * array stays empty until initPages.
     */
    PageCacheManager(PageRenderer render, int count)
    {
        renderer = render;
        pageCount = count;
        renderer.setPageManager(this);
        pages = new RenderPage[pageCount];
    }

    /**
     * Releases every page still held but keeps the array; recycle(true) then drops it.
     */
    private void clearPages()
    {
        if (pages != null)
        {
            for (int i = 0; i < pageCount; i++)
            {
                if (pages[i] != null)
                {
                    pages[i].release();
                }
            }
        }
        pageCount = 0;
    }

    private RenderPage createPage()
    {
        return new RenderPage();
    }

    /**
     * For renderRange(5, 7), RENDERED pages 0 to 3 and 9 onward are released, 4 and 8 stay cached,
     * and any NONE page from 5 to 7 is queued; INQUEUE or RENDERED pages are not queued again.
     */
    public void renderRange(int begin, int end)
    {
        lock.lock();
        if (pages != null)
        {
            String s = "mPagePool renderStart:" + begin + " renderEnd:" + end;
            for (int i = 0; i < begin - 1; i++)
            {
                if (pages[i].getState() == Page.PageState.RENDERED)
                {
                    pages[i].release();
                }
            }
            for (int i = end + 2; i < pageCount; i++)
            {
                if (pages[i].getState() == Page.PageState.RENDERED)
                {
                    pages[i].release();
                }
            }
            for (; begin <= end; begin++)
            {
                RenderPage page = pages[begin];
                if (page.getState() == Page.PageState.NONE)
                {
                    renderer.addTask(page);
                }
            }
        }
        lock.unlock();
    }

    public float getPageWidth()
    {
        return pageWidth;
    }

    /**
     * Height of a page plus one gap; e.g. width 1080, margin 20 and a 960 by 540 document give a
     * 1040 by 585 page, and spacing 10 makes the stride 595.
     */
    public float getPageStride()
    {
        return pageHeight + spacing;
    }

    /**
     * Adds the gap before page 0 on top of getPageStart, e.g. index 2 gives 2 * 595 + 10 = 1200.
     */
    public float getPageOffset(int index)
    {
        return getPageStride() * index + spacing;
    }

    public float getSpacing()
    {
        return spacing;
    }

    public void initPages()
    {
        for (int i = 0; i < pageCount; i++)
        {
            RenderPage page = createPage();
            page.setRenderer(renderer);
            page.setIndex(i);
            pages[i] = page;
        }
        FixedLayoutDocument document = renderer.document;
        docWidth = document.getWidth();
        docHeight = document.getHeight();
    }

    public float getPageStart(int page)
    {
        return getPageStride() * page;
    }

    /**
     * Start of the next page, so with stride 595 page 2 spans 1190 to 1785.
     */
    public float getPageEnd(int page)
    {
        return getPageStride() * (page + 1);
    }

    public float getMargin()
    {
        return margin;
    }

    /**
     * Only width, margin and spacing affect layout, and unlike setSize no page state changes.
     */
    public void setViewSize(float width, float height, float margin, float spacing)
    {
        computeLayout(width, margin, spacing);
    }

    /**
     * For renderPage(5, true), pages 0 to 3 and 7 onward are released if RENDERED, page 5 is
     * queued if NONE, and then page 6.
     */
    public void renderPage(int page, boolean direction)
    {
        String s = "mPagePool renderPage:" + page;
        lock.lock();
        if (pages != null)
        {
            for (int i = 0; i < page - 1; i++)
            {
                if (pages[i].getState() == Page.PageState.RENDERED)
                {
                    pages[i].release();
                }
            }
            for (int i = page + 2; i < pageCount; i++)
            {
                if (pages[i].getState() == Page.PageState.RENDERED)
                {
                    pages[i].release();
                }
            }
            if (pages[page].getState() == Page.PageState.NONE)
            {
                renderer.addTask(pages[page]);
            }
            // Pre-render the neighbour in the scroll direction
            if (direction)
            {
                if (page < pageCount - 1 && pages[page + 1].getState() == Page.PageState.NONE)
                {
                    renderer.addTask(pages[page + 1]);
                }
            }
            else
            {
                if (page > 1 && pages[page - 1].getState() == Page.PageState.NONE)
                {
                    renderer.addTask(pages[page - 1]);
                }
            }
        }
        lock.unlock();
    }

    public void drawPage(Canvas canvas, int page, RectF rect)
    {
        // Out-of-range indices, including any after clearPages, draw nothing; the page is read
        // under the lock but drawn after it is released.
        if (page >= 0 && pageCount - 1 >= page)
        {
            Page aPage = null;
            lock.lock();
            if (pages != null)
            {
                aPage = pages[page];
            }
            lock.unlock();
            if (aPage != null)
            {
                aPage.draw(canvas, rect);
            }
        }
    }

    public float getPageHeight()
    {
        return pageHeight;
    }

    /**
     * Resets each page to NONE at the new rounded size, so the next render call queues every
     * visible page again.
     */
    public void setSize(float width, float height, float margin, float spacing)
    {
        computeLayout(width, margin, spacing);
        for (int i = 0; i < pageCount; i++)
        {
            Page page = pages[i];
            if (page != null)
            {
                page.setSize(Math.round(pageWidth), Math.round(pageHeight));
                page.setState(Page.PageState.NONE);
            }
        }
    }

    /**
     * Same as setSize for a single page, though the layout fields change for all pages.
     */
    public void refreshPage(float width, float height, float margin, float spacing, int page)
    {
        if (0 <= page && pageCount - 1 >= page)
        {
            computeLayout(width, margin, spacing);
            Page mPage = pages[page];
            if (mPage != null)
            {
                mPage.setSize(Math.round(pageWidth), Math.round(pageHeight));
                mPage.setState(Page.PageState.NONE);
            }
        }
    }

    /**
     * A docWidth of zero, as before initPages, makes the float division give an infinite or NaN
     * height.
     */
    private void computeLayout(float width, float margin, float spacing)
    {
        this.margin = margin;
        this.spacing = spacing;
        pageWidth = width - this.margin * 2.0f;
        pageHeight = pageWidth * docHeight / docWidth;
    }

    public Page getPage(int index)
    {
        return pages[index];
    }

    /**
     * flag true also drops pages and renderer, so later render calls skip their work through the
     * null check.
     */
    public void recycle(boolean flag)
    {
        lock.lock();
        clearPages();
        if (flag)
        {
            pages = null;
            renderer = null;
        }
        lock.unlock();
    }
}
