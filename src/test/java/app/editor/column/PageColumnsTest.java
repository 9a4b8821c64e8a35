package app.editor.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.doc.shape.Layer;
import app.doc.shape.LoopPage;
import app.doc.shape.Page;
import app.doc.shape.PageItem;
import app.doc.shape.TextBlock;
import app.docx.layout.ItemLocator;
import app.reader.Layouts;
import app.reader.ReaderView;

@RunWith(RobolectricTestRunner.class)
public class PageColumnsTest {

    /** A row with its text and bounds; its handler takes the points inside the bounds. */
    static class Row extends LoopPage {
        final String text;
        final RectF bounds;

        Row(String text, RectF bounds) {
            super(new TextBlock(null));
            this.text = text;
            this.bounds = bounds;
        }

        @Override public InteractionHandler getLayout() {
            return new InteractionHandler() {
                { host = Row.this; }
                @Override public boolean isTouchable() { return true; }
                @Override public boolean handleTouch(LayoutNode c, float x, float y, Layer l, boolean f, int k) { return bounds.contains(x, y); }
                @Override public String getText(LayoutNode from, LayoutNode to, int key) { return text; }
            };
        }
        @Override public RectF boundsAt(int level) { return bounds; }
        /**
         * Each row is 20 high.
         */
        @Override public float measureAt(Layer layer, int level) { return bounds.height(); }
        @Override public boolean isEmpty() { return false; }
    }

    private PageColumns columns;
    private final ItemLocator locator = new ItemLocator();

    /** Rows a, b, c, d; by default one page of two columns side by side, a and b on the left. */
    @Before
    public void setUp() {
        locator.add(new Row("a", new RectF(0, 0, 100, 20)));
        locator.add(new Row("b", new RectF(0, 20, 100, 40)));
        locator.add(new Row("c", new RectF(100, 0, 200, 20)));
        locator.add(new Row("d", new RectF(100, 20, 200, 40)));
        columns = columns(1, 2);
    }

    /**
     * The left page holds rows 0 to leftEnd and the right page rows rightStart to 3. When leftEnd
     * equals rightStart, that row sits on both pages, continued across the columns.
     */
    private PageColumns columns(int leftEnd, int rightStart) {
        Layer layer = new Layer();
        // Four rows, indexes 0 to 3.
        layer.lastIndex = 3;
        ReaderView reader = new ReaderView();
        PageItem item = new PageItem(reader, layer, locator, 0, new RectF(0, 0, 200, 40));
        Page left = new Page(reader, layer, locator);
        left.setRange(0, leftEnd);
        Page right = new Page(reader, layer, locator);
        right.setRange(rightStart, 3);
        item.addPage(left, new RectF(0, 0, 100, 40));
        item.addPage(right, new RectF(100, 0, 200, 40));
        PageColumns columns = new PageColumns(reader, locator);
        columns.setPages(item);
        return columns;
    }

    private static LayoutNode at(int column, int row) {
        LayoutNode node = new LayoutNode();
        node.sortKey = Layouts.sortKeyOf(0, column);
        node.rowIndex = row;
        return node;
    }

    /** Text runs column after column, from the start row on its column to the end row on its own. */
    @Test
    public void textRunsAcrossColumns() {
        assertEquals("abcd", columns.getText(null, null));
        // From row 1 on column 0 to row 2 on column 1: "b" ends the left column and "c" starts the
        // right one.
        assertEquals("bc", columns.getText(at(0, 1), at(1, 2)));
    }

    /** A point goes to the column under it, and the row under it comes back on a copy of the hit. */
    @Test
    public void hitTestFindsColumnAndRow() {
        LayoutNode hit = new LayoutNode();
        // (150, 30) lies in the lower half of the right column, which is row d.
        LayoutNode result = columns.hitTest(hit, new PointF(150, 30), false, true);
        assertEquals(3, result.rowIndex);
        // The right-hand column, 1, is read back from the sort key.
        assertEquals(1, Layouts.findPageIndex(result.sortKey));
        // The node passed in is untouched; the answer is a separate node.
        assertEquals(-1, hit.rowIndex);
        assertEquals(1, columns.hitTest(hit, new PointF(50, 30), false, true).rowIndex);
        // y 60 is below the 40-high page, so there is no row.
        assertNull(columns.hitTest(hit, new PointF(150, 60), false, true));
    }

    /**
     * A hidden row at a column's top continues the row that ends the column before, which is then
     * found on that column; otherwise the search takes the row above, on the previous column if
     * need be. from moves to the row found, its old sort key kept in indent.
     */
    @Test
    public void findItemStepsBackOverContinuedRow() {
        LayoutNode from = at(1, 2);
        // Row 2 ends the left column and tops the right one, so from moves back to column 0.
        assertSame(locator.locate(0, 3, 2), columns(2, 2).findItem(from, 1, 2, false));
        assertEquals(Layouts.sortKeyOf(0, 0), from.sortKey);
        assertEquals(Layouts.sortKeyOf(0, 1), from.indent);

        from = at(1, 3);
        // The row above row 3 is row 2, on the same column.
        assertSame(locator.locate(0, 3, 2), columns.findItem(from, 1, 3, false));
        assertEquals(2, from.rowIndex);
        from = at(1, 2);
        // Row 2 tops the right column, but the left one ends at row 1. Nothing is continued, so
        // the search takes row 1 on column 0.
        assertSame(locator.locate(0, 3, 1), columns.findItem(from, 1, 2, false));
        assertEquals(1, from.rowIndex);
    }
}
