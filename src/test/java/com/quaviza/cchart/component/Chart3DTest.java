package com.quaviza.cchart.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.office.parse.chart.ChartPartHandler;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 3D chart parts parsed by ChartPartHandler and drawn through ChartLayout: a bar3DChart through
 * BarChartRenderer, a line3DChart through BarChartSeries, an area3DChart through SeriesRenderer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Chart3DTest {
	private static final int W = 600;
	private static final int H = 400;

	private static Bitmap draw(String group) throws Exception {
		return draw("bar3DChart", "<c:barDir val=\"col\"/><c:grouping val=\"clustered\"/>", group);
	}

	private static Bitmap draw(String kind, String head, String group) throws Exception {
		StringBuilder pts = new StringBuilder();
		String[] values = {"10", "20", "30"};
		for (int i = 0; i < values.length; i++) {
			pts.append("<c:pt idx=\"" + i + "\"><c:v>" + values[i] + "</c:v></c:pt>");
		}
		String xml = "<c:chartSpace xmlns:c=\"urn:c\" xmlns:a=\"urn:a\"><c:chart><c:autoTitleDeleted val=\"1\"/>"
				+ "<c:plotArea><c:" + kind + ">" + head + "<c:ser><c:idx val=\"0\"/>"
				+ "<c:order val=\"0\"/><c:spPr><a:solidFill><a:srgbClr val=\"FF0000\"/></a:solidFill></c:spPr>"
				+ "<c:val><c:numRef><c:numCache><c:formatCode>General</c:formatCode>" + pts + "</c:numCache></c:numRef>"
				+ "</c:val></c:ser>" + group + "<c:axId val=\"1\"/><c:axId val=\"2\"/></c:" + kind + ">"
				+ "<c:catAx><c:axId val=\"1\"/><c:delete val=\"0\"/><c:axPos val=\"b\"/><c:crossAx val=\"2\"/></c:catAx>"
				+ "<c:valAx><c:axId val=\"2\"/><c:scaling><c:max val=\"30\"/></c:scaling><c:delete val=\"0\"/>"
				+ "<c:axPos val=\"l\"/><c:majorGridlines><c:spPr><a:ln><a:noFill/></a:ln></c:spPr></c:majorGridlines>"
				+ "<c:crossAx val=\"1\"/></c:valAx></c:plotArea></c:chart></c:chartSpace>";
		return ChartRendererTest.draw(xml);
	}

	/** The columns of pixels of a colour, left to right: {left, right, top, bottom} of each run. */
	private static ArrayList<int[]> runs(Bitmap bitmap, int color) {
		return runs(bitmap, color, 0, W);
	}

	/** The rows of the pixels of a colour in column x: {top, bottom}. */
	private static int[] runs(Bitmap bitmap, int color, int x) {
		int[] run = runs(bitmap, color, x, x + 1).get(0);
		return new int[] {run[2], run[3]};
	}

	private static ArrayList<int[]> runs(Bitmap bitmap, int color, int from, int to) {
		ArrayList<int[]> runs = new ArrayList<>();
		int[] run = null;
		for (int x = from; x < to; x++) {
			int top = -1;
			int bottom = -1;
			for (int y = 0; y < H; y++) {
				if (bitmap.getPixel(x, y) == color) {
					top = top < 0 ? y : top;
					bottom = y;
				}
			}
			if (top < 0) {
				run = null;
				continue;
			}
			if (run == null) {
				run = new int[] {x, x, top, bottom};
				runs.add(run);
			}
			run[1] = x;
			run[2] = Math.min(run[2], top);
			run[3] = Math.max(run[3], bottom);
		}
		return runs;
	}

	@Test
	public void columnsStandAsShadedBoxesAtHeightsOfTheirValues() throws Exception {
		Bitmap bitmap = draw("<c:gapWidth val=\"100\"/>");
		// The red of each face as the light falls on it: the front, the top (lit most), the right side.
		int front = Color.rgb(198, 0, 0);
		int top = Color.rgb(227, 0, 0);
		int side = Color.rgb(166, 0, 0);
		ArrayList<int[]> fronts = runs(bitmap, front);
		assertEquals(3, fronts.size());
		float unit = (fronts.get(2)[3] - fronts.get(2)[2]) / 30f;
		for (int i = 0; i < 3; i++) {
			int[] bar = fronts.get(i);
			assertEquals(fronts.get(0)[3], bar[3], 1);
			assertEquals(10 * (i + 1) * unit, bar[3] - bar[2], 2);
			// The top recedes above the front, the right side to its right; the hidden faces stay hidden.
			assertEquals(top, bitmap.getPixel((bar[0] + bar[1]) / 2, bar[2] - 3));
			assertEquals(side, bitmap.getPixel(bar[1] + 3, (bar[2] + bar[3]) / 2));
			assertEquals(Color.WHITE, bitmap.getPixel(bar[0] - 3, (bar[2] + bar[3]) / 2));
		}
		// Half of each category's width (gap width 100%) between the bars.
		assertEquals(fronts.get(1)[0] - fronts.get(0)[1], fronts.get(0)[1] - fronts.get(0)[0], 3);
	}

	/** The rows of the run of shaded red pixels in column x: {top, bottom}, null when there is none. */
	private static int[] shadedRed(Bitmap bitmap, int x) {
		int[] run = null;
		for (int y = 0; y < H; y++) {
			int pixel = bitmap.getPixel(x, y);
			if (Color.red(pixel) > 100 && Color.red(pixel) < 250 && Color.green(pixel) == 0) {
				run = run == null ? new int[] {y, y} : new int[] {run[0], y};
			}
		}
		return run;
	}

	@Test
	public void aLine3DGroupIsARibbonRisingWithItsValues() throws Exception {
		Bitmap bitmap = draw("line3DChart", "<c:grouping val=\"standard\"/>", "");
		int left = W;
		int right = -1;
		for (int x = 0; x < W; x++) {
			if (shadedRed(bitmap, x) != null) {
				left = Math.min(left, x);
				right = x;
			}
		}
		assertTrue(right - left > W / 3);
		int[] first = shadedRed(bitmap, left + (right - left) / 4);
		int[] last = shadedRed(bitmap, right - (right - left) / 4);
		// A narrow band, higher on the right (30) than on the left (10).
		assertTrue(first[1] - first[0] < 30 && last[1] - last[0] < 30);
		assertTrue(last[0] < first[0] - 50);
	}

	@Test
	public void anArea3DGroupIsASlabFromZeroToItsValues() throws Exception {
		Bitmap bitmap = draw("area3DChart", "<c:grouping val=\"standard\"/>", "");
		ArrayList<int[]> fronts = runs(bitmap, Color.rgb(198, 0, 0));
		// The front faces of the pieces between neighbouring points, side by side.
		int[] front = {fronts.get(0)[0], fronts.get(fronts.size() - 1)[1]};
		int bottom = fronts.get(0)[3];
		int[] start = runs(bitmap, Color.rgb(198, 0, 0), front[0] + 1);
		int[] end = runs(bitmap, Color.rgb(198, 0, 0), front[1] - 1);
		// The front face runs from the first value (10) to the last (30) above one baseline.
		assertEquals(bottom, start[1], 1);
		assertEquals(bottom, end[1], 1);
		assertEquals(3 * (bottom - start[0]), bottom - end[0], 6);
		// The end side, in the side's shade, to the right of the front.
		assertEquals(Color.rgb(166, 0, 0), bitmap.getPixel(front[1] + 3, bottom - 10));
	}
	private static final String BLUE_SERIES = "<c:ser><c:idx val=\"1\"/><c:order val=\"1\"/><c:spPr><a:solidFill><a:srgbClr val=\"0000FF\"/>"
			+ "</a:solidFill></c:spPr><c:val><c:numRef><c:numCache><c:pt idx=\"0\"><c:v>10</c:v></c:pt><c:pt idx=\"1\"><c:v>20</c:v></c:pt>"
			+ "<c:pt idx=\"2\"><c:v>30</c:v></c:pt></c:numCache></c:numRef></c:val></c:ser>";

	/** The rows of the run of shaded blue pixels in column x: {top, bottom}, null when there is none. */
	private static int[] shadedBlue(Bitmap bitmap, int x) {
		int[] run = null;
		for (int y = 0; y < H; y++) {
			int pixel = bitmap.getPixel(x, y);
			if (Color.blue(pixel) > 100 && Color.red(pixel) == 0 && Color.green(pixel) == 0) {
				run = run == null ? new int[] {y, y} : new int[] {run[0], y};
			}
		}
		return run;
	}

	@Test
	public void standardColumnsStandInARowOfDepthEachInTheirShape() throws Exception {
		Bitmap bitmap = draw("bar3DChart", "<c:barDir val=\"col\"/><c:grouping val=\"standard\"/>", BLUE_SERIES
				+ "<c:shape val=\"cylinder\"/>");
		int red = 0;
		int blue = 0;
		while (shadedRed(bitmap, red) == null) {
			red++;
		}
		while (shadedBlue(bitmap, blue) == null) {
			blue++;
		}
		// The second series stands in the row behind the first: its first column up and to the right.
		int bottom = shadedRed(bitmap, red + 10)[1];
		assertTrue(blue > red + 10 && shadedBlue(bitmap, blue + 10)[1] < bottom - 10);
		// A cylinder: across its front the red changes shade from strip to strip.
		HashSet<Integer> shades = new HashSet<>();
		for (int x = red; x < blue; x++) {
			int pixel = bitmap.getPixel(x, bottom - 20);
			shades.add(Color.green(pixel) == 0 && Color.blue(pixel) == 0 ? pixel : 0);
		}
		assertTrue(shades.size() > 5);
	}

	@Test
	public void horizontalBarsTakeTheirShape() throws Exception {
		Bitmap bitmap = draw("bar3DChart", "<c:barDir val=\"bar\"/><c:grouping val=\"clustered\"/>", "<c:shape val=\"cylinder\"/>");
		// A cylinder lying along the bar: down a column across its middle the red changes shade from strip to strip.
		int right = 0;
		while (shadedRed(bitmap, W - 1 - right) == null) {
			right++;
		}
		HashSet<Integer> shades = new HashSet<>();
		for (int y = 0; y < H; y++) {
			int pixel = bitmap.getPixel(W - 1 - right - 40, y);
			shades.add(Color.green(pixel) == 0 && Color.blue(pixel) == 0 ? pixel : 0);
		}
		assertTrue(shades.size() > 5);
	}

	@Test
	public void anArea3DBreaksAtAMissingValue() throws Exception {
		Bitmap bitmap = ChartRendererTest.draw("<c:chartSpace xmlns:c=\"urn:c\" xmlns:a=\"urn:a\"><c:chart><c:autoTitleDeleted val=\"1\"/>"
				+ "<c:plotArea><c:area3DChart><c:grouping val=\"standard\"/>" + BLUE_SERIES.replace("<c:pt idx=\"1\"><c:v>20</c:v></c:pt>", "")
				.replace("</c:numCache>", "<c:pt idx=\"3\"><c:v>40</c:v></c:pt></c:numCache>") + "<c:axId val=\"1\"/><c:axId val=\"2\"/>"
				+ "</c:area3DChart><c:catAx><c:axId val=\"1\"/><c:axPos val=\"b\"/></c:catAx><c:valAx><c:axId val=\"2\"/>"
				+ "<c:axPos val=\"l\"/></c:valAx></c:plotArea></c:chart></c:chartSpace>");
		// Only the piece from the third point (30) to the fourth (40) is drawn, in the right third of the plot.
		int left = 0;
		while (shadedBlue(bitmap, left) == null) {
			left++;
		}
		assertTrue(left > W / 2);
	}

	@Test
	public void stackedAreasStandOnEachOtherInOneRow() throws Exception {
		Bitmap bitmap = draw("area3DChart", "<c:grouping val=\"stacked\"/>", BLUE_SERIES);
		int x = runs(bitmap, Color.rgb(198, 0, 0)).get(0)[0] + 20;
		int[] red = runs(bitmap, Color.rgb(198, 0, 0), x);
		int[] blue = runs(bitmap, Color.rgb(0, 0, 198), x);
		// The second series' front runs from the first's top up by as much again (their values alike).
		assertEquals(red[0], blue[1] + 1, 2);
		assertEquals(red[1] - red[0], blue[1] - blue[0], 3);
	}

	@Test
	public void seriesAxisLabelsWithNoNamesTakeNoRoom() {
		LabelAxis labels = new LabelAxis();
		labels.setTexts(new ArrayList<String>());
		labels.layout();
		labels.onMeasure(android.view.View.MeasureSpec.makeMeasureSpec(W, android.view.View.MeasureSpec.AT_MOST),
				android.view.View.MeasureSpec.makeMeasureSpec(H, android.view.View.MeasureSpec.AT_MOST));
		labels.arrange(0, 0, W, H);
		assertEquals(0, labels.getMeasuredWidth());
	}

	@Test
	public void seriesAxisLabelsRiseOneAfterAnotherAlongTheDepth() throws Exception {
		StringBuilder series = new StringBuilder();
		String[] names = {"North", "South", "West"};
		for (int i = 0; i < 3; i++) {
			series.append("<c:ser><c:idx val=\"" + i + "\"/><c:order val=\"" + i + "\"/><c:tx><c:v>" + names[i] + "</c:v></c:tx>"
					+ "<c:val><c:numRef><c:numCache><c:pt idx=\"0\"><c:v>5</c:v></c:pt><c:pt idx=\"1\"><c:v>9</c:v></c:pt>"
					+ "</c:numCache></c:numRef></c:val></c:ser>");
		}
		Bitmap bitmap = ChartRendererTest.draw("<c:chartSpace xmlns:c=\"urn:c\" xmlns:a=\"urn:a\"><c:chart><c:autoTitleDeleted val=\"1\"/>"
				+ "<c:plotArea><c:line3DChart><c:grouping val=\"standard\"/>" + series + "<c:axId val=\"1\"/><c:axId val=\"2\"/>"
				+ "<c:axId val=\"3\"/></c:line3DChart><c:catAx><c:axId val=\"1\"/><c:axPos val=\"b\"/></c:catAx><c:valAx><c:axId val=\"2\"/>"
				+ "<c:axPos val=\"l\"/></c:valAx><c:serAx><c:axId val=\"3\"/><c:axPos val=\"b\"/></c:serAx></c:plotArea></c:chart></c:chartSpace>");
		// The names stand in the band the depth takes at the bottom right, each above and to the right of the one before.
		ArrayList<int[]> rows = new ArrayList<>();
		int[] row = null;
		for (int y = H / 2; y < H; y++) {
			int first = -1;
			for (int x = W * 3 / 4; x < W && first < 0; x++) {
				first = Color.red(bitmap.getPixel(x, y)) < 100 && Color.blue(bitmap.getPixel(x, y)) < 100 ? x : -1;
			}
			if (first < 0) {
				row = null;
			} else if (row == null) {
				row = new int[] {y, first};
				rows.add(row);
			} else {
				row[1] = Math.min(row[1], first);
			}
		}
		assertEquals(3, rows.size());
		assertTrue(rows.get(0)[1] > rows.get(1)[1] && rows.get(1)[1] > rows.get(2)[1]);
	}
}
