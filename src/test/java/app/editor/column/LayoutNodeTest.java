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
}
