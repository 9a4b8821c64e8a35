/*
 * Tests how a NodeChain started at one PageProcessor grows: a frame joins only when its index
 * follows the chain's last and its rows meet the first frame's rows, and a frame that joins is
 * linked back to the chain.
 */
package app.doc.shape;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NodeChainTest {

    /**
     * sizeHintY holds the first row and sizeHintX the row count, so frame(3, 10, 5) covers rows 10
     * to 14.
     */
    private static PageProcessor frame(int index, int firstRow, int rows) {
        PageProcessor frame = new PageProcessor(0, 0, null, null);
        frame.index = index;
        frame.sizeHintY = firstRow;
        frame.sizeHintX = rows;
        return frame;
    }

    /** The next frame joins when it overlaps the first frame's rows; a gap or a skipped index does not. */
    @Test
    public void appendsOnlyTheNextOverlappingFrame() {
        PageProcessor first = frame(3, 10, 5);
        NodeChain chain = new NodeChain(first);
        // Rows 15..16 begin just past row 14, so index 4 is refused.
        assertFalse(chain.append(frame(4, 15, 2)));
        // Index 5 skips 4, so it is refused even though its rows lie inside 10..14.
        assertFalse(chain.append(frame(5, 12, 2)));
        PageProcessor next = frame(4, 14, 3);
        assertTrue(chain.append(next));
        assertSame(chain, next.chain);
        assertSame(next, chain.getLast());
        // Rows 8..10 reach row 10 of the first frame, and 5 follows 4.
        assertTrue(chain.append(frame(5, 8, 3)));
        assertTrue(chain.getFirstIndex() == 3 && chain.getLastIndex() == 5);
    }
}
