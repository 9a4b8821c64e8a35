/*
 * Before each test, PDFBox draws two lines of 12 pt Helvetica and a filled rectangle on a
 * 200×300-point first page, adds a blank 400×200 second page, and saves the file. PDFium then
 * opens the file and loads page 0. Both handles are plain longs shared by the tests, and the page
 * is closed before the document. One test checks the page count, the page sizes and the pixels of
 * a half-size render; the other loads a text page from the same page handle.
 */
package com.tencent.pdfium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Opens a two-page PDF made here with PDFBox through PDFium (its natives stand in under
 * Robolectric): sizes, a rendered page, the text with its char boxes, and search hits.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFiumTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final PDFium pdfium = new PDFium();
    private long doc;
    private long page;

    @Before
    public void open() throws Exception {
        File file = tmp.newFile("two.pdf");
        try (PDDocument pdf = new PDDocument()) {
            PDPage first = new PDPage(new PDRectangle(200, 300));
            pdf.addPage(first);
            pdf.addPage(new PDPage(new PDRectangle(400, 200)));
            try (PDPageContentStream out = new PDPageContentStream(pdf, first)) {
                out.beginText();
                out.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                // PDF coordinates run up from the bottom-left corner: the first baseline is 250
                // points up, and after the -20 offset the second is 230 points up.
                out.newLineAtOffset(20, 250);
                out.showText("Hello PDF world");
                out.newLineAtOffset(0, -20);
                out.showText("second pdf line");
                out.endText();
                out.addRect(20, 100, 100, 50);
                out.fill();
            }
            pdf.save(file);
        }
        doc = pdfium.openDocument(file.getPath(), null);
        page = pdfium.loadPage(doc, 0);
    }

    @After
    public void close() {
        pdfium.closePage(page);
        pdfium.closeDocument(doc);
    }

    @Test
    public void measuresAndRendersPages() {
        assertNotEquals(0, doc);
        assertEquals(2, pdfium.getPageCount(doc));
        // Sizes come back flat, as width and height pairs for pages 0 and 1.
        assertArrayEquals(new float[]{200, 300, 400, 200}, pdfium.getPagesSize(doc, 0, 2), 0.01f);

        Bitmap bitmap = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888);
        pdfium.renderPage(doc, page, 0, 0, 100, 150, bitmap, true);
        // The filled rectangle (20,100)-(120,150) in page points lands at (10,75)-(60,100) at half size.
                assertEquals(Color.BLACK, bitmap.getPixel(35, 87));
        assertEquals(Color.WHITE, bitmap.getPixel(90, 140));
        int dark = 0;
        for (int x = 10; x < 60; x++) {
            // Row 22 at half size is 44 points down, or 256 points up the page, just above the 250
            // baseline and inside the capitals. Columns 10 to 60 cover points 20 to 120.
            dark += Color.red(bitmap.getPixel(x, 22)) < 128 ? 1 : 0;   // through the first line of text
        }
        assertTrue(dark > 3);
    }

    @Test
    public void readsTextBoxesAndFindsMatches() {
        long text = pdfium.loadTextPage(page);
        int count = pdfium.getCharCount(text);
        assertEquals("Hello PDF world\nsecond pdf line", pdfium.getPageText(text, 0, count).trim());

        float[] h = pdfium.getCharBoxInPageCoords(text, 0, 1);
        assertEquals(20, h[0], 0.5f);
        // The asserts read the box as left, top, right, bottom in points with y pointing up: the H
        // rises past 255 and rests on the 250 baseline.
        assertTrue(h[1] > 255 && h[3] <= 250.5f && h[2] > h[0]);

        byte[] pattern = "pdf".getBytes(StandardCharsets.UTF_16LE);
        ArrayList<ArrayList<Rect>> hits = pdfium.search(pattern, 0, text, 300, 200, 0);
        // "pdf" matches both "PDF" on the first line and "pdf" on the second, so case is ignored
        // here.
        assertEquals(2, hits.size());
        Rect second = hits.get(1).get(0);
        // The second hit straddles y 70, which is the second baseline (230 points up a 300-point
        // page) counted down from the top.
        assertTrue(second.top < 70 && second.bottom >= 70 && second.left > 50 && second.right < 120);
        // With 10 as the last argument, the "PDF" at chars 6 to 8 of "Hello PDF world" drops out,
        // leaving one hit.
        assertEquals(1, pdfium.search(pattern, 0, text, 300, 200, 10).size());
        pdfium.closeTextPage(text);
    }
}
