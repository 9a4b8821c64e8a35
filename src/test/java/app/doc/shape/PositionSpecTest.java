/*
 * Checks how PositionSpec turns alignment, offset and relative-to settings into coordinates
 * measured from the text area's top-left corner, on one stub page. Results come either from
 * computeAlignedOffset, which uses the margin, page or column edges, or from applyPosition and
 * computeVerticalOffset, which build on those edges. Switching the ReaderView to flow layout makes
 * the margins coincide with the page edges.
 */
package app.doc.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.drawing.ink.PathSegment;
import app.drawing.shape.Fill;
import app.drawing.shape.PathSource;
import app.drawing.shape.Shape2;
import app.graphics.PageCanvas;
import app.reader.Layouts;
import app.reader.Position;
import app.reader.ReaderView;

@RunWith(RobolectricTestRunner.class)
public class PositionSpecTest {
    /**
     * Kept so that a test can switch the layout mode after setUp.
     */
    private ReaderView reader;
    /**
     * Every abstract method is stubbed to return an empty or neutral value, so positions depend
     * only on the PageMetrics page.
     */
    private LayoutContext context;

    /** A 600 x 800 page whose text area is 50..550 across and 100..700 down. */
    @Before
    public void setUp() {
        Position page = new Position(0);
        page.setPage(600, 800, new RectF(50, 100, 550, 700));
        PageMetrics metrics = new PageMetrics();
        metrics.add(page);
        reader = new ReaderView();
        context = new LayoutContext(reader, metrics) {
            @Override public void drawChild(PageCanvas canvas, Shape2 shape) { }
            @Override public Fill getRoot() { return null; }
            @Override public float getRotation() { return 0; }
            @Override public Activity getActivity() { return null; }
            @Override public Object getData() { return null; }
            @Override public int getKind() { return 0; }
            @Override public boolean isHidden() { return false; }
            @Override public boolean isSelected() { return false; }
            @Override public boolean isVisible() { return true; }
            @Override public boolean isLocked() { return false; }
            @Override public PathSegment[] getSegments(PathSource point, Object offset) { return null; }
            @Override public boolean isVisibleAt(Shape2 shape, int isBackground) { return true; }
        };
    }

    /** A shape centred between the margins, 30 below the page's top edge (text coordinates). */
    @Test
    public void placesShapeAgainstMarginAndPage() {
        PositionSpec spec = new PositionSpec();
        spec.hAlign = "center";
        spec.vRelativeTo = "page";
        spec.vOffset = 30;
        PointF at = new PointF();
        // Across, the shape is centred in the 500-wide margin box: (500 - 100) / 2 = 200. Down,
        // the page top lies 100 above the text top, so an offset of 30 gives -100 + 30 = -70.
        spec.applyPosition(context, at, 100f, Layouts.MODE_PAGE, null);
        assertEquals(200, at.x, 0);
        assertEquals(-70, at.y, 0);

        spec.vOffset = -30;
        // An offset of -30 would give -130, which is above the page, so the result stops at the
        // page's top.
        spec.applyPosition(context, at, 100f, Layouts.MODE_PAGE, null);
        assertEquals("clamped to the page's top", -100, at.y, 0);
    }

    @Test
    public void alignsToMarginOrPageEdges() {
        Position pos = context.getPosition(0);
        // Right of the margin box: 500 - 100 = 400.
        assertEquals(400, PositionSpec.computeAlignedOffset(context, "right", "margin", 100, false, pos), 0);
        // The page's right edge is 550 past the text's left edge, so the result is 550 - 100 =
        // 450; the page's left edge gives -50.
        assertEquals(450, PositionSpec.computeAlignedOffset(context, "outside", "page", 100, false, pos), 0);
        assertEquals(-50, PositionSpec.computeAlignedOffset(context, "inside", "page", 100, false, pos), 0);
        // Down, the margin box is 600 tall (600 - 100 = 500), and the page's bottom lies 700 below
        // the text top (700 - 100 = 600).
        assertEquals(500, PositionSpec.computeAlignedOffset(context, "bottom", "margin", 100, true, pos), 0);
        assertEquals(600, PositionSpec.computeAlignedOffset(context, "bottom", "page", 100, true, pos), 0);
        assertEquals(0, PositionSpec.computeAlignedOffset(context, "left", "column", 100, false, pos), 0);
        // In flow layout the text runs from one page edge to the other.
        reader.setLayoutMode(Layouts.MODE_FLOW);
        assertEquals(-50, PositionSpec.computeAlignedOffset(context, "left", "margin", 100, false, pos), 0);
        assertEquals(-100, PositionSpec.computeAlignedOffset(context, "top", "margin", 100, true, pos), 0);
    }

    @Test
    public void verticalOffsetOnlyWithAlignment() {
        PositionSpec spec = new PositionSpec();
        // Without vAlign there is no offset, and vRelativeTo defaults to "margin".
        assertNull(spec.computeVerticalOffset(context, 20));
        assertEquals("margin", spec.vRelativeTo);
        spec.vAlign = "center";
        // Centred in the 600-tall margin box: (600 - 20) / 2 = 290.
        assertEquals(290, spec.computeVerticalOffset(context, 20), 0);
        // Relative to the paragraph, the two values add: 15 + 40 = 55.
        assertEquals(55, PositionSpec.computeRelativeOffset(context, "paragraph", 15, 40), 0);
    }
}
