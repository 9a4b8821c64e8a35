/*
 * Checks how TextSelector turns per-line lists of word boxes and a drag rectangle into selected
 * text, one rectangle per line and anchor and end points. Words are matched by where the drag's
 * corners fall. When selectText gets a Canvas, it also paints the selection, and drawHighlights
 * paints search hits, both scaled by setFactor.
 */
package com.Zalratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Word boxes of two lines turned into the selected text and its highlights. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextSelectorTest {

    /**
     * Each word's box comes from set(left, top, right, bottom), and its text carries its own
     * trailing space, so joining the selected words gives spaced text.
     */
    private static TextWord word(String text, float left, float top, float right, float bottom) {
        TextWord w = new TextWord();
        w.set(left, top, right, bottom);
        w.text = text;
        return w;
    }

    /**
     * The boxes on each line touch: each word's right edge is the next word's left edge. The two
     * lines share no rows, 10-20 and 30-40.
     */
    private final List<List<TextWord>> lines = Arrays.asList(
            Arrays.asList(word("The ", 10, 10, 40, 20), word("quick ", 40, 10, 80, 20), word("fox ", 80, 10, 110, 20)),
            Arrays.asList(word("jumps ", 10, 30, 50, 40), word("over", 50, 30, 90, 40)));

    @Test
    public void dragAcrossLinesSelectsFromStartWordToEndWord() {
        TextSelector selector = new TextSelector();
        selector.setPageSize(200, 300);
        // From the middle of "quick" down to the start of "over": the first line is cut on the left,
        // the last on the right.
        assertTrue(selector.selectText(null, lines, new RectF(45, 15, 48, 35)));
        // The start corner (45, 15) lies in "quick" (40-80), and the end corner (48, 35) in
        // "jumps" (10-50). Both words are selected whole, along with everything between them in
        // reading order.
        assertEquals("quick fox jumps ", selector.getSelectedText());
        assertEquals(Arrays.asList(new RectF(40, 10, 110, 20), new RectF(10, 30, 50, 40)), selector.getLineRects());
        assertEquals(new PointF(40, 10), selector.getAnchorPoint());
        // x is the right edge of "jumps"; y is 39, one below that word's bottom of 40.
        assertEquals(new PointF(50, 39), selector.getEndPoint());
    }

    @Test
    public void aDragOverManyLinesKeepsTheirReadingOrder() {
        List<List<TextWord>> page = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Line i covers rows 10 + 20i to 20 + 20i, so line5 spans 110-120 and the drag's
            // bottom at 115 falls inside it.
            page.add(Arrays.asList(word("line" + i + " ", 10, 10 + 20 * i, 60, 20 + 20 * i)));
        }
        TextSelector selector = new TextSelector();
        selector.setPageSize(200, 300);
        assertTrue(selector.selectText(null, page, new RectF(5, 15, 70, 115)));
        assertEquals("line0 line1 line2 line3 line4 line5 ", selector.getSelectedText());
    }

    @Test
    public void highlightsAreDrawnScaledAndTheCurrentHitInItsOwnColour() {
        Bitmap bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        TextSelector selector = new TextSelector();
        selector.setPageSize(200, 300);
        selector.setFactor(2, 5, 5);
        selector.selectText(canvas, lines, new RectF(45, 15, 48, 35));
        // Pixels are read at 2x + 5, 2y + 5, the view position of page point (x, y) under
        // setFactor(2, 5, 5). Page point (60, 15) in "quick" becomes pixel (125, 35).
        int selected = bitmap.getPixel(2 * 60 + 5, 2 * 15 + 5);      // inside "quick" on the view
        assertTrue(Color.blue(selected) > Color.red(selected));
        assertEquals(Color.WHITE, bitmap.getPixel(2 * 20 + 5, 2 * 15 + 5));  // "The" is not selected

        bitmap.eraseColor(Color.WHITE);
        ArrayList<ArrayList<Rect>> hits = new ArrayList<>();
        hits.add(new ArrayList<>(Arrays.asList(new Rect(10, 10, 40, 20))));
        hits.add(new ArrayList<>(Arrays.asList(new Rect(50, 30, 90, 40))));
        selector.drawHighlights(canvas, hits, 1);
        // Pixel (45, 35) is page point (20, 15) in the first hit. Pixel (145, 75) is page point
        // (70, 35) in the second hit, which index 1 makes the current one.
        int other = bitmap.getPixel(2 * 20 + 5, 2 * 15 + 5);
        int current = bitmap.getPixel(2 * 70 + 5, 2 * 35 + 5);
        assertTrue(Color.blue(other) > Color.red(other));
        assertTrue(Color.red(current) > Color.blue(current));
        assertNotEquals(Color.WHITE, current);
    }
}
