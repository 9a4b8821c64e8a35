package app.doc.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import android.graphics.Color;
import android.graphics.Rect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.graphics.PageCanvas;
import app.office.run.RenderItem;
import app.text.style.IndentSettings;
import app.text.style.MeasureContext;

/** A paragraph's batch laid out in its column: indents, alignment and the space around it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RequestBatchTest {

    @Test
    public void aCentredIndentedParagraphStandsInTheMiddleOfItsColumnWithItsSpaceAround() {
        MeasureContext measure = new MeasureContext();
        measure.paragraphProps.alignment = "center";
        measure.paragraphProps.spaceBefore = 10f;
        measure.paragraphProps.spaceAfter = 5f;
        measure.paragraphProps.indent = new IndentSettings();
        measure.paragraphProps.indent.startIndent = 40f;
        RequestBatch batch = new RequestBatch(null, measure, 0);
        batch.submit(new RenderItem("mmmm"));
        RequestBatch plain = new RequestBatch(null, new MeasureContext(), 0);
        plain.submit(new RenderItem("mmmm"));
        Layer layer = new Layer();
        plain.layoutItem(layer, new RectF(0, 0, 240, 100), null, 0);
        float line = plain.measureAt(0);

        batch.layoutItem(layer, new RectF(0, 0, 240, 100), null, 0);
        assertEquals(40, batch.boundsAt(0).left, 0);
        assertEquals(10 + line + 5, batch.measureAt(0), 0.01);
        Bitmap bitmap = Bitmap.createBitmap(240, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        batch.draw(new PageCanvas(bitmap));
        int left = 240;
        int right = 0;
        int top = 100;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 240; x++) {
                if ((bitmap.getPixel(x, y) & 0xFFFFFF) != 0xFFFFFF) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                }
            }
        }
        // the text's middle is the column's (40..240), and it starts below the space before
        assertEquals(140, (left + right) / 2f, 3);
        assertTrue(top >= 10);
    }

    /** The ink bounds (left, top, right, bottom) of a one-run batch drawn at 20, 10. */
    private static Rect ink(RenderItem run) {
        RequestBatch batch = new RequestBatch(null, new MeasureContext(), 0);
        batch.submit(run);
        batch.layoutItem(new Layer(), new RectF(20, 10, 300, 100), null, 0);
        Bitmap bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        batch.draw(new PageCanvas(bitmap));
        Rect r = new Rect(300, 100, 0, 0);
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 300; x++)
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) r.union(x, y);
        return r;
    }

    /** TextRun measures a run in small capitals (its lower-case letters as capitals at 80%), and so it is drawn. */
    @Test
    public void smallCapitalsAreMeasuredAndDrawnAsSmallerCapitals() {
        RenderItem small = new RenderItem("pp");
        small.props.settings.fontSize = 40;
        small.props.settings.caps = 2;
        small.setPaint(new android.text.TextPaint(android.graphics.Paint.ANTI_ALIAS_FLAG));
        small.paint.setTextSize(40);
        RenderItem capitals = new RenderItem("PP");
        capitals.props.settings.fontSize = 32;
        Rect a = ink(small);
        Rect b = ink(capitals);
        // no descender, and as wide as the capitals at 32 (the line's baseline is the run's at 40)
        assertEquals(b.width(), a.width(), 1);
        assertEquals(b.height(), a.height(), 1);
    }

    /**
     * A paragraph's level is its column's sort key: the next column's key goes on where a full
     * column stopped, at a word (a wrapped line does not start with the space it broke at); the
     * first key again lays it out from its start.
     */
    @Test
    public void aParagraphGoesOnInTheNextColumnByItsSortKeyAndStartsAgainAtItsFirst() {
        RequestBatch batch = new RequestBatch(null, new MeasureContext(), 0);
        batch.submit(new RenderItem("aaa bbb ccc ddd eee fff ggg hhh"));
        Layer layer = new Layer();
        RequestBatch word = new RequestBatch(null, new MeasureContext(), 0);
        word.submit(new RenderItem("aaa"));
        word.layoutItem(layer, new RectF(0, 0, 60, 100), null, 0);
        float line = word.measureAt(0) * 1.5f;
        for (int width = 30; width < 90; width++) {
            assertTrue(!batch.layoutItem(layer, new RectF(0, 0, width, line), null, 0));
            assertTrue(!batch.layoutItem(layer, new RectF(0, 0, width, line), null, 256));
            int[] first = batch.rangeOf(0), second = batch.rangeOf(256);
            assertEquals(0, first[0]);
            assertEquals(first[1], second[0]);
            assertTrue(width + " [" + batch.nameAt(256) + "]", batch.nameAt(256).matches("[a-z].*"));
        }
        batch.layoutItem(layer, new RectF(0, 0, 60, 100), null, 0);
        assertEquals(null, batch.rangeOf(256));
        assertEquals(batch.getText().length(), batch.rangeOf(0)[1]);
    }

    /** A line taller than its column goes on in the next column as tall; a taller one lays it out again from its start. */
    @Test
    public void aPartThatRunsPastItsColumnGoesOnInTheNextAndStartsAgainInATallerOne() {
        RequestBatch batch = new RequestBatch(null, new MeasureContext(), 0);
        batch.submit(new RenderItem("aaa bbb ccc"));
        Layer layer = new Layer();
        batch.layoutItem(layer, new RectF(0, 0, 30, 5), null, 0);
        int end = batch.rangeOf(0)[1];
        batch.layoutItem(layer, new RectF(0, 0, 30, 5), null, 256);
        assertEquals(end, batch.rangeOf(256)[0]);
        batch.layoutItem(layer, new RectF(0, 0, 30, 100), null, 512);
        assertEquals(0, batch.rangeOf(512)[0]);
    }
}
