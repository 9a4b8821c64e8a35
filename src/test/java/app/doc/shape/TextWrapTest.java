/*
 * Checks how TextWrap.drawShape adds a MotionState band for a text cell that meets a frame widened
 * by the wrap margins, and how a not-beside wrap blocks an open cell across the whole width.
 */
package app.doc.shape;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import app.drawing.shape.ShapeSpan;
import app.text.style.FrameProperties;
import app.text.style.MotionBase;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextWrapTest {

    /**
     * The cell's position is its top and end is its bottom; closed marks the cell as closed.
     */
    private static ShapeSpan cell(float top, float end, boolean closed) {
        ShapeSpan cell = new ShapeSpan();
        cell.position = top;
        cell.end = end;
        cell.closed = closed;
        return cell;
    }

    @Test
    public void framesKeepTheLinesTheyOverlapOutOfTheirWidenedBand() {
        TextWrap wrap = new TextWrap();
        wrap.marginLeft = wrap.marginRight = wrap.marginTop = wrap.marginBottom = 5;
        ArrayList<MotionBase> bands = new ArrayList<>();
        // With margins of 5, the band covers 5..95 across and 45..115 down.
        RectF frame = new RectF(10, 50, 90, 110);

        wrap.drawShape(null, bands, cell(40, 47, false), frame);    // ends in the top margin
        wrap.drawShape(null, bands, cell(114, 130, false), frame);  // starts in the bottom margin
        wrap.drawShape(null, bands, cell(0, 200, false), frame);    // covers the frame
        wrap.drawShape(null, bands, cell(0, 44, false), frame);     // above the band
        // Cells at 0..44 and 115..130 do not get into 45..115, so they add no band; the first
        // three cells each add one.
        wrap.drawShape(null, bands, cell(115, 130, false), frame);  // below it

        assertEquals(3, bands.size());
        MotionState first = (MotionState) bands.get(0);
        assertEquals(5f, first.left, 0f);
        assertEquals(95f, first.right, 0f);
        // The band's left, right and limit are the frame's edges widened by the margins.
        assertEquals(115f, first.limit, 0f);
        // The second band starts at its cell's top, 114, and not at the band's top.
        assertEquals(114f, ((MotionState) bands.get(1)).position, 0f);
    }

    @Test
    public void aFrameThatAllowsNoTextBesideItBlocksOpenCellsWhole() {
        TextWrap wrap = new TextWrap();
        FrameProperties props = new FrameProperties();
        props.wrap = FrameProperties.WRAP_NOT_BESIDE;
        wrap.copyFrom(props);
        ArrayList<MotionBase> bands = new ArrayList<>();
        RectF frame = new RectF(10, 50, 90, 110);

        wrap.drawShape(null, bands, cell(60, 70, false), frame);
        wrap.drawShape(null, bands, cell(60, 70, true), frame);

        // An open cell is blocked across the whole line, from -Float.MAX_VALUE to Float.MAX_VALUE.
        assertEquals(-Float.MAX_VALUE, ((MotionState) bands.get(0)).left, 0f);
        assertEquals(Float.MAX_VALUE, ((MotionState) bands.get(0)).right, 0f);
        // A closed cell is only kept beside the frame, starting from the frame's own left edge,
        // 10.
        assertEquals(10f, ((MotionState) bands.get(1)).left, 0f);
    }
}
