/*
 * Groups page processors with consecutive indexes into one run. The constructor seeds the run with
 * an item, and append accepts an item only when it follows the last index and its span overlaps
 * the first item's. Every accepted item points back to the chain.
 */
package app.doc.shape;

public class NodeChain {
    PageProcessor first = null;
    PageProcessor last = null;
    /**
     * Index of the last item, returned directly by getLastIndex.
     */
    int index = -1;

    public NodeChain(PageProcessor item) {
        first = item;
        last = item;
        index = item.getIndex();
        item.chain = this;
    }

    // next index in sequence and overlapping span with the first item
    private boolean isAdjacent(PageProcessor item) {
        if(item.getIndex() != index + 1) return false;
        // Spans run from sizeHintY with length sizeHintX and are compared as open intervals. A
        // first item at 10 with length 5 and an item at 14 with length 3 overlap (14 < 15 and 10 <
        // 17); an item at 15 does not.
        return item.sizeHintY < first.sizeHintY + first.sizeHintX && first.sizeHintY < item.sizeHintY + item.sizeHintX;
    }

    public boolean append(PageProcessor item) {
        if(!isAdjacent(item)) return false;
        last = item;
        index = item.getIndex();
        item.chain = this;
        return true;
    }

    public PageProcessor getLast() {
        return last;
    }


    public PageProcessor getFirst() {
        return first;
    }

    public int getFirstIndex() {
        if(first != null) return first.getIndex();
        return -1;
    }

    public int getLastIndex() {
        return index;
    }
}
