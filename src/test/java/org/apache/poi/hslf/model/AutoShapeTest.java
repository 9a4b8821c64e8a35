package org.apache.poi.hslf.model;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import org.apache.poi.external.and.awt.geom.Rectangle2D;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.graphics.PageCanvas;

/** A legacy-presentation AutoShape laid out from its DrawingML preset and drawn on a page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoShapeTest {

    /**
     * A shape on a fresh sheet with the given anchor, filled red and with no line.
     */
    private static AutoShape shape(int type, float x, float y, float w, float h) throws Exception {
        AutoShape shape = new AutoShape(type);
        shape.setSheet(new Sheet(new SlideShow(new HSLFSlideShow())));
        shape.setAnchor(new Rectangle2D.Float(x, y, w, h));
        shape.setEscherProperty((short) 385, 0x0000FF);     // fill colour, BGR: red
        shape.setEscherProperty((short) 511, 0x80000);      // line off
        return shape;
    }

    private static Bitmap draw(AutoShape shape) {
        // The bitmap is larger than every anchor used, so pixels outside the anchor can be
        // checked.
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        PageCanvas canvas = new PageCanvas(bitmap);
        shape.draw(canvas);
        // A save count back at 1 shows that every save in draw was matched by a restore.
        assertEquals(1, canvas.getSaveCount());
        return bitmap;
    }

    @Test
    public void presetGeometryFillsTheAnchorAndFollowsTheAdjustValue() throws Exception {
        // Type 5 is the isosceles triangle: apex at the top centre, base along the bottom.
        AutoShape triangle = shape(5, 10, 10, 80, 40);
        triangle.layoutShape();
        RectF bounds = new RectF();
        triangle.geom.shapes.get(0).getPath().computeBounds(bounds, true);
        // The path is built in shape-local space: it starts at 0,0 with the anchor's 80x40 size,
        // not at the 10,10 offset.
        assertEquals(new RectF(0, 0, 80, 40), bounds);
        Bitmap bitmap = draw(shape(5, 10, 10, 80, 40));
        assertEquals(Color.RED, bitmap.getPixel(50, 45));   // near the base
        assertEquals(Color.WHITE, bitmap.getPixel(13, 13)); // anchor corner, outside the triangle
        assertEquals(Color.WHITE, bitmap.getPixel(95, 55)); // outside the anchor

        // Type 2, the rounded rectangle: the default corner is a sixth of the short side, an
        // adjust value of 10800 (half of 21600) rounds the ends fully.
        assertEquals(Color.RED, draw(shape(2, 0, 0, 80, 40)).getPixel(4, 4));
        // With the default corner 40 / 6 ≈ 6.7, pixel (4,4) lies inside the shape. With 10800 the
        // radius is 20 around (20,20), and (4,4) is 22.6 away, outside the arc.
        AutoShape pill = shape(2, 0, 0, 80, 40);
        pill.setAdjustmentValue(0, 10800);
        Bitmap round = draw(pill);
        assertEquals(Color.WHITE, round.getPixel(4, 4));
        assertEquals(Color.RED, round.getPixel(40, 20));
    }

    @Test
    public void lineAndArrowsComeFromTheEscherOptions() throws Exception {
        AutoShape line = shape(20, 0, 0, 50, 0);
        line.setEscherProperty((short) 511, 0x80008);       // line on
        line.setEscherProperty((short) 448, 0x00FF00);      // green
        line.setEscherProperty((short) 459, 25400);         // 2 pt
        line.setEscherProperty((short) 462, 1);             // dashes
        line.setEscherProperty((short) 465, 2);             // stealth arrow at the end
        line.layoutShape();
        assertEquals(Color.GREEN, line.ln.fill.color);
        // 25400 EMU at 12700 EMU per point gives 2 pt.
        assertEquals(2f, line.ln.width, 0f);
        assertEquals("sysDash", line.ln.dashPreset);
        // Only the end arrow was set, so the start has none.
        assertEquals(null, line.ln.headEnd);
        assertEquals("stealth", line.ln.tailEnd.type);

        line.setEscherProperty((short) 511, 0x80000);       // line off: no line style at all
        // ln is cleared first, so the check shows that layoutShape builds no line style while the
        // line is off.
        line.ln = null;
        line.layoutShape();
        assertEquals(null, line.ln);

        // Without fill flags, the sheet completes them by shape type: a rectangle is filled, a
        // line is not; the completion runs once per option record.
        for (int type : new int[]{1, 20}) {
            AutoShape bare = new AutoShape(type);
            bare.setAnchor(new Rectangle2D.Float(0, 0, 10, 10));
            // Property 447 holds the fill flags. -1 is written, and setSheet fills it in by shape
            // type.
            bare.setEscherProperty((short) 447, -1);
            Sheet sheet = new Sheet(new SlideShow(new HSLFSlideShow()));
            bare.setSheet(sheet);
            assertEquals(type == 1 ? 0x1C : 0, bare.getEscherProperty((short) 447));
            // Writing -1 again and setting the same sheet again does not complete a second time:
            // the property then reads 0 for both types.
            bare.setEscherProperty((short) 447, -1);
            bare.setSheet(sheet);
            assertEquals(0, bare.getEscherProperty((short) 447));
        }
    }
}
