/*
 * Checks CropSelection's edits on a PageItem. A drag shifts offsets and bounds, a corner resize
 * scales while keeping the aspect, and rotate90 adds 90 degrees, swaps the page size and turns the
 * bounds about their centre.
 */
package com.Zalratec.page;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import com.Zalratec.FitWidthPageMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A crop box over a 200 x 300 page shown at twice its size: moved, then resized, then turned. */
@RunWith(RobolectricTestRunner.class)
public class CropSelectionTest {

    @Test
    public void moveRecordsOffsetsResizeRecordsScaleAndRotateTurnsThePage() {
        PageItem page = new PageItem();
        page.index = 0;
        page.bounds = new RectF(0, 0, 200, 300);
        page.pageWidth = 200;
        page.pageHeight = 300;
        CropSelection crop = new CropSelection();
        crop.setPageMapper(new FitWidthPageMapper(new float[]{200, 300}, 400, 10));
        crop.setViewSize(400, 1000);
        crop.setSelectedPage(page);
        crop.setCropRect(new RectF(0, 0, 400, 600));

        // The 400 x 600 crop box over a 200 x 300 page makes two view pixels per page unit, so the
        // drag of (20, 10) becomes offsets (10, 5).
        crop.startMove(100, 100);
        crop.updateMove(120, 110);
        crop.endMove(120, 110);
        assertEquals(10, page.offsetX, 0.01f);
        assertEquals(5, page.offsetY, 0.01f);
        assertEquals(new RectF(10, 5, 210, 305), page.bounds);

        // Dragging the corner by (-40, -30) keeps the box's shape: the larger shrink (-10%) wins.
        crop.startResize(420, 610);
        crop.updateResize(380, 580);
        crop.endResize(380, 580);
        assertEquals(new RectF(10, 5, 190, 275), page.bounds);
        assertEquals(0.9f, page.scaleX, 0.001f);

        // The bounds (10, 5, 190, 275) turn about their centre (100, 140): 180 x 270 becomes 270 x
        // 180, giving (-35, 50, 235, 230).
        crop.rotate90();
        assertEquals(90, page.rotation);
        assertEquals(300, page.pageWidth);
        assertEquals(new RectF(-35, 50, 235, 230), page.bounds);
    }

    @Test
    public void turningThePageTwiceTurnsItUpsideDown() {
        // No page mapper or view size is set here; rotation alone still works, and the second turn
        // restores the width and bounds.
        PageItem page = new PageItem();
        page.bounds = new RectF(0, 0, 200, 300);
        page.pageWidth = 200;
        page.pageHeight = 300;
        CropSelection crop = new CropSelection();
        crop.setSelectedPage(page);
        crop.setCropRect(new RectF(0, 0, 400, 600));
        crop.rotate90();
        crop.rotate90();
        assertEquals(180, page.rotation);
        assertEquals(200, page.pageWidth);
        assertEquals(new RectF(0, 0, 200, 300), page.bounds);
    }
}
