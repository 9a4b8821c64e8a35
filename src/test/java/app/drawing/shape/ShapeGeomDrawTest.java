/*
 * Checks that shape geometry, fills, a picture shape and a dashed line paint the expected colours
 * into a white 100 by 80 bitmap, read back pixel by pixel with getPixel. Each test draws through
 * one PageCanvas that wraps the bitmap, so the canvas output and the pixel reads share that
 * bitmap. The rectangle helper builds a one-path ShapeGeom from four corners, and line makes a
 * solid-colour LineStyle. The first test covers solid, pattern and picture fills and a dashed
 * stroke. The second covers the path modes "darken" and "none" and a line with noFill.
 */
package app.drawing.shape;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.document.util.AndroidHost;
import app.graphics.PageCanvas;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeGeomDrawTest {
    /**
     * Recreated white before every test, so each test only reads pixels that its own drawing
     * changed.
     */
    private Bitmap bitmap;
    private PageCanvas canvas;

    @Before
    public void setUp() {
        bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // Every draw in the tests goes through this canvas, so it paints straight into bitmap.
        canvas = new PageCanvas(bitmap);
    }

    /** A closed rectangle outline from (left, top) to (right, bottom). */
    private static ShapeGeom rectangle(float left, float top, float right, float bottom, boolean outlined) {
        ShapeStyle style = new ShapeStyle();
        style.closed = true;
        // The last argument is stored as the style's filled flag. The solid box and the "none" box
        // pass true; the pattern and "darken" boxes pass false.
        style.filled = outlined;
        float[][] points = {{left, top}, {right, top}, {right, bottom}, {left, bottom}};
        for (int i = 0; i < points.length; i++) {
            PathPart part = new PathPart();
            // Point 0 starts the path with MOVE and the other three corners add LINE parts. The
            // CLOSE part added after the loop joins the last corner back to the first.
            part.type = i == 0 ? PathPart.MOVE : PathPart.LINE;
            part.x1 = points[i][0];
            part.y1 = points[i][1];
            style.pathParts.add(part);
        }
        PathPart close = new PathPart();
        close.type = PathPart.CLOSE;
        style.pathParts.add(close);
        ShapeGeom geom = new ShapeGeom();
        geom.shapes.add(style);
        return geom;
    }

    /**
     * Gives a stroke with a solid colour fill, used as the outline passed to draw or called
     * directly through drawLine.
     */
    private static LineStyle line(int color, float width) {
        LineStyle line = new LineStyle();
        line.fill = new SolidFill(color);
        line.width = width;
        return line;
    }

    @Test
    public void solidPatternAndPictureFillsAndDashedLineDrawIntoTheBitmap() throws Exception {
        // Solid red fill with a 2 px blue outline, x 10..40, y 10..30.
        rectangle(10, 10, 40, 30, true).draw(canvas, new SolidFill(Color.RED), line(Color.BLUE, 2), new RectF(10, 10, 40, 30));
        // Pattern 24 (dark horizontal): rows 0 and 1 of every 4 in green on yellow, x 50..90, y 10..30.
        PatternFill pattern = new PatternFill(new AndroidHost(RuntimeEnvironment.getApplication()));
        pattern.fillMode = 24;
        pattern.foreground = Color.GREEN;
        pattern.background = Color.YELLOW;
        rectangle(50, 10, 90, 30, false).draw(canvas, pattern, null, new RectF(50, 10, 90, 30));
        // A picture of two pixels, red and green, stretched over x 10..50, y 40..60.
        File png = File.createTempFile("picture", ".png");
        Bitmap image = Bitmap.createBitmap(new int[]{Color.RED, Color.GREEN}, 2, 1, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PictureShape picture = new PictureShape();
        picture.picFill = new BlipFill(new AndroidHost(RuntimeEnvironment.getApplication()));
        picture.picFill.imagePath = png.getPath();
        // The fields are set on the object that getCurrentBounds returns, and the assertions below
        // expect draw to place the picture there.
        ShapeBounds bounds = picture.getCurrentBounds();
        bounds.x = 10;
        bounds.y = 40;
        bounds.width = 40;
        bounds.height = 20;
        picture.draw(canvas);
        // Dashed black line along y = 70, 2 px wide: "dash" is 6 px drawn, 8 px gap.
        LineStyle dashed = line(Color.BLACK, 2);
        dashed.dashPreset = "dash";
        dashed.drawLine(canvas, new PointF(0, 70), new PointF(100, 70));

        // (25, 20) is inside the box and red, and (10, 20) is on the left edge, under the 2 px
        // blue outline. (5, 20) lies left of the box and (25, 35) lies below it, so both stay
        // white.
        assertEquals(Color.RED, bitmap.getPixel(25, 20));
        assertEquals(Color.BLUE, bitmap.getPixel(10, 20));
        assertEquals(Color.WHITE, bitmap.getPixel(5, 20));
        assertEquals(Color.WHITE, bitmap.getPixel(25, 35));

        // The asserted rows follow the pattern counted from y = 0 of the bitmap. Rows 20 and 21
        // are 0 and 1 modulo 4, so they are green; 22 and 23 are 2 and 3, so they are yellow.
        assertEquals(Color.GREEN, bitmap.getPixel(70, 20));
        assertEquals(Color.GREEN, bitmap.getPixel(70, 21));
        assertEquals(Color.YELLOW, bitmap.getPixel(70, 22));
        assertEquals(Color.YELLOW, bitmap.getPixel(70, 23));
        assertEquals(Color.WHITE, bitmap.getPixel(95, 20));

        // Two source pixels over 40 px give x 10..30 in red and 30..50 in green, so 12 is red and
        // 47 is green. 55 is right of the picture and 62 is below its bottom at 60, so both stay
        // white.
        assertEquals(Color.RED, bitmap.getPixel(12, 50));
        assertEquals(Color.GREEN, bitmap.getPixel(47, 50));
        assertEquals(Color.WHITE, bitmap.getPixel(55, 50));
        assertEquals(Color.WHITE, bitmap.getPixel(30, 62));

        // A 2 px stroke on y = 70 covers row 69. The dash repeats every 14 px: x 0..6 drawn, 6..14
        // gap, 14..20 drawn. So x 2 and 16 are black and x 10 is white, and row 73 is off the
        // stroke.
        assertEquals(Color.BLACK, bitmap.getPixel(2, 69));
        assertEquals(Color.WHITE, bitmap.getPixel(10, 69));
        assertEquals(Color.BLACK, bitmap.getPixel(16, 70));
        assertEquals(Color.WHITE, bitmap.getPixel(2, 73));
    }
    @Test
    public void pathModeDarkensTheFillAndModeNoneOrAHiddenLinePaintsNothing() {
        ShapeGeom darkened = rectangle(10, 10, 40, 30, false);
        darkened.shapes.get(0).mode = "darken";
        darkened.draw(canvas, new SolidFill(Color.RED), null, new RectF(10, 10, 40, 30));
        ShapeGeom unfilled = rectangle(50, 10, 90, 30, true);
        unfilled.shapes.get(0).mode = "none";
        LineStyle hidden = line(Color.BLUE, 2);
        hidden.fill.noFill = true;
        unfilled.draw(canvas, new SolidFill(Color.RED), hidden, new RectF(50, 10, 90, 30));

        // "darken" keeps 60% of each channel.
        assertEquals(Color.rgb(153, 0, 0), bitmap.getPixel(25, 20));
        // Both inside the box at (70, 20) and on its left edge at (50, 20), where a 2 px outline
        // would fall, the bitmap stays white.
        assertEquals(Color.WHITE, bitmap.getPixel(70, 20));
        assertEquals(Color.WHITE, bitmap.getPixel(50, 20));
    }
}
