package app.editor.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.doc.shape.Layer;
import app.doc.shape.LoopPage;
import app.doc.shape.Page;
import app.doc.shape.PageItem;
import app.doc.shape.TextBlock;
import app.docx.layout.ItemLocator;
import app.drawing.shape.PictureShape;
import app.drawing.shape.Shape2;
import app.reader.Layouts;
import app.reader.ReaderView;

@RunWith(RobolectricTestRunner.class)
public class PageControllerTest {
    private final List<String> calls = new ArrayList<>();
    private final ItemLocator locator = new ItemLocator();
    private final ActionQueue queue = new ActionQueue(null);
    private Layer layer;
    private PageController controller;

    /** A paragraph row with its text, its bounds in the layer and its paragraph's end offset. */
    class Row extends LoopPage {
        final String text;
        final RectF bounds;

        Row(String text, RectF bounds, int order) {
            super(new TextBlock(null));
            this.text = text;
            this.bounds = bounds;
            // The order is the paragraph's end offset. The column start at 25 falls between b (20)
            // and c (30).
            setOrder(order);
        }

        /** Takes the points in its bounds, gives its text and records the edits that reach it. */
        @Override public InteractionHandler getLayout() {
            return new InteractionHandler() {
                @Override public boolean isTouchable() { return true; }
                @Override public boolean handleTouch(LayoutNode c, float x, float y, Layer l, boolean f, int k) { return bounds.contains(x, y); }
                @Override public String describe(LayoutNode from, LayoutNode to, int key) { return text; }
                @Override public void onShape(Shape2 s, LayoutNode at) { calls.add("shape " + text); }
                @Override public void sendText(ActionQueue q, String t, TextStyle st, LayoutNode at, boolean d) { calls.add(t + " " + text); }
                // The merge is always accepted, so the navigate-back test sees it reach d.
                @Override public boolean tryMerge(ActionQueue q, InteractionHandler from, LayoutNode at) { calls.add("merge " + text); return true; }
            };
        }
        @Override public RectF boundsAt(int level) { return bounds; }
        @Override public float measureAt(Layer layer, int level) { return bounds.height(); }
        @Override public boolean isEmpty() { return false; }
    }

    /** Layer 1 of two pages, one column each: rows a, b on the first, c, d on the second (a new column at offset 25). */
    @Before
    public void setUp() {
        locator.add(new Row("a", new RectF(0, 0, 200, 20), 10));
        locator.add(new Row("b", new RectF(0, 20, 200, 40), 20));
        locator.add(new Row("c", new RectF(0, 50, 200, 70), 30));
        locator.add(new Row("d", new RectF(0, 70, 200, 90), 40));
        locator.addColumn(25);
        layer = new Layer();
        layer.layerIndex = 1;
        layer.lastIndex = 3;
        layer.readerView = new ReaderView();
        // Page 0 spans y 0 to 40 and page 1 spans y 50 to 90, leaving a gap of 10 between the
        // bands.
        layer.pageItems.add(page(0, 0, 1, new RectF(0, 0, 200, 40)));
        layer.pageItems.add(page(1, 2, 3, new RectF(0, 50, 200, 90)));
        controller = new PageController(locator);
        controller.setActionQueue(queue);
        controller.attach(layer);
    }

    private PageItem page(int index, int first, int last, RectF rect) {
        PageItem item = new PageItem(layer.readerView, layer, locator, index, rect);
        Page column = new Page(layer.readerView, layer, locator);
        column.setRange(first, last);
        // The column's rect is relative to its page and starts at 0, 0.
        item.addPage(column, new RectF(0, 0, rect.width(), rect.height()));
        return item;
    }

    private static LayoutNode at(int layerIndex, int page, int row) {
        LayoutNode node = new LayoutNode();
        // lineIndex carries the layer the state belongs to; only 1 matches this layer.
        node.lineIndex = layerIndex;
        node.sortKey = Layouts.sortKeyOf(page, 0);
        node.rowIndex = row;
        return node;
    }

