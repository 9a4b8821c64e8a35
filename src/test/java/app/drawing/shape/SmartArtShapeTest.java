/*
 * Draws a SmartArtShape with three coloured child boxes and one child whose outline throws, into a
 * white 60 by 40 bitmap. The pixels read back show which parts were painted and in what order. The
 * test also checks that the canvas save count is back to 1 after the failure. Last, it checks that
 * a hidden shape paints nothing.
 */
package app.drawing.shape;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.graphics.PageCanvas;

/** SmartArtShape paints its background in its extent, then its children in order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartArtShapeTest {

    /**
     * Child positions are offsets from the parent's layout. With the parent at (10, 5), a box at
     * (0, 0) sized 10 by 10 covers bitmap x 10..20, y 5..15.
     */
    private static ShapeBase box(float x, float y, float w, float h, int color) {
        ShapeBase shape = new ShapeBase();
        shape.layout = new ShapeLayout();
        shape.layout.x = x;
        shape.layout.y = y;
        shape.getExtent().width = w;
        shape.getExtent().height = h;
        shape.background = new ColorFill(color);
        return shape;
    }

    @Test
    public void drawsBackgroundThenChildrenAndRestoresTheCanvasEvenWhenAChildFails() {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        PageCanvas canvas = new PageCanvas(bitmap);

        SmartArtShape art = new SmartArtShape();
        art.layout = new ShapeLayout();
        art.layout.x = 10;
        art.layout.y = 5;
        art.getExtent().width = 40;
        art.getExtent().height = 30;
        art.background = new ColorFill(Color.YELLOW);
        art.shapes.add(box(0, 0, 10, 10, Color.RED));
        art.shapes.add(box(5, 5, 10, 10, Color.BLUE));      // over the red one
        // It has no background and an outline whose render throws, so drawing stops partway
        // through the child list. art.draw is expected not to pass the exception on.
        ShapeBase broken = box(30, 20, 10, 10, Color.GREEN);
        broken.background = null;
        broken.foreground = new ShapeBase.Outline(null, null, null) {
            @Override
            public void render(PageCanvas c, android.graphics.RectF r) {
                throw new IllegalStateException("broken child");
            }
        };
        art.shapes.add(broken);
        art.shapes.add(box(0, 20, 5, 5, Color.GREEN));      // after the failing child: not drawn
        art.draw(canvas);

        // The parent covers x 10..50, y 5..35. Blue at (15..25, 10..20) is drawn after red and
        // wins at (17, 12). (12, 27) falls in the last green box, which stays yellow because it
        // comes after the failing child.
        assertEquals(Color.WHITE, bitmap.getPixel(5, 2));   // outside the shape
        assertEquals(Color.YELLOW, bitmap.getPixel(45, 30));
        assertEquals(Color.RED, bitmap.getPixel(12, 7));
        assertEquals(Color.BLUE, bitmap.getPixel(17, 12));
        assertEquals(Color.YELLOW, bitmap.getPixel(12, 27));
        // A count of 1 means every save made while drawing was restored, even though a child
        // threw.
        assertEquals(1, canvas.getSaveCount());

        // The same shape redrawn onto a cleared bitmap must leave its background spot at (45, 30)
        // white.
        art.hidden = true;
        bitmap.eraseColor(Color.WHITE);
        art.draw(canvas);
        assertEquals(Color.WHITE, bitmap.getPixel(45, 30));
    }
}
