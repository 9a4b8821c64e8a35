package app.editor.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Copies of a placement record and the ordered pair arrangePair makes of two. */
@RunWith(RobolectricTestRunner.class)
public class LayoutNodeTest {

    /** A copy keeps the layout flags, as copyFrom does, also in the parent chain that pull reads. */
    @Test
    public void aCopyKeepsWrappedFixedAndStackLevel() {
        LayoutNode parent = new LayoutNode();
        parent.wrapped = true;
        parent.fixed = true;
        parent.stackLevel = 3;
        LayoutNode node = new LayoutNode();
        node.parent = parent;
        LayoutNode copy = new LayoutNode(node);
        copy.pull();
        assertTrue(copy.wrapped && copy.fixed);
        assertEquals(3, copy.stackLevel);
    }

    /** With only b placed, the collapsed and shifted half is a copy: b itself is left as it was. */
    @Test
    public void arrangePairLeavesThePlacedNodeAlone() {
        LayoutNode b = new LayoutNode();
        b.lineIndex = 0;
        b.rowIndex = 0;
        b.setStartColumn(0);
        b.setPosition(5);
        b.shiftAmount = 2;
        b.bounds.set(10, 0, 20, 10);
        LayoutNode[] out = new LayoutNode[2];
        LayoutNode.arrangePair(new LayoutNode(), b, out, true);
        assertEquals(10f, b.bounds.left, 0f);
        assertEquals(5, b.getPosition());
        assertEquals(20f, out[1].bounds.left, 0f);
        assertEquals(7, out[1].getPosition());
    }
}
