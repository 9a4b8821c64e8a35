/*
 * Drives each annotation tool through the steps the program uses: createTool by key, a page mapper
 * and page index, then a begin, update and finish drag. The test then checks the pixels drawShape
 * paints, the values applyAnnotation writes into a PDFAnnotation, and whether toolKeyOf and
 * loadAnnotation recover the same tool and geometry. Coordinates in the assertions are view
 * pixels, or page units at half their size after subtracting the page's top.
 */
package com.Zalratec.annotation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.Zalratec.FitWidthPageMapper;
import com.tencent.pdfium.PDFAnnotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/**
 * The annotation tools on two 200 x 300 pages shown at twice their size, 10 apart (page 1 starts
 * at 610): drawn on a Canvas, written into a PDFAnnotation and read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotationToolTest {
    /**
     * The array holds width, height pairs for two pages. With a view 400 wide, the 200-wide pages
     * are drawn at scale 2.
     */
    private final FitWidthPageMapper mapper = new FitWidthPageMapper(new float[]{200, 300, 200, 300}, 400, 10);

    private BaseShape drag(int toolKey, int page) {
        BaseShape tool = AnnotationTool.createTool(toolKey);
        tool.setConverter(mapper);
        tool.setPageIndex(page);
        // Page tops sit 610 apart: 300 * 2 for the page plus a gap of 10. The limits then cover
        // that page's 600 view rows.
        float top = page * 610;
        tool.setLimits(top, top + 600);
        // The drag runs from view (100, top + 100) to (300, top + 300). The middle point is passed
        // to updateShape only.
        tool.beginShape(100, top + 100);
        tool.updateShape(200, top + 150);
        tool.finishShape(300, top + 300);
        return tool;
    }

    @Test
    public void toolsDrawTheirShapeOnACanvas() {
        for (int key : new int[]{0, 1, 4, 9}) {
            Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            drag(key, 0).drawShape(new Canvas(bitmap));
            int red = 0;
            for (int x = 0; x < 400; x++) {
                for (int y = 0; y < 400; y++) {
                    // Only pixels exactly equal to opaque Color.RED count, so each tool tested
                    // here has to paint in that colour.
                    red += bitmap.getPixel(x, y) == Color.RED ? 1 : 0;
                }
            }
            assertTrue("tool " + key, red > 100);
        }
    }

    @Test
    public void everyToolIsFoundAgainFromItsAnnotation() {
        for (int key : new int[]{0, 1, 2, 3, 4, 6, 7, 8, 9, 11}) {
            BaseShape tool = drag(key, 0);
            // Markup tools get a rectangle on page 0 set for them.
            if (tool instanceof TextMarkupAnnotation) {
                ((TextMarkupAnnotation) tool).setRects(Collections.singletonList(new RectF(20, 20, 60, 30)), 0);
            }
            // Any tool still without bounds after the drag gets a box set explicitly, so
            // applyAnnotation has something to write.
            if (tool.getBounds() == null) {
                tool.setBounds(new RectF(100, 100, 300, 300));   // the stamp is placed, not dragged
            }
            PDFAnnotation annotation = new PDFAnnotation(tool.getAnnotationSubtype());
            tool.applyAnnotation(annotation);
            // Three checks for each key: the tool's own key, the key read back from the annotation
            // it wrote, and the class a fresh createTool gives for that key.
            assertEquals(key, tool.getToolKey());
            assertEquals(key, AnnotationTool.toolKeyOf(annotation));
            assertSame(tool.getClass(), AnnotationTool.createTool(key).getClass());
        }
    }

    @Test
    public void inkAndArrowAreSavedInPageUnitsAndLoadedBack() {
        InkAnnotation ink = (InkAnnotation) drag(4, 1);
        PDFAnnotation saved = new PDFAnnotation(ink.getAnnotationSubtype());
        ink.applyAnnotation(saved);
        assertArrayEquals(new int[]{255, 0, 0, 255}, saved.e());
        // A stroke 4 view pixels wide becomes 2 page units at scale 2.
        assertEquals(2, saved.d(), 0.001f);                        // 4 px at twice the size
        // The first ink point, view (100, 710) on page 1, maps to page ((100) / 2, (710 - 610) /
        // 2) = (50, 50).
        assertArrayEquals(new float[]{50, 50}, new float[]{saved.h()[0], saved.h()[1]}, 0.01f);
        RectF b = ink.getBounds();
        assertEquals(new RectF(b.left / 2, (b.top - 610) / 2, b.right / 2, (b.bottom - 610) / 2), saved.o());

        InkAnnotation loaded = (InkAnnotation) AnnotationTool.createTool(AnnotationTool.toolKeyOf(saved));
        loaded.setConverter(mapper);
        loaded.setPageIndex(1);
        // The loaded tool gets the original's bounds before loadAnnotation, then must rebuild the
        // same view points and width 4.
        loaded.setBounds(ink.getBounds());
        loaded.loadAnnotation(saved);
        assertEquals(ink.points, loaded.points);
        assertEquals(4, loaded.getStrokeWidth(), 0.001f);

        BaseShape arrow = drag(9, 1);
        PDFAnnotation line = new PDFAnnotation(arrow.getAnnotationSubtype());
        arrow.applyAnnotation(line);
        // The arrow's ends are view (100, 710) and (300, 910). On page 1 they become (50, 50) and
        // (150, 150).
        assertArrayEquals(new float[]{50, 50, 150, 150}, java.util.Arrays.copyOf(line.c(), 4), 0.01f);
        ArrowAnnotation back = (ArrowAnnotation) AnnotationTool.createTool(AnnotationTool.toolKeyOf(line));
        back.setConverter(mapper);
        back.setPageIndex(1);
        back.loadAnnotation(line);
        // Loading reverses the mapping: page (150, 150) goes back to view (300, 610 + 150 * 2) =
        // (300, 910).
        assertEquals(new PointF(300, 910), back.arrowPoints[1]);
        assertNotNull(new AnnotationInfo(line).linePoints);
    }

    @Test
    public void aShapeWithoutBoundsCommitsNothing() {
        PDFAnnotation annotation = new PDFAnnotation(5);
        BaseShape square = AnnotationTool.createTool(0);
        square.setConverter(mapper);
        // The square was never dragged, so it has no bounds. The assertions show applyAnnotation
        // then leaves both checked fields of the annotation null.
        square.applyAnnotation(annotation);
        assertNull(annotation.e());
        assertNull(annotation.o());
    }
}
