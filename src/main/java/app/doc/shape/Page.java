package app.doc.shape;

import app.docx.layout.ItemLocator;
import app.reader.ReaderView;

/**
 * One laid-out page (or one column of it): the rows startIndex..endIndex of its layer, found
 * through the document's ItemLocator, and the sort key that names the page and column
 * (Layouts.sortKeyOf).
 */
public class Page {
    private final ReaderView readerView;
    private final Layer pageView;
    private final ItemLocator locator;
    private int startIndex = 0;
    /**
     * With startIndex 0, endIndex -1 is an empty range until setRange is called.
     */
    private int endIndex = -1;
    private int sortKey = 0;

    public Page(ReaderView readerView, Layer pageView, ItemLocator locator) {
        this.readerView = readerView;
        this.pageView = pageView;
        this.locator = locator;
    }

    /** Gives the page its rows, first to last. */
    public void setRange(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public ReaderView getReaderView() {
        return readerView;
    }

    public Layer getPageView() {
        return pageView;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /** The index after the layer's last row. */
    public int getMaxIndex() {
        // getColumn is the layer's lastIndex, so this is one past the layer's last row, not the
        // page's.
        return pageView.getColumn() + 1;
    }

    public int getSortKey() {
        return sortKey;
    }

    /** The layer's row at index (which may lie on another page), or null. */
    public AbstractLayoutNode getNode(int index) {
        // The lookup covers the whole layer's range (its first and last rows), not just this
        // page's.
        return locator.locate(pageView.getRow(), pageView.getColumn(), index);
    }
}
