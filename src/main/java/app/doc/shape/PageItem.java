package app.doc.shape;

import android.graphics.RectF;

import app.docx.layout.ItemLocator;
import app.reader.Layouts;
import app.reader.Position;
import app.reader.ReaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a layer in the editor: a Page over all its rows, placed at rect in the layer, made
 * of the column pages that lie left to right on it (PageColumns routes hits, selections and text
 * to them).
 */
public class PageItem extends Page {
    private final int pageIndex;
    private final RectF rect;
    private final List<Page> pages = new ArrayList<Page>();
    private final List<RectF> bounds = new ArrayList<RectF>();

    public PageItem(ReaderView reader, Layer layer, ItemLocator locator, int pageIndex, RectF rect) {
        super(reader, layer, locator);
        this.pageIndex = pageIndex;
        this.rect = rect;
        // The page itself takes column 0's key.
        setSortKey(Layouts.sortKeyOf(pageIndex, 0));
    }

    /**
     * Adds the next column: its sort key names this page and the column, its bounds are relative
     * to the page, and the page's rows run from the first column's start to this one's end.
     */
    public void addPage(Page page, RectF pageBounds) {
        // The column's number is how many columns came before it, so columns are numbered 0, 1, 2…
        // in the order they are added.
        page.setSortKey(Layouts.sortKeyOf(pageIndex, pages.size()));
        pages.add(page);
        bounds.add(pageBounds);
        // The range runs from the first column's start to the newest column's end, so columns must
        // be added in row order.
        setRange(pages.get(0).getStartIndex(), page.getEndIndex());
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /** The page's place in its layer. */
    public RectF getRect() {
        return rect;
    }

    public List<Page> getPages() {
        return pages;
    }

    public int getPageCount() {
        return pages.size();
    }

    public Page getPage(int index) {
        return pages.get(index);
    }

    /** The column's bounds, in the layer when inLayer (else in the page), or null for no column. */
    public RectF getPageBounds(int index, boolean inLayer) {
        if (index < 0 || index >= bounds.size()) return null;
        // A copy, so offsetting it leaves the stored bounds unchanged. For example, a column at
        // (10, 0) on a page at (100, 200) comes out at (110, 200) in the layer.
        RectF r = new RectF(bounds.get(index));
        if (inLayer) r.offset(rect.left, rect.top);
        return r;
    }

    /** The page's first row, which searches on it do not go back past. */
    public int getCurrentIndex() {
        return getStartIndex();
    }

    /** The place of the row at index. */
    public Position getPosition(int index) {
        // The position is built from the index alone.
        return new Position(index);
    }
}
