package com.quaviza.cchart.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The chart kinds without axes of their own (pie, doughnut, radar), parsed and drawn as
 * ChartRendererTest draws a chart part.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartElementsTest {
	private static final int W = 600;
	private static final int H = 400;
	/**
	 * Opaque ARGB, matched exactly against the pixels.
	 */
	private static final int RED = 0xFFFF0000;
	private static final int BLUE = 0xFF0000FF;
	private static final int GREEN = 0xFF00FF00;

	private static String pts(String... values) {
		StringBuilder xml = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			xml.append("<c:pt idx=\"" + i + "\"><c:v>" + values[i] + "</c:v></c:pt>");
		}
		return xml.toString();
	}

	/**
	 * One series, S, at idx and order 0. Per-point XML (dPt, spPr, explosion) goes before its
	 * values.
	 */
	private static String ser(String points, String... values) {
		return "<c:ser><c:idx val=\"0\"/><c:order val=\"0\"/><c:tx><c:v>S</c:v></c:tx>" + points
				+ "<c:val><c:numRef><c:numCache><c:formatCode>General</c:formatCode>" + pts(values)
				+ "</c:numCache></c:numRef></c:val></c:ser>";
	}

	/**
	 * A data point's own fill, which overrides the series colour for that one slice.
	 */
	private static String dPt(int idx, String rgb) {
		return "<c:dPt><c:idx val=\"" + idx + "\"/><c:spPr><a:solidFill><a:srgbClr val=\"" + rgb + "\"/></a:solidFill></c:spPr></c:dPt>";
	}

	private static String chart(String plot) {
		return "<c:chartSpace xmlns:c=\"urn:c\" xmlns:a=\"urn:a\"><c:chart><c:autoTitleDeleted val=\"1\"/><c:plotArea>"
				+ plot + "</c:plotArea></c:chart></c:chartSpace>";
	}

	private static Bitmap draw(String xml) throws Exception {
		return ChartRendererTest.draw(xml);
	}

	/** The pixels of exactly that colour in columns from x0 to x1. */
	private static int count(Bitmap bitmap, int color, int x0, int x1) {
		// Only exact matches count, so anti-aliased edges are left out and the ratios hold only
		// approximately.
		int count = 0;
		for (int x = x0; x < x1; x++) {
			for (int y = 0; y < H; y++) {
				count += bitmap.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void pieSlicesStandInTheirPointFillsClockwiseFromTheFirstAngleWithAreasInProportion() throws Exception {
		Bitmap bitmap = draw(chart("<c:pieChart><c:varyColors val=\"1\"/>"
				+ ser(dPt(0, "FF0000") + dPt(1, "0000FF") + dPt(2, "00FF00") + "<c:explosion val=\"10\"/>", "10", "20", "30")
				+ "<c:firstSliceAng val=\"90\"/></c:pieChart>").replace("</c:plotArea>", "</c:plotArea><c:legend><c:legendPos val=\"r\"/></c:legend>"));
		// Everything right of 89% of the width is taken as the legend. The pie is counted only to
		// its left.
		int legend = (int) (W * .89f);
		int red = count(bitmap, RED, 0, legend);
		// Areas follow the values 10 : 20 : 30, within a tenth of red's count.
		assertEquals(2 * red, count(bitmap, BLUE, 0, legend), red / 10);
		assertEquals(3 * red, count(bitmap, GREEN, 0, legend), red / 10);
		// The first slice (60 degrees) starts at three o'clock, the second follows it clockwise.
		int cx = legend / 2;
		int cy = H / 2;
		// Rows grow downward. (80, 30) lies about 21° clockwise from three o'clock, inside red's
		// 0° to 60°. (-30, 80) lies at about 111°, inside blue's 60° to 180°. (0, -80) lies at
		// 270°, inside green's 180° to 360°.
		assertEquals(RED, bitmap.getPixel(cx + 80, cy + 30));
		assertEquals(BLUE, bitmap.getPixel(cx - 30, cy + 80));
		assertEquals(GREEN, bitmap.getPixel(cx, cy - 80));
		// Exploded, the slices part at the centre.
		assertEquals(Color.WHITE, bitmap.getPixel(cx, cy));
		// The legend keys are the slices' fills.
		assertTrue(count(bitmap, RED, legend, W) > 10 && count(bitmap, BLUE, legend, W) > 10 && count(bitmap, GREEN, legend, W) > 10);
	}

	@Test
	public void doughnutRingsRunRoundTheirHoleFirstSeriesInnermost() throws Exception {
		Bitmap bitmap = draw(chart("<c:doughnutChart><c:varyColors val=\"0\"/>"
				+ ser("<c:spPr><a:solidFill><a:srgbClr val=\"FF0000\"/></a:solidFill></c:spPr>", "1", "1")
				+ ser("<c:spPr><a:solidFill><a:srgbClr val=\"0000FF\"/></a:solidFill></c:spPr>", "1", "3")
				+ "<c:holeSize val=\"50\"/></c:doughnutChart>"));
		// Blue is the outer ring, so its first and last x across the middle row give the full
		// diameter.
		int[] row = run(bitmap, H / 2, BLUE);
		int cx = (row[0] + row[1]) / 2;
		int radius = (row[1] - row[0]) / 2;
		assertEquals(H / 2, radius, 3);
		assertEquals(Color.WHITE, bitmap.getPixel(cx, H / 2));
		// With holeSize 50 the hole reaches half the radius: white 4 pixels inside it, red 6
		// pixels beyond it.
		assertEquals(Color.WHITE, bitmap.getPixel(cx + radius / 2 - 4, H / 2));
		assertEquals(RED, bitmap.getPixel(cx + radius / 2 + 6, H / 2));
		// Two rings share the half outside the hole: red, the first series, from 1/2 to 3/4 of the
		// radius, and blue from 3/4 out. So 5/8 lies in red and 7/8 in blue.
		assertEquals(RED, bitmap.getPixel(cx - radius * 5 / 8, H / 2));
		assertEquals(BLUE, bitmap.getPixel(cx + radius * 7 / 8, H / 2));
	}

	/** The first and last x of that colour in row y. */
	private static int[] run(Bitmap bitmap, int y, int color) {
		// The first and last x anywhere in the row, not necessarily one unbroken run. Null when
		// none.
		int[] run = null;
		for (int x = 0; x < W; x++) {
			if (bitmap.getPixel(x, y) == color) {
				run = run == null ? new int[] {x, x} : new int[] {run[0], x};
			}
		}
		return run;
	}

	@Test
	public void radarPolygonReachesEachValueOnItsSpokeWithNoAxesBeside() throws Exception {
		// Axes that are not deleted: the web is the radar's axes, with no category or value axis beside the plot.
		String axes = "<c:catAx><c:axId val=\"1\"/><c:delete val=\"0\"/><c:axPos val=\"b\"/><c:crossAx val=\"2\"/></c:catAx>"
				+ "<c:valAx><c:axId val=\"2\"/><c:scaling><c:max val=\"20\"/></c:scaling><c:delete val=\"0\"/><c:axPos val=\"l\"/><c:crossAx val=\"1\"/></c:valAx>";
		// On four spokes with the axis up to 20, up and down reach the full spoke length and left
		// and right half of it.
		Bitmap bitmap = draw(chart("<c:radarChart><c:radarStyle val=\"filled\"/>"
				+ ser("<c:spPr><a:solidFill><a:srgbClr val=\"FF0000\"/></a:solidFill></c:spPr>", "20", "10", "20", "10")
				+ "<c:axId val=\"1\"/><c:axId val=\"2\"/></c:radarChart>" + axes));
		// Spokes up, right, down and left from the centre; the scale runs from 0 to 20.
		int[] across = run(bitmap, H / 2, RED);
		int cx = (across[0] + across[1]) / 2;
		int top = -1;
		int bottom = -1;
		for (int y = 0; y < H; y++) {
			if (bitmap.getPixel(cx, y) == RED) {
				top = top < 0 ? y : top;
				bottom = y;
			}
		}
		// Up 20 plus down 20 spans twice the spoke length, so this is one full spoke. Across, 10 +
		// 10 spans one spoke.
		int radius = (bottom - top) / 2;
		assertEquals(radius, across[1] - across[0], 3);
		// Half way up, the polygon is half as wide as across the middle.
		int[] half = run(bitmap, top + radius / 2, RED);
		assertEquals(radius / 2, half[1] - half[0], 3);
		// The category labels (1 to 4) stand beyond the spokes' ends, the web shrunk to leave them room.
		int[] label = null;
		// Dark pixels above the polygon, within 20 columns of the centre, give the top label's
		// first and last rows.
		for (int y = 0; y < top; y++) {
			for (int x = cx - 20; x < cx + 20; x++) {
				label = Color.red(bitmap.getPixel(x, y)) < 100 ? new int[] {label == null ? y : label[0], y} : label;
			}
		}
		int right = 0;
		// across[1] is half a spoke right of the centre, so starting half a spoke further begins
		// beyond the right spoke's end.
		for (int x = across[1] + radius / 2 + 2; x < W; x++) {
			right += Color.red(bitmap.getPixel(x, H / 2 + 2)) < 100 ? 1 : 0;
		}
		// label is null when no dark pixel is found, and this line then throws.
		assertTrue(top > 15 && label[0] > 0 && label[1] < top - 1 && right > 0);
	}
}
