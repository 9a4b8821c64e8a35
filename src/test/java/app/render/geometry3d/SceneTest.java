/*
 * Tests Scene's projection of a world box onto canvas bounds, and the depth ordering of its
 * polygons. The box spans x 0..2 as depth (2 at the front), y 0..4 across and z 0..1 upward. Back
 * points are shifted up and right by equal amounts. A projected point's z grows toward the viewer.
 * The drawing test checks that the nearer box wins a pixel regardless of the order the boxes were
 * added.
 */
package app.render.geometry3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import app.doc.chart.render3d.shape.Box3D;
import app.doc.chart.render3d.shape.Color3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneTest {
	/**
	 * Bounds are 300 by 200 pixels starting at (10, 20). The three numbers are the world box's x,
	 * y and z extents used below.
	 */
	private final Scene scene = new Scene(new RectF(10, 20, 310, 220), 2, 4, 1);

	@Test
	public void theWorldBoxFillsTheBoundsWithDepthRecedingUpAndRight() {
		Point3 frontLowLeft = scene.project(new Point3(2, 0, 0));
		Point3 backHighRight = scene.project(new Point3(0, 4, 1));
		assertEquals(10, frontLowLeft.x, 1e-6);
		assertEquals(220, frontLowLeft.y, 1e-6);
		assertEquals(310, backHighRight.x, 1e-6);
		assertEquals(20, backHighRight.y, 1e-6);
		Point3 back = scene.project(new Point3(0, 0, 0));
		assertTrue(back.x > frontLowLeft.x && back.y < frontLowLeft.y);
		// Equal right and up offsets mean depth recedes along a 45-degree diagonal.
		assertEquals(back.x - frontLowLeft.x, frontLowLeft.y - back.y, 1e-6);
		// Two points on one line of sight meet on the canvas; the one nearer the viewer has the greater z.
		double shift = (back.x - frontLowLeft.x) / 2;
		double unitY = scene.project(new Point3(0, 1, 0)).x - back.x;
		double unitZ = back.y - scene.project(new Point3(0, 0, 1)).y;
		Point3 far = scene.project(new Point3(0, 1, 0.2));
		Point3 near = scene.project(new Point3(1, 1 + shift / unitY, 0.2 + shift / unitZ));
		assertEquals(far.x, near.x, 1e-6);
		assertEquals(far.y, near.y, 1e-6);
		assertTrue(near.z > far.z);
	}

	@Test
	public void theNearerBoxCoversTheFartherWhateverTheOrderTheyCameIn() {
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		// A white background makes both the red and blue checks meaningful.
		bitmap.eraseColor(Color.WHITE);
		// A red box in front of a taller blue one behind it, added first.
		scene.addPolygon(new Box3D(new Point3(1.5, 1, 0), 0.5, 1, 0.5), Color3.fromColor(Color.RED));
		scene.addPolygon(new Box3D(new Point3(0, 1, 0), 0.5, 1, 1), Color3.fromColor(Color.BLUE));
		scene.draw(new Canvas(bitmap));
		// A point on the red box's front face, below its top. It must be red with no blue, even
		// though blue was added later.
		Point3 middle = scene.project(new Point3(2, 1.9, 0.25));
		int pixel = bitmap.getPixel((int) middle.x, (int) middle.y);
		assertTrue(Color.red(pixel) > 150 && Color.blue(pixel) == 0);
		// At z 0.9 this lies above the red box's top of 0.5, so only the blue box covers it.
		Point3 above = scene.project(new Point3(0.5, 1.5, 0.9));
		pixel = bitmap.getPixel((int) above.x, (int) above.y);
		assertTrue(Color.blue(pixel) > 150 && Color.red(pixel) == 0);
	}
}