    /** Text runs page after page between states of this layer; a state of another layer leaves its end open. */
    @Test
    public void collectsTextAcrossPages() {
        assertEquals("bc", controller.collectText(at(1, 0, 1), at(1, 1, 2)));
        // A start in layer 7 is ignored, so the text runs from the first row: "abc".
        assertEquals("abc", controller.collectText(at(7, 0, 1), at(1, 1, 2)));
        // An end in layer 7 leaves the range open up to the last row: "bcd".
        assertEquals("bcd", controller.collectText(at(1, 0, 1), at(7, 0, 0)));
    }

    /** A point goes to the page band that holds its y; with clamp a point above the content lands on the top. */
    @Test
    public void hitTestPicksPageBandAndClamps() {
        // y 75 is in page 1's band (50 to 90) and in row d (70 to 90).
        LayoutNode hit = controller.hitTest(null, new PointF(50, 75), false, true);
        assertEquals(3, hit.rowIndex);
        assertEquals(1, Layouts.pageIndexOf(hit.sortKey));
        // Without clamp, a point above all content hits nothing; with clamp it lands on row 0.
        assertNull(controller.hitTest(null, new PointF(50, -10), false, true));
        assertEquals(0, controller.hitTest(null, new PointF(50, -10), true, true).rowIndex);
    }

    /** A row whose edits go through the paragraph's cell handler to its touch handler, which records them. */
    class EditRow extends Row {
        EditRow(String text) {
            // The bounds are empty, so the test reaches this row by its index, not by position.
            super(text, new RectF(), 0);
        }

        @Override public InteractionHandler getLayout() {
            return new MergeCell(this, new TouchHandler() {
                @Override public app.doc.shape.LayoutNode findShapeNode(ActionQueue q, LayoutNode at) { return null; }
                @Override public void onShape(Shape2 s, LayoutNode at) { calls.add("shape " + text); }
                @Override public void sendText(ActionQueue q, String t, TextStyle st, LayoutNode at, boolean d) { calls.add(t + " " + text); }
            });
        }
    }

    /** Edits reach the cell handler of the row under the state and clear the layer's dirty mark; rows past the layer's rows are ignored. */
    @Test
    public void editsGoToTheStatesRow() {
        locator.add(new EditRow("e"));
        // This takes in the new row as index 4. Row 5 stays past the end, so the "w" edit is
        // dropped.
        layer.lastIndex = 4;
        layer.dirty = true;
        controller.sendRawEvent(new PictureShape(), at(1, 1, 4));
        controller.applyText("z", null, at(1, 1, 4), false);
        controller.applyText("w", null, at(1, 1, 5), false);
        controller.sendRawEvent(new PictureShape(), at(1, 1, 3));
        controller.applyText("x", null, at(1, 0, 1), false);
        // The calls follow the order the edits were sent, minus the one for row 5. The edits for e
        // passed through its MergeCell.
        assertEquals("[shape e, z e, shape d, x b]", calls.toString());
        // The edits cleared the dirty mark set above.
        assertFalse(layer.dirty);
    }

    /** A swipe stays in one text column: rows either side of a column start refuse it, as do rows past the end. */
    @Test
    public void swipeNeedsSameColumn() {
        // With true, row 1 and row 0 (ends 20 and 10) lie on the same side of the column start at
        // 25.
        assertTrue(controller.canSwipe(at(1, 0, 1), true));
        // Row 2 (end 30) and row 1 (end 20) lie on either side of 25, so this is refused. With
        // false, toward row 3, it is allowed.
        assertFalse(controller.canSwipe(at(1, 1, 2), true));
        assertTrue(controller.canSwipe(at(1, 1, 2), false));
        // Row 4 is past lastIndex 3.
        assertFalse(controller.canSwipe(at(1, 1, 4), true));
    }

    /** Going back hands the state to the last row with height: it moves there, is queued with its old row, then forgets it. */
    @Test
    public void navigateBackHandsStateToLastRow() {
        LayoutNode state = at(1, 0, 1);
        assertTrue(controller.tryNavigateBack(state));
        // Row 3, d, is the last row and has a height of 20.
        assertEquals(3, state.rowIndex);
        assertEquals(-1, state.order);
        assertEquals(state.sortKey, state.lastSortKey);
        // The queued entry carries the old row, 1, in its order.
        assertEquals(1, queue.findTarget(true).order);
        // d's handler was asked to merge and accepted.
        assertEquals("[merge d]", calls.toString());
    }
}
