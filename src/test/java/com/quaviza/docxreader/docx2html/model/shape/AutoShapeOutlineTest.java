package com.quaviza.docxreader.docx2html.model.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import java.util.Collections;

import org.apache.poi.external.and.awt.Shape;
import org.apache.poi.external.and.awt.geom.Rectangle2D;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.reader.core.word.model.shape.ShapeAttributes;
import app.reader.core.word.model.shape.ShapeNode;

/** A VML autoshape's outline and text rectangle from its preset geometry, in its frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoShapeOutlineTest {

    /**
     * Every shape gets the same frame, 10pt in from left and top and 80 by 40pt, so it spans
     * 10..90 across and 10..50 down.
     */
    private static AutoShape shape(int type) {
        return new AutoShape(new ShapeNode(type, new ShapeAttributes(Collections.singletonMap(
                "style", "position:absolute;margin-left:10pt;margin-top:10pt;width:80pt;height:40pt"))));
    }

    private static RectF bounds(Shape outline) {
        RectF r = new RectF();
        ((ShapeGeometries.Outline) outline).path.computeBounds(r, true);
        return r;
    }

    @Test
    public void outlineAndTextRectFollowThePresetInsideTheFrame() {
        AutoShape triangle = shape(5);
        // Type 5's outline fills the whole frame. Its text box is 10 + 80/4 = 30 to 10 + 60 = 70
        // across, and 10 + 40/2 = 30 to 50 down.
        assertEquals(new RectF(10, 10, 90, 50), bounds(triangle.getOutline()));
        // The triangle's text box: x1..x3 across (a quarter to three quarters), vc..b down.
        assertEquals(new RectF(30, 30, 70, 50), bounds(triangle.getTextRectOutline()));

        // A type without a preset keeps its frame.
        Shape frame = shape(0).getOutline();
        assertTrue(frame instanceof Rectangle2D.Float);
        assertEquals(80.0, ((Rectangle2D) frame).getWidth(), 0.0);
    }
}
