/*
 * Routes editing, navigation, hit-testing and selection requests for one layer to the layout node
 * of the affected row, found through the ItemLocator within the host's range, or to a PageColumns
 * helper set to one PageItem. attach must run first because it fills the host, lock and page list
 * that most methods read. setActionQueue supplies the queue that edit calls hand to the layouts.
 * Most edits run under the host's lock and finish with host.setDirty(false). The range methods
 * walk from the start state's page to the end state's page, giving each boundary state only to its
 * own page.
 */
package app.editor.column;

import app.doc.shape.AbstractLayoutNode;
import app.doc.shape.ContextElementWriter;
import app.doc.shape.Layer;
import app.doc.shape.LoopPage;
import app.doc.shape.PageItem;
import app.docx.layout.ItemLocator;
import app.drawing.shape.Shape2;
import app.reader.Layouts;
import app.reader.ReaderView;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class PageController {
    /**
     * Set by attach; most methods read it without a null check.
     */
    private Layer host = null;
    /**
     * The host's own lock object, null until attach; every synchronized block here uses it.
     */
    private Object lock;
    private ActionQueue actionQueue;
    /**
     * The host's page list as returned at attach; Layouts.pageIndexOf values index into it.
     */
    private List<PageItem> pageItems = null;
    private ReaderView resources = null;
    /**
     * Maps rows to nodes and orders to columns within the host's range.
     */
    private ItemLocator pageLayout;

    public PageController(ItemLocator layout) {
        pageLayout = layout;
    }

    /**
     * Finds the node that a state should move into on its page, or null. The page comes from the
     * sort key. The state's order is overwritten with its row even when null is returned. Block 0
     * on a row equal to the page's own index yields null without a lookup.
     */
    private AbstractLayoutNode createView(LayoutNode motionState) {
        AbstractLayoutNode view = null;
        int pageIndex = Layouts.pageIndexOf(motionState.sortKey);
        int block = Layouts.blockOf(motionState.sortKey);

        if (pageItems != null && pageItems.size() > pageIndex) {
            PageItem page = null;
            page = pageItems.get(pageIndex);
            if (page != null) {
                int line = motionState.rowIndex;
                motionState.order = line;
                if (block == 0
                        && line == page.getPageIndex())
                    return view;
                PageColumns pv = new PageColumns(host.getReaderView(), pageLayout);
                pv.setPages(page);
                view = pv.findItem(motionState, block, line, false);

            }
        }
        return view;
    }

    /**
     * Caches the host's lock, reader view and page items; call it before any method that reads
     * them.
     */
    public void attach(Layer layer) {
        host = layer;
        lock = host.getLock();
        resources = host.getReaderView();
        pageItems = host.getPageItems();
    }

    /**
     * Returns false when the row has no node, otherwise the layout's setFlag result.
     */
    public boolean handleEvent(LayoutNode motionState, boolean fullText) {
        synchronized (lock) {
            AbstractLayoutNode view = getViewAt(motionState.rowIndex);
            if (view == null)
                return false;

            return view.getLayout().setFlag(motionState, fullText);
        }
    }

    /**
     * Walks pages backward from the state's page: listIterator(pageIndex + 1) makes the first
     * previous() return that page itself, so page 2 tries pages 2, 1 and 0. Non-strict mode
     * returns the first page's answer, while strict mode goes on until some page reports a move. A
     * page index past the list gives false.
     */
    public boolean navigatePrevious(LayoutNode incoming, boolean strict) {
        boolean moved = false;
        int pageIndex = Layouts.pageIndexOf(incoming.sortKey);

        if (pageItems != null && pageItems.size() > pageIndex) {
            ListIterator<PageItem> iter = pageItems.listIterator(pageIndex + 1);
            PageColumns pv = new PageColumns(host.getReaderView(), pageLayout);

            while (iter.hasPrevious()) {
                pv.setPages(iter.previous());
                moved = pv.findPrevious(incoming, strict);
                if (!strict)
                    return moved;
                else if (moved)
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when the destination row lies outside the host's first to last rows or has no
     * node; otherwise it returns the layout's index for this layer.
     */
    public int computeOffset(LayoutNode destination) {
        int offset = 0;
        int line = destination.rowIndex;

        if (host.firstIndex <= line
                && host.lastIndex >= line) {
            AbstractLayoutNode view = getViewAt(line);
            if (view == null)
                return 0;

            offset = view.getLayout().getIndexAt(host.getLayerIndex(), destination);
        }

        return offset;
    }

    /**
     * Only the host's first row at block 0 qualifies; the answer is that layout's isEditable.
     */
    public boolean handleFirstPage(LayoutNode motionState) {
        if (motionState.rowIndex == host.firstIndex
                && Layouts.blockOf(motionState.sortKey) == 0) {
            AbstractLayoutNode fst = getViewAt(host.firstIndex);
            if (fst == null)
                return false;

            return fst.getLayout().isEditable(motionState );
        }

        return false;
    }

    /**
     * Scans rows from the host's last row down to its first and stops at the first row without a
     * node. A candidate is a writer node on the state's own row or any node whose layout is
     * disabled. A writer returns its own tryMerge result at once. Otherwise the first candidate
     * that measures a positive offset for the sort key takes over the state.
     */
    public boolean tryNavigateBack(LayoutNode scrollState) {
        boolean moved = false;
        AbstractLayoutNode orig = getViewAt(scrollState.rowIndex);
        if (orig == null)
            return moved;

        int idx = host.lastIndex;
        while (idx >= host.firstIndex) {
            AbstractLayoutNode view = getViewAt(idx);
            if (view == null)
                break;

            AbstractLayoutNode writer = null;
            if ( (view instanceof ContextElementWriter &&
                    scrollState.rowIndex == idx)
                    || !view.getLayout().isEnabled())
                writer = view;
            if (writer != null) {
                if (view instanceof ContextElementWriter) {
                    return view.getLayout().tryMerge(actionQueue, null, scrollState);
                }
                float offset = view.measureAt(host, scrollState.sortKey);
                if(offset > 0.0f) {
                    // order keeps the original row while rowIndex points at the receiving node;
                    // the async task is queued before order is reset to -1.
                    scrollState.order = scrollState.rowIndex;
                    scrollState.rowIndex = idx;
                    view.getLayout().begin(scrollState);
                    view.getLayout().tryMerge(actionQueue, orig.getLayout(), scrollState);
                    view.getLayout().setVisible(true);
                    orig.getLayout().markMerged();
                    // addAsyncTask stores a new LayoutNode built from the state, so the
                    // assignments after this line change only the caller's node.
                    actionQueue.addAsyncTask(scrollState, null, null);
                    scrollState.order = -1;
                    scrollState.lastSortKey = scrollState.sortKey;
                    host.setDirty(false);
                    moved = true;
                    return moved;
                }
            }
            --idx;
        }

        return moved;
    }

    /**
     * Returns the getFlag answer of the layout on the event's row, passing the host.
     */
    public Boolean resolveEvent(LayoutNode event) {
        AbstractLayoutNode node = getViewAt(event.rowIndex);
        return node.getLayout().getFlag(event, host);
    }

    public void setActionQueue(ActionQueue queue) {
        actionQueue = queue;
    }
    // host
    public Layer getHost() {
        return host;
    }

    /**
     * Rows at or past the node count refuse the swipe, and a writer row always allows it;
     * otherwise the row and its neighbour must both have nodes in the same column.
     */
    public boolean canSwipe(LayoutNode motionState,
                            boolean isNext) {
        synchronized (lock) {
            int itemCount = getPageCount();
            if (itemCount <= motionState.rowIndex)
                return false;

            AbstractLayoutNode view = getViewAt(motionState.rowIndex);
            if(view instanceof ContextElementWriter) {
                return true;
            }

            // The neighbour is row - 1 for "next" and row + 1 otherwise; a missing node on either
            // side refuses the swipe.
            AbstractLayoutNode other = getViewAt((isNext)?
                    (motionState.rowIndex - 1): (motionState.rowIndex + 1));
            if (view == null || other == null)
                return false;
            // columnOf maps each node's order to a column; different columns end the check with
            // false.
            if(pageLayout.columnOf(view.getOrder()) !=
                    pageLayout.columnOf(other.getOrder()))
                return false;
        }

        return true;
    }

    /**
     * Rows at or past the node count are ignored; otherwise the shape's style is applied through
     * the row's layout.
     */
    public void sendRawEvent(Shape2 shape,
                             LayoutNode motionState) {
        synchronized (lock) {
            int row = motionState.rowIndex;
            if(getPageCount() <= row)
                return;

            AbstractLayoutNode view = getViewAt(row);

            view.getLayout().applyStyle(shape, motionState);
            host.setDirty(false);
        }
    }

    /**
     * Gives 0 when the row has no node.
     */
    public int getEventMetric(LayoutNode motionState) {
        int diff = 0;
        AbstractLayoutNode view = getViewAt(motionState.rowIndex);
        if (view != null)
            diff = view.getLayout().getCellCount(motionState);

        return diff;
    }

    /**
     * Under the lock, deletes at the state's position. The exception is a loop page at an editable
     * spot with a previous row in the host's range, where createView may pick a different node to
     * merge into instead.
     */
    public boolean commitSwipe(LayoutNode motionState) {
        synchronized (lock) {
            AbstractLayoutNode view = getViewAt(motionState.rowIndex);
            if (view == null)
                return false;

            if (view instanceof LoopPage
                    && view.getLayout().isEditable(motionState)
                    && motionState.rowIndex - 1 >= host.firstIndex) {
                motionState.order = motionState.rowIndex;
                AbstractLayoutNode target = createView(motionState);
                if (target != null) {
                    InteractionHandler viewable = target.getLayout();
                    if (viewable != null) {
                        motionState.fixed = true;
                        viewable.begin(motionState);
                        // A distinct target absorbs the current node the same way tryNavigateBack
                        // does, and the call reports success without deleting; if it is the same
                        // node, control falls through to a plain delete on it.
                        if(view != target) {
                            viewable.tryMerge(actionQueue, view.getLayout(), motionState);
                            viewable.setVisible(true);
                            view.getLayout().markMerged();
                            actionQueue.addAsyncTask(motionState, null, null);
                            motionState.order = -1;
                            motionState.lastSortKey = motionState.sortKey;
                            host.setDirty(false);
                            return true;
                        }
                    }
                    motionState.order = -1;
                }
                // A null target makes the check below return false.
                view = target;
            }
            if (view == null)
                return false;

            // Every path that reaches the delete records the current sort key as lastSortKey.
            boolean ok = view.getLayout().deleteText(
                                actionQueue, motionState);
            motionState.lastSortKey = motionState.sortKey;
            host.setDirty(false);
            return ok;
        }
    }

    /**
     * Like applyShape and placeShape, ignores rows at or past the node count and passes the action
     * queue to the row's layout.
     */
    public void applyText(String text, TextStyle editContext,
                          LayoutNode motionState, boolean flag) {
        synchronized (lock) {
            if (getPageCount() <= motionState.rowIndex)
                return;

            getViewAt(motionState.rowIndex).getLayout().addCommit(actionQueue, text,
                    editContext, motionState, flag);
            host.setDirty(false);
        }
    }

    public void applyShape(LayoutNode motionState, Shape2 shape) {
        synchronized (lock) {
            if (getPageCount() <= motionState.rowIndex)
                return;

            getViewAt(motionState.rowIndex).getLayout().insertText(actionQueue, motionState, shape);
            host.setDirty(false);
        }
    }

    public void placeShape(Shape2 shape, LayoutNode motionState) {
        synchronized (lock) {
            if (getPageCount() <= motionState.rowIndex)
                return;

            getViewAt(motionState.rowIndex).getLayout().replaceText(actionQueue, shape, motionState);
            host.setDirty(false);
        }
    }

    /**
     * Under the lock, a writer row removes the state's cell. For any other row, when the row named
     * by order holds a loop page, the state is moved back onto that page.
     */
    public void commitEdits(LayoutNode motionState) {
        synchronized (lock) {
            AbstractLayoutNode view = getViewAt(motionState.rowIndex);
            AbstractLayoutNode prev = null;
            if(view == null)
                return;

            if(view instanceof ContextElementWriter) {
                ContextElementWriter writer = (ContextElementWriter) view;
                ((RowCell) writer.getLayout()).removeCell(motionState);
            } else {
                prev = getViewAt(motionState.order);
                if(prev instanceof LoopPage) {
                    // Example: order 4 and lastSortKey 17 leave rowIndex 4, sortKey 17, order -1
                    // and lastSortKey -1, with the columns and position set to 0.
                    motionState.sortKey = motionState.lastSortKey;
                    motionState.rowIndex = motionState.order;
                    motionState.order = -1;
                    motionState.lastSortKey = -1;
                    motionState.fixed = true;
                    motionState.setStartColumn(0);
                    motionState.setEndColumn(0);
                    motionState.setPosition(0);
                    motionState.wrapped = true;
                    // The merge is cancelled against the previous node's layout before both are
                    // refreshed.
                    view.getLayout().cancelMerge(motionState.lineIndex, prev.getLayout());
                    view.getLayout().setVisible(true);

                    prev.getLayout().notifyChanged(2);
                }
            }
        }
    }

    // find content at current point
    public LayoutNode hitTest(LayoutNode anchor, PointF point,
                               boolean clamp, boolean includeParent) {
        // Returns null when the host's first row is at or past the node count or when there are no
        // pages.
        int itemCount = getPageCount();
        if (itemCount <= host.firstIndex)
            return null;

        if (pageItems == null)
            return null;

        float x = point.x;
        float y = point.y;

        // Clamping only raises negative coordinates to 0; there is no upper bound.
        if(clamp) {
            x = Math.max(x, 0);
            y = Math.max(y, 0);
        }

        AbstractLayoutNode view = null;
        if(anchor != null)
            view = pageLayout.nodeAt(host.getRangeStart(),
                host.getRangeEnd(), anchor.rowIndex);

        // The result is a copy of the anchor, and its label is emptied unless includeParent is
        // set.
        LayoutNode target = new LayoutNode(anchor);
        if(!includeParent)
            target.label = "";
        List<ContextElementWriter> writers = host.getWriters();

        // Writers are tried first when the anchor has no node or sits on a writer; if the anchor
        // has a node, only that writer is tested.
        if((view == null || view instanceof ContextElementWriter
                ) && writers != null && writers.size() > 0) {
            for(ContextElementWriter writer : writers) {
                if(view == null || writer == view) {
                    RectF rect = writer.getBoundsIn(host);
                    if(rect != null && rect.contains(x, y)) {
                        // A writer that contains the point but refuses the touch resets the
                        // result, and the scan goes on.
                        if(writer.getLayout().handleTouch(target, x, y,
                                host, clamp, -1) ) {
                            // On success the row becomes the writer's index and the line becomes
                            // this layer before the state is pushed up.
                            target.rowIndex = pageLayout.indexOf(host.getRangeStart(),
                                    host.getRangeEnd(), writer);
                            target.lineIndex = host.getLayerIndex();
                            target.pushStateToParent();
                            target.setOwnerChain(target);
                            return target;
                        } else {
                            target.reset();
                        }
                    }
                }
            }
        }

        PageColumns pv = new PageColumns(host.getReaderView(), pageLayout);
        PointF pe = new PointF(x, y);
        // Pages are tried in list order and the first whose rect spans y wins; testing at
        // rect.left makes x irrelevant for any rect with positive width. The page hit-test
        // receives the original anchor, not the copy.
        for (int i = 0; i < pageItems.size(); ++i) {
            PageItem item = pageItems.get(i);
            RectF rect = item.getRect();

            if (rect != null) {
                if (rect.contains(rect.left, y)) {
                    pv.setPages(item);
                    return pv.hitTest(anchor, pe, clamp, includeParent);
                }
            }
        }
        // outside of content area
        if (clamp && pageItems.size() > 0) {
            // With clamping, a point above the first page goes to that page and any other miss
            // goes to the last page; without clamping a miss returns null.
            PageItem page = pageItems.get(0);
            RectF rect = page.getRect();
            if(rect != null && y < rect.top) {
                pv.setPages(page);
                return pv.hitTest(anchor, pe, clamp, includeParent);
            }
            page = pageItems.get(pageItems.size() - 1);
            pv.setPages(page);
            return pv.hitTest(anchor, pe, clamp, includeParent);

        }

        return null;
    }

    /**
     * Gathers selection rectangles across pages. A boundary state counts only when its lineIndex
     * equals this layer's index; otherwise the range opens at page 0 or runs to the last page.
     * Example: a start on page 1 of this layer and an end on another layer visit page 1 through
     * the last page, and only page 1 gets a start state.
     */
    public ArrayList<RectF> collectRects(LayoutNode startState, LayoutNode endState,
                                         StringBuilder blocks, int startIndex) {
        if(pageItems == null || pageItems.size() == 0)
            return null;

        int startLine = host.firstIndex;
        int endLine = host.lastIndex;

        int startId = 0;
        int endId = pageItems.size() - 1;

        LayoutNode beginState = null;
        LayoutNode finishState = null;

        int from = -1;
        int to = -1;
        if (host.getLayerIndex() == startState.lineIndex) {
            beginState = startState;
            startLine = startState.rowIndex;
            startId = from = Layouts.pageIndexOf(startState.sortKey);
        }
        if (host.getLayerIndex() == endState.lineIndex) {
            finishState = endState;
            endLine = endState.rowIndex;
            endId = to = Layouts.pageIndexOf(endState.sortKey);
        }

        // A row of -1, from a boundary state or from the host when no state applies, gives null.
        if (startLine == -1 || endLine == -1)
            return null;

        ArrayList<RectF> result = new ArrayList<>();
        PageColumns pv = new PageColumns(host.getReaderView(), pageLayout);
        // Pages between the boundaries get null for both states, and null or empty per-page
        // results are skipped.
        for(int idx = startId; idx <= endId; ++idx) {
            PageItem page = pageItems.get(idx);
            LayoutNode targetState = (from == idx)?
                    beginState: null;
            LayoutNode endPos = (to == idx)?
                    finishState: null;

            pv.setPages(page);
            ArrayList<RectF> rects = pv.collectRects(targetState,
                                endPos, blocks, startIndex);

            if(rects != null && rects.size() > 0)
                result.addAll(rects);
        }

        return result;
    }

    // get string from start to end
    public String collectText(LayoutNode motionState,
                                  LayoutNode endState) {
        // Uses the same page range and boundary rules as collectRects. It returns null when there
        // are no pages or a row is -1, and an empty string when no page yields text.
        if (pageItems == null || pageItems.size() == 0)
            return null;

        int startLine = host.firstIndex;
        int endLine = host.lastIndex;

        int startId = 0;
        int endId = pageItems.size() - 1;

        LayoutNode beginState = null;
        LayoutNode finishState = null;

        int from = -1;
        int to = -1;
        if (host.getLayerIndex() == motionState.lineIndex) {
            beginState = motionState;
            startLine = motionState.rowIndex;
            startId = from = Layouts.pageIndexOf(motionState.sortKey);
        }
        if (host.getLayerIndex() == endState.lineIndex) {
            finishState = endState;
            endLine = endState.rowIndex;
            endId = to = Layouts.pageIndexOf(endState.sortKey);
        }

        if (startLine == -1 || endLine == -1)
            return null;

        PageColumns pv = new PageColumns(host.getReaderView(), pageLayout);
        StringBuilder blocks = new StringBuilder();
        for(int idx = startId; idx <= endId; ++idx) {
            PageItem page = pageItems.get(idx);
            LayoutNode targetState = (from == idx)?
                    beginState: null;
            LayoutNode endPos = (to == idx)?
                    finishState: null;

            pv.setPages(page);
            String line = pv.getText(targetState, endPos);

            // Null or empty page strings are dropped; the rest are joined without a separator.
            if(!TextUtils.isEmpty(line)) {
                blocks.append(line);
            }
        }

        return blocks.toString();
    }

    /**
     * Applies the style over the same page range as collectRects, handing each page the action
     * queue and only its own boundary states.
     */
    public void applyRange(LayoutNode startMarker,
                           LayoutNode endMarker,
                           TextStyle editRange) {
        if (pageItems == null || pageItems.size() == 0)
            return;

        int startLine = host.firstIndex;
        int endLine = host.lastIndex;

        int startIndex = 0;
        int endIdx = pageItems.size() - 1;

        LayoutNode positionStart = null;
        LayoutNode positionEnd = null;

        int pageBegin = -1;
        int pageEnd = -1;
        if (host.getLayerIndex() == startMarker.lineIndex) {
            positionStart = startMarker;
            startLine = startMarker.rowIndex;
            startIndex = pageBegin = Layouts.pageIndexOf(startMarker.sortKey);
        }
        if (host.getLayerIndex() == endMarker.lineIndex) {
            positionEnd = endMarker;
            endLine = endMarker.rowIndex;
            endIdx = pageEnd = Layouts.pageIndexOf(endMarker.sortKey);
        }

        if (startLine == -1 || endLine == -1)
            return;

        PageColumns pv = new PageColumns(host.getReaderView(), pageLayout);
        for (int idx = startIndex; idx <= endIdx; ++idx) {
            PageItem page = pageItems.get(idx);
            LayoutNode beginState = (pageBegin == idx) ?
                    positionStart : null;
            LayoutNode finishState = (pageEnd == idx) ?
                    positionEnd : null;

            pv.setPages(page);
            pv.render(actionQueue, beginState, finishState, editRange);
        }
    }

    // locate the node of the given row within the layer's range
    private AbstractLayoutNode getViewAt(int owner) {
        // Callers treat a null result as a row with no node.
        return pageLayout.nodeAt(host.getRangeStart(), host.getRangeEnd(), owner);
    }

    /**
     * Node count in the host's range; several methods treat rows at or past it as absent.
     */
    private int getPageCount() {
        return pageLayout.countItems(host.getRangeStart(), host.getRangeEnd());
    }
}
