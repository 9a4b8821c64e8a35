/*
 * Lays out and draws TxTextBody paragraphs, each built from one styled run, onto native-graphics
 * bitmaps. Layout is checked through line counts and heights. Drawing is checked by counting
 * pixels near a colour within bands of rows derived from those heights. The tests cover wrapping
 * with per-paragraph colours, merging a paragraph into the previous one with backspace, and a
 * symbol font remapping the run's display text. Layout runs before drawing, hit-testing or reading
 * heights, because all of them depend on the computed per-paragraph layouts.
 */
package com.quaviza.pptxreader.txtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.document.util.AndroidHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TxTextBodyDrawTest {
    private final AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());

    /**
     * The character style is set before setText, and the run is the paragraph's only run, so its
     * colour, size and weight decide every glyph.
     */
    private TxTextParagraph paragraph(String text, int color, float size, boolean bold) {
        TxTextEditor run = new TxTextEditor();
        run.charStyle.color = color;
        run.charStyle.fontSize = size;
        run.charStyle.bold = bold;
        run.setText(text);
        TxTextParagraph para = new TxTextParagraph(host);
        para.addRun(run);
        return para;
    }

    /** Pixels in rows [top, bottom) whose colour is near the given one. */
    public static int count(Bitmap bitmap, int color, int top, int bottom) {
        int n = 0;
        // Rows are clamped to 0 and the bitmap height, so a band that reaches past the image
        // counts only the rows it really has.
        for (int y = Math.max(0, top); y < Math.min(bottom, bitmap.getHeight()); y++)
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // Each channel may differ by up to 59, so anti-aliased edge pixels of the same hue
                // still count while white and the other test colour do not.
                if (Math.abs(Color.red(p) - Color.red(color)) < 60 && Math.abs(Color.green(p) - Color.green(color)) < 60
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 60)
                    n++;
            }
        return n;
    }

    @Test
    public void twoParagraphsWrapInTheBoxWidthAndDrawInTheirOwnColours() {
        TxTextBody body = new TxTextBody();
        // Left and right insets of 5 leave 140px of the 150px box for wrapping, and the top inset
        // moves the first line down 5px.
        body.bodyProps.leftInset = body.bodyProps.rightInset = 5;
        body.bodyProps.topInset = 5;
        TxTextParagraph first = paragraph("Quarterly sales grew in every region", Color.RED, 20, true);
        TxTextParagraph second = paragraph("Notes", Color.BLUE, 14, false);
        body.addParagraph(first);
        body.addParagraph(second);
        RectF bounds = new RectF(0, 0, 150, 200);

        body.layoutText(bounds, -1);

        assertTrue("the long paragraph wraps in 140px", first.layout.getLineCount() >= 2);
        assertEquals(1, second.layout.getLineCount());
        // The measured height is the two paragraph heights plus the top inset of 5; no bottom
        // inset is set.
        assertEquals(first.getLayoutHeight(0) + second.getLayoutHeight(0) + 5, body.measureHeight(150), 0.01f);

        Bitmap bitmap = Bitmap.createBitmap(150, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        body.draw(new Canvas(bitmap), bounds);
        // The second paragraph starts at the top inset plus the rounded first paragraph height,
        // and the checks below keep 2 rows of slack around each boundary for rounding and glyph
        // overhang.
        int split = 5 + Math.round(first.getLayoutHeight(0));
        int end = split + Math.round(second.getLayoutHeight(0));
        assertTrue(count(bitmap, Color.RED, 5, split) > 50);
        assertEquals(0, count(bitmap, Color.BLUE, 0, split - 2));
        assertTrue(count(bitmap, Color.BLUE, split, end) > 10);
        assertEquals(0, count(bitmap, Color.RED, split + 2, 200));
        assertEquals(0, count(bitmap, Color.BLUE, end + 2, 200));
    }

    @Test
    public void backspaceAtAParagraphStartMergesItIntoThePreviousOneAndHidesIt() {
        TxTextBody body = new TxTextBody();
        TxTextParagraph first = paragraph("One", Color.RED, 20, false);
        TxTextParagraph second = paragraph("Two", Color.BLUE, 20, false);
        body.addParagraph(first);
        body.addParagraph(second);
        RectF bounds = new RectF(0, 0, 200, 100);
        body.layoutText(bounds, -1);
        body.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)), bounds);
        float oneParagraph = first.getLayoutHeight(0);

        // The y given lies 2px below the first paragraph's height, so it falls in the second
        // paragraph, and the caret lands at its start.
        body.selectParagraphAt(1, oneParagraph + 2);   // caret before "Two"
        assertEquals(0, second.getCursor());
        body.insertText("", true);                       // backspace

        assertEquals("OneTwo", first.getText());
        assertTrue(second.hasBullet());
        body.layoutText(bounds, -1);
        // After relayout the body is only as tall as the first paragraph, so the emptied paragraph
        // adds no height.
        assertEquals(first.getLayoutHeight(0), body.getParagraphsHeight(), 0.01f);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        body.draw(new Canvas(bitmap), bounds);
        // the merged text takes on the style it is appended to; the emptied paragraph draws nothing
        assertEquals(0, count(bitmap, Color.BLUE, 0, 100));
        assertTrue(count(bitmap, Color.RED, 0, Math.round(oneParagraph)) > 40);
        assertEquals(0, count(bitmap, Color.RED, Math.round(oneParagraph) + 2, 100));
    }

    @Test
    public void aSymbolFontMovesTheRunTextToTheSymbolPage() {
        TxTextEditor run = new TxTextEditor();
        TxTextFragment theme = new TxTextFragment();
        // A theme font reference like this does not count as a concrete font name, so only the
        // later Wingdings fragment sets one.
        theme.typeface = "+mn-lt";
        run.charStyle.addFragment(theme);
        assertTrue(!run.charStyle.hasFontName());
        TxTextFragment wingdings = new TxTextFragment();
        wingdings.typeface = "Wingdings";
        run.charStyle.addFragment(wingdings);
        run.setText("A\u00e9\u4e2d");
        assertEquals("Wingdings", run.charStyle.getFontName());
        // Under the symbol font, characters up to U+00FF move to the U+F000 page ('A' 0x41 becomes
        // 0xF041, 'é' 0xE9 becomes 0xF0E9), while the CJK character is left as it is.
        assertEquals("\uf041\uf0e9\u4e2d", run.getDisplayText());
    }
}
