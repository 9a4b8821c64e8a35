package com.quaviza.cchart.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.chart.parse.DocumentHandlerTest;
import app.chart.series.ChartModel;
import app.chart.series.ParseContext;
import app.document.sheet.drawing.shape.ChartShape;
import app.graphics.PageCanvas;
import app.office.parse.chart.ChartPartHandler;
import app.office.pptx.context.PptxContext;
import app.ooxml.charting.model.ChartPalette;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A chart part parsed as the program parses it (ChartPartHandler, SeriesReader), handed to the
 * renderer as a ChartLayout under a root view, driven through ChartNode and drawn into a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartRendererTest {
	private static final int W = 600;
	private static final int H = 400;
	private static final int RED = 0xFFFF0000;
	private static final int BLUE = 0xFF0000FF;
	private static final int GREEN = 0xFF00B050;
	private static final int TEAL = 0xFF0070C0;

	private static String pts(String... values) {
		StringBuilder xml = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			xml.append("<c:pt idx=\"" + i + "\"><c:v>" + values[i] + "</c:v></c:pt>");
		}
		return xml.toString();
	}

	private static String ser(int idx, String name, String spPr, String... values) {
		return "<c:ser><c:idx val=\"" + idx + "\"/><c:order val=\"" + idx + "\"/><c:tx><c:v>" + name + "</c:v></c:tx>"
				+ spPr + "<c:marker><c:symbol val=\"none\"/></c:marker>"
				+ "<c:cat><c:strRef><c:strCache><c:ptCount val=\"3\"/>" + pts("Q1", "Q2", "Q3") + "</c:strCache></c:strRef></c:cat>"
				+ "<c:val><c:numRef><c:numCache><c:formatCode>General</c:formatCode>" + pts(values)
				+ "</c:numCache></c:numRef></c:val></c:ser>";
	}

	private static String fill(String rgb) {
		return "<c:spPr><a:solidFill><a:srgbClr val=\"" + rgb + "\"/></a:solidFill></c:spPr>";
	}

	private static String line(String rgb) {
		return "<c:spPr><a:ln w=\"38100\"><a:solidFill><a:srgbClr val=\"" + rgb + "\"/></a:solidFill></a:ln></c:spPr>";
	}

	private static String axes(int cat, int val, String valPos, String scaling) {
		return "<c:catAx><c:axId val=\"" + cat + "\"/><c:delete val=\"0\"/><c:axPos val=\"b\"/><c:crossAx val=\"" + val
				+ "\"/></c:catAx><c:valAx><c:axId val=\"" + val + "\"/>" + scaling + "<c:delete val=\"0\"/><c:axPos val=\""
				+ valPos + "\"/><c:crossAx val=\"" + cat + "\"/></c:valAx>";
	}

	private static String chart(String plot) {
		return "<c:chartSpace xmlns:c=\"urn:c\" xmlns:a=\"urn:a\"><c:chart><c:autoTitleDeleted val=\"1\"/><c:plotArea>"
				+ plot + "</c:plotArea></c:chart></c:chartSpace>";
	}

	/** Parses the part and draws it as the program does: ChartShape.draw lays out its ChartLayout and drives it through ChartNode. */
	static Bitmap draw(String xml) throws Exception {
		ChartModel part = (ChartModel) DocumentHandlerTest.parse(new ChartPartHandler(new PptxContext()), xml);
		Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		ChartShape.draw(new PageCanvas(bitmap), part, new ParseContext(null, null, null), W, H);
		return bitmap;
	}

	private static boolean near(int pixel, int color) {
		return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
	}

	/** The bars of a colour, left to right: {left, right, top, bottom} of each run of columns. */
	private static ArrayList<int[]> bars(Bitmap bitmap, int color) {
		ArrayList<int[]> bars = new ArrayList<>();
		int[] bar = null;
		for (int x = 0; x < W; x++) {
			int top = -1;
			int bottom = -1;
			for (int y = 0; y < H; y++) {
				if (bitmap.getPixel(x, y) == color) {
					top = top < 0 ? y : top;
					bottom = y;
				}
			}
			if (top >= 0 && bottom - top > 3) {
				if (bar == null) {
					bar = new int[] {x, x, top, bottom};
					bars.add(bar);
				}
				bar[1] = x;
				bar[2] = top;
				bar[3] = bottom;
			} else {
				bar = null;
			}
		}
		return bars;
	}

	/** The middle row of the run of pixels near color in column x, -1 when there is none. */
	private static int rowOf(Bitmap bitmap, int x, int color) {
		int first = -1;
		int last = -1;
		for (int y = 0; y < H; y++) {
			if (near(bitmap.getPixel(x, y), color)) {
				first = first < 0 ? y : first;
				last = y;
			}
		}
		return first < 0 ? -1 : (first + last) / 2;
	}

	@Test
	public void clusteredBarsStandInTheSeriesColoursAtHeightsOfTheirValues() throws Exception {
		// Two bar series on the primary axes (value axis up to 40), a line series on a secondary
		// value axis at the right.
		Bitmap bitmap = draw(chart("<c:barChart><c:barDir val=\"col\"/><c:grouping val=\"clustered\"/>"
				+ ser(0, "North", fill("FF0000"), "10", "20", "30") + ser(1, "South", fill("0000FF"), "5", "15", "25")
				+ "<c:gapWidth val=\"100\"/><c:axId val=\"1\"/><c:axId val=\"2\"/></c:barChart>"
				+ "<c:lineChart><c:grouping val=\"standard\"/>" + ser(2, "Share", line("00B050"), "1", "1", "1")
				+ "<c:axId val=\"3\"/><c:axId val=\"4\"/></c:lineChart>"
				+ axes(1, 2, "l", "<c:scaling><c:max val=\"40\"/></c:scaling>") + axes(3, 4, "r", "")));
		ArrayList<int[]> red = bars(bitmap, RED);
		ArrayList<int[]> blue = bars(bitmap, BLUE);
		assertEquals(3, red.size());
		assertEquals(3, blue.size());
		float unit = (red.get(2)[3] - red.get(2)[2] + 1) / 30f;
		float[] southValues = {5, 15, 25};
		for (int i = 0; i < 3; i++) {
			// Side by side in each category, on one baseline, heights in proportion to the values.
			assertTrue(red.get(i)[1] < blue.get(i)[0]);
			assertTrue(i == 0 || blue.get(i - 1)[1] < red.get(i)[0]);
			assertEquals(red.get(2)[3], red.get(i)[3], 1);
			assertEquals(red.get(2)[3], blue.get(i)[3], 1);
			assertEquals(10 * (i + 1) * unit, red.get(i)[3] - red.get(i)[2] + 1, 2);
			assertEquals(southValues[i] * unit, blue.get(i)[3] - blue.get(i)[2] + 1, 2);
		}
		// The tallest bar (30) reaches three quarters of the value axis (0 to 40). The secondary line's
		// automatic axis leaves a twentieth above its values (1), so ends at 1.2: the line runs a sixth below the top.
		int plotTop = Math.round(red.get(2)[3] - 40 * unit);
		int middle = (red.get(1)[1] + blue.get(1)[0]) / 2;
		assertEquals(plotTop + 40 * unit / 6, rowOf(bitmap, middle, GREEN), 3);
		// The secondary value axis draws its line down the right edge of the plot.
		boolean axisLine = false;
		for (int x = blue.get(2)[1]; x < W && !axisLine; x++) {
			int dark = 0;
			for (int y = plotTop + 5; y < red.get(2)[3] - 5; y++) {
				int pixel = bitmap.getPixel(x, y);
				dark += Color.red(pixel) < 200 && Color.green(pixel) < 200 && Color.blue(pixel) < 200 ? 1 : 0;
			}
			axisLine = dark > 0.9 * (red.get(2)[3] - plotTop - 10);
		}
		assertTrue(axisLine);
	}

	@Test
	public void aChartWithoutALegendDrawsItsPlotOnce() throws Exception {
		// A half-transparent red bar over white is drawn once, so it stays half red.
		Bitmap bitmap = draw(chart("<c:barChart><c:barDir val=\"col\"/><c:grouping val=\"clustered\"/>"
				+ ser(0, "North", "<c:spPr><a:solidFill><a:srgbClr val=\"FF0000\"><a:alpha val=\"50000\"/></a:srgbClr>"
						+ "</a:solidFill></c:spPr>", "10", "20", "30")
				+ "<c:axId val=\"1\"/><c:axId val=\"2\"/></c:barChart>" + axes(1, 2, "l", "")));
		assertEquals(3, bars(bitmap, 0xFFFF7F7F).size());
	}

	@Test
	public void aBlankValueLeavesItsBarsPlaceEmpty() throws Exception {
		String blank = "<c:pt idx=\"1\"><c:v>20</c:v></c:pt>";
		Bitmap bitmap = draw(chart("<c:barChart><c:barDir val=\"col\"/><c:grouping val=\"clustered\"/>"
				+ ser(0, "North", fill("FF0000"), "10", "20", "30").replace(blank, "") + ser(1, "South", fill("0000FF"), "5", "15", "25")
				+ "<c:axId val=\"1\"/><c:axId val=\"2\"/></c:barChart>" + axes(1, 2, "l", "")));
		ArrayList<int[]> blue = bars(bitmap, BLUE);
		// The blue bars keep their place beside the red one in every category, also where the red one is missing.
		assertEquals(2, bars(bitmap, RED).size());
		assertEquals(blue.get(1)[0] - blue.get(0)[0], blue.get(2)[0] - blue.get(1)[0], 2);
	}

	@Test
	public void pointsAfterABlankValueAreShown() throws Exception {
		Bitmap bitmap = draw(chart("<c:barChart><c:barDir val=\"col\"/><c:grouping val=\"clustered\"/>"
				+ ser(0, "North", fill("FF0000"), "10", "20", "30").replace("<c:pt idx=\"1\"><c:v>20</c:v></c:pt>", "")
				+ "<c:axId val=\"1\"/><c:axId val=\"2\"/></c:barChart>" + axes(1, 2, "l", "")));
		// The first and last bars, the last one three times as tall, with the empty category between them.
		ArrayList<int[]> red = bars(bitmap, RED);
		assertEquals(2, red.size());
		assertEquals(3f * (red.get(0)[3] - red.get(0)[2] + 1), red.get(1)[3] - red.get(1)[2] + 1, 3);
	}

	@Test
	public void aLineSetToNoLineStillShowsItsMarkers() throws Exception {
		Bitmap bitmap = draw(chart("<c:lineChart><c:grouping val=\"standard\"/>"
				+ ser(0, "Dots", "<c:spPr><a:ln><a:noFill/></a:ln></c:spPr>", "10", "20", "30").replace("\"none\"", "\"circle\"")
				+ "<c:axId val=\"1\"/><c:axId val=\"2\"/></c:lineChart>" + axes(1, 2, "l", "")));
		// A marker in the palette colour at each point, with no line between them.
		assertEquals(3, bars(bitmap, ChartPalette.getColor(0)).size());
	}

	@Test
	public void aPointAtTheValueAxisMaximumShowsWithItsLabelAboveIt() throws Exception {
		Bitmap bitmap = draw(chart("<c:lineChart><c:grouping val=\"standard\"/>" + ser(0, "Up", line("0070C0"), "10", "20", "30")
				.replace("</c:tx>", "</c:tx><c:dLbls><c:showVal val=\"1\"/><c:dLblPos val=\"t\"/></c:dLbls>")
				+ "<c:axId val=\"1\"/><c:axId val=\"2\"/></c:lineChart>" + axes(1, 2, "l", "<c:scaling><c:max val=\"30\"/></c:scaling>")));
		int right = 0;
		for (int x = 0; x < W; x++) {
			right = rowOf(bitmap, x, TEAL) >= 0 ? x : right;
		}
		// The last point (30) stands at the top of the plot, below the top edge; its label's text above it.
		int top = rowOf(bitmap, right - 2, TEAL);
		int text = 0;
		for (int y = 0; y < top - 4; y++) {
			for (int x = right - 30; x < right + 10; x++) {
				text += Color.red(bitmap.getPixel(x, y)) < 100 ? 1 : 0;
			}
		}
		assertTrue(top > 15 && text > 20);
	}

	@Test
	public void bubblesAreCirclesAtTheirPointsWithAreasThatFollowTheirSizes() throws Exception {
		String num = "<c:numRef><c:numCache><c:formatCode>General</c:formatCode>";
		Bitmap bitmap = draw(chart("<c:bubbleChart><c:varyColors val=\"0\"/><c:ser><c:idx val=\"0\"/><c:order val=\"0\"/>"
				+ fill("FF0000") + "<c:xVal>" + num + pts("1", "2", "3") + "</c:numCache></c:numRef></c:xVal>"
				+ "<c:yVal>" + num + pts("10", "20", "30") + "</c:numCache></c:numRef></c:yVal>"
				+ "<c:bubbleSize>" + num + pts("1", "4", "9") + "</c:numCache></c:numRef></c:bubbleSize></c:ser>"
				+ "<c:axId val=\"1\"/><c:axId val=\"2\"/></c:bubbleChart>"
				+ "<c:valAx><c:axId val=\"1\"/><c:scaling><c:max val=\"4\"/></c:scaling><c:axPos val=\"b\"/><c:crossAx val=\"2\"/></c:valAx>"
				+ "<c:valAx><c:axId val=\"2\"/><c:scaling><c:max val=\"40\"/></c:scaling><c:axPos val=\"l\"/><c:crossAx val=\"1\"/></c:valAx>"));
		// three red bubbles, each higher than the one before, their widths 1 : 2 : 3 (areas 1 : 4 : 9)
		ArrayList<int[]> red = bars(bitmap, RED);
		assertEquals(3, red.size());
		int[] tops = new int[3];
		for (int i = 0; i < 3; i++) {
			int[] bubble = red.get(i);
			int middle = (bubble[0] + bubble[1]) / 2;
			tops[i] = rowOf(bitmap, middle, RED);
			assertEquals(12 * (i + 1), bubble[1] - bubble[0] + 1, 3);
			// round: the corner of the box around it is not filled
			int half = (bubble[1] - bubble[0]) / 2;
			assertTrue(!near(bitmap.getPixel(bubble[0], tops[i] - half), RED) && near(bitmap.getPixel(middle, tops[i]), RED));
		}
		assertTrue(tops[0] > tops[1] && tops[1] > tops[2]);
	}

	@Test
	public void lineSeriesRunThroughTheirValuesInTheirColours() throws Exception {
		Bitmap bitmap = draw(chart("<c:lineChart><c:grouping val=\"standard\"/>"
				+ ser(0, "Up", line("0070C0"), "10", "20", "30") + ser(1, "Flat", "", "5", "5", "5")
				+ "<c:axId val=\"1\"/><c:axId val=\"2\"/></c:lineChart>" + axes(1, 2, "l", "")));
		int left = -1;
		int right = -1;
		for (int x = 0; x < W; x++) {
			if (rowOf(bitmap, x, TEAL) >= 0) {
				left = left < 0 ? x : left;
				right = x;
			}
		}
		assertTrue(right - left > W / 3);
		// Along its path the series' own colour, on one straight line rising by 10 a point.
		int x0 = left + 6;
		int x2 = right - 6;
		int xm = (x0 + x2) / 2;
		int y0 = rowOf(bitmap, x0, TEAL);
		int y2 = rowOf(bitmap, x2, TEAL);
		assertTrue(y2 < y0);
		assertEquals((y0 + y2) / 2f, rowOf(bitmap, xm, TEAL), 3);
		float unit = (y0 - y2) / (20f * (x2 - x0) / (right - left));
		// The series without a line of its own: the palette colour of its order, level at 5.
		int flatColor = ChartPalette.getColor(1);
		int flat = rowOf(bitmap, xm, flatColor);
		assertEquals(flat, rowOf(bitmap, x0, flatColor), 1);
		assertEquals(flat, rowOf(bitmap, x2, flatColor), 1);
		float baseline = y0 + (10 + 20f * 6 / (right - left)) * unit;
		assertEquals(baseline - 5 * unit, flat, 4);
	}

	@Test
	public void stockSeriesLinesJoinTheirValuesAcrossTheCategories() throws Exception {
		Bitmap bitmap = draw(chart("<c:stockChart>" + ser(0, "High", line("0000FF"), "30", "30", "30")
				+ ser(1, "Low", line("FF0000"), "10", "10", "10") + ser(2, "Close", line("00B050"), "20", "20", "20")
				+ "<c:hiLowLines/><c:axId val=\"1\"/><c:axId val=\"2\"/></c:stockChart>"
				+ axes(1, 2, "l", "<c:scaling><c:min val=\"5\"/><c:max val=\"35\"/></c:scaling>")));
		// Between the first two candles each series runs level at its value on the axis from 5 to 35.
		int left = W;
		int right = 0;
		for (int x = 0; x < W; x++) {
			if (rowOf(bitmap, x, BLUE) >= 0) {
				left = Math.min(left, x);
				right = x;
			}
		}
		int x = left + (right - left) / 4;
		int high = rowOf(bitmap, x, BLUE);
		int low = rowOf(bitmap, x, RED);
		int close = rowOf(bitmap, x, GREEN);
		assertTrue(right - left > W / 3 && high >= 0 && close > high && low > close);
		assertEquals((high + low) / 2f, close, 3);
		assertEquals(high, rowOf(bitmap, right - 4, BLUE), 2);
		// the lines end on the candle's high-low line, whose middle is the close
		assertEquals(close, rowOf(bitmap, left, Color.BLACK), 3);
	}

	@Test
	public void aScatterWithLinesAndNoSmoothIsDrawnStraightFromPointToPoint() throws Exception {
		String num = "<c:numRef><c:numCache><c:formatCode>General</c:formatCode>";
		Bitmap bitmap = draw(chart("<c:scatterChart><c:scatterStyle val=\"lineMarker\"/><c:ser><c:idx val=\"0\"/><c:order val=\"0\"/>"
				+ line("0070C0") + "<c:marker><c:symbol val=\"none\"/></c:marker><c:xVal>" + num + pts("1", "2", "3")
				+ "</c:numCache></c:numRef></c:xVal><c:yVal>" + num + pts("10", "30", "10") + "</c:numCache></c:numRef></c:yVal></c:ser>"
				+ "<c:axId val=\"1\"/><c:axId val=\"2\"/></c:scatterChart>"
				+ "<c:valAx><c:axId val=\"1\"/><c:scaling><c:max val=\"4\"/></c:scaling><c:axPos val=\"b\"/><c:crossAx val=\"2\"/></c:valAx>"
				+ "<c:valAx><c:axId val=\"2\"/><c:scaling><c:max val=\"40\"/></c:scaling><c:axPos val=\"l\"/><c:crossAx val=\"1\"/></c:valAx>"));
		int left = W;
		int right = 0;
		for (int x = 0; x < W; x++) {
			if (rowOf(bitmap, x, TEAL) >= 0) {
				left = Math.min(left, x);
				right = x;
			}
		}
		int middle = (left + right) / 2;
		int quarter = (left + middle) / 2;
		// half way from the first point to the peak, half way up
		assertEquals((rowOf(bitmap, left + 2, TEAL) + rowOf(bitmap, middle, TEAL)) / 2f, rowOf(bitmap, quarter, TEAL), 4);
	}

	/** The left and right of the run of color in row y, null when the row has none. */
	private static int[] run(Bitmap bitmap, int y, int color) {
		int[] run = null;
		for (int x = 0; x < W; x++) {
			if (bitmap.getPixel(x, y) == color) {
				run = run == null ? new int[] {x, x} : new int[] {run[0], x};
			}
		}
		return run;
	}

	@Test
	public void stackedHorizontalBarsWithTitleAndLegendGrowBothWaysFromZero() throws Exception {
		Bitmap bitmap = draw(chart("<c:barChart><c:barDir val=\"bar\"/><c:grouping val=\"stacked\"/><c:overlap val=\"100\"/>"
				+ ser(0, "North", fill("FF0000"), "10", "20", "30") + ser(1, "South", fill("0000FF"), "5", "-15", "25")
				+ "<c:axId val=\"1\"/><c:axId val=\"2\"/></c:barChart><c:catAx><c:axId val=\"1\"/><c:axPos val=\"l\"/></c:catAx>"
				+ "<c:valAx><c:axId val=\"2\"/><c:axPos val=\"b\"/></c:valAx>")
				.replace("<c:autoTitleDeleted val=\"1\"/>", "<c:title><c:tx><c:rich><a:p><a:r><a:t>Sales</a:t></a:r></a:p></c:rich></c:tx></c:title>")
				.replace("</c:plotArea>", "</c:plotArea><c:legend><c:legendPos val=\"t\"/></c:legend>"));
		// One row of bars per category, the first at the bottom.
		ArrayList<Integer> rows = new ArrayList<>();
		int start = -1;
		for (int y = 0; y < H; y++) {
			int[] red = run(bitmap, y, RED);
			boolean bar = red != null && red[1] - red[0] > 20;
			if (bar && start < 0) {
				start = y;
			} else if (!bar && start >= 0) {
				rows.add((start + y) / 2);
				start = -1;
			}
		}
		assertEquals(3, rows.size());
		int[] q1 = run(bitmap, rows.get(2), RED);
		int[] q2 = run(bitmap, rows.get(1), RED);
		int[] q3 = run(bitmap, rows.get(0), RED);
		float unit = (q1[1] - q1[0] + 1) / 10f;
		// North's bars all start at zero; South's stack on them, its negative value to the left of zero.
		assertEquals(q1[0], q2[0], 1);
		assertEquals(q1[0], q3[0], 1);
		assertEquals(30 * unit, q3[1] - q3[0] + 1, 2);
		int[] south1 = run(bitmap, rows.get(2), BLUE);
		int[] south2 = run(bitmap, rows.get(1), BLUE);
		assertEquals(q1[1] + 1, south1[0], 1);
		assertEquals(5 * unit, south1[1] - south1[0] + 1, 2);
		assertEquals(q2[0] - 1, south2[1], 1);
		assertEquals(15 * unit, south2[1] - south2[0] + 1, 2);
		// Above the plot: the title's text, then the legend's keys in the series' colours.
		int top = rows.get(0) - 40;
		int dark = 0;
		boolean redKey = false;
		boolean blueKey = false;
		for (int y = 0; y < top; y++) {
			for (int x = 0; x < W; x++) {
				int pixel = bitmap.getPixel(x, y);
				dark += pixel == Color.BLACK ? 1 : 0;
				redKey |= pixel == RED;
				blueKey |= pixel == BLUE;
			}
		}
		assertTrue(dark > 20);
		assertTrue(redKey && blueKey);
	}

	private static String bars(String axes) {
		return chart("<c:barChart><c:barDir val=\"col\"/><c:grouping val=\"clustered\"/>" + ser(0, "North", fill("FF0000"), "10", "20", "30")
				+ "<c:axId val=\"1\"/><c:axId val=\"2\"/></c:barChart>" + axes);
	}

	@Test
	public void axesDeletedOrWithoutTickLabelsLeaveThePlotToTheBars() throws Exception {
		// a deleted category axis and a value axis whose tick labels are none: no axis is made, the bars still stand
		String axes = axes(1, 2, "l", "").replace("<c:delete val=\"0\"/><c:axPos val=\"b\"/>", "<c:delete val=\"1\"/><c:axPos val=\"b\"/>")
				.replace("<c:axPos val=\"l\"/>", "<c:axPos val=\"l\"/><c:tickLblPos val=\"none\"/>");
		ArrayList<int[]> red = bars(draw(bars(axes)), RED);
		assertEquals(3, red.size());
		assertEquals(3f, (red.get(2)[3] - red.get(2)[2]) / (float) (red.get(0)[3] - red.get(0)[2]), 0.1f);
	}

	@Test
	public void majorGridlinesCrossThePlotAtTheValueAxisUnits() throws Exception {
		String grid = "<c:majorGridlines><c:spPr><a:ln w=\"12700\"><a:solidFill><a:srgbClr val=\"0000FF\"/></a:solidFill></a:ln></c:spPr></c:majorGridlines>";
		Bitmap bitmap = draw(bars(axes(1, 2, "l", "<c:scaling><c:max val=\"40\"/></c:scaling>")
				.replace("<c:axPos val=\"l\"/>", "<c:axPos val=\"l\"/><c:majorUnit val=\"10\"/>" + grid)));
		int[] bar = bars(bitmap, RED).get(2);
		float unit = (bar[3] - bar[2] + 1) / 30f;
		// blue lines across the plot, beside the bars, at 30, 20 and 10 (and at the plot's edges)
		ArrayList<Integer> rows = new ArrayList<>();
		for (int y = 0; y < H; y++) {
			int[] blue = run(bitmap, y, BLUE);
			if (blue != null && blue[1] - blue[0] > W / 2 && (rows.isEmpty() || rows.get(rows.size() - 1) < y - 1)) {
				rows.add(y);
			}
		}
		assertEquals(3, rows.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(bar[3] - (30 - 10 * i) * unit, rows.get(i), 2);
		}
	}

	@Test
	public void aPercentStackedAreaFillsThePlotWithEachSeriesShare() throws Exception {
		Bitmap bitmap = draw(chart("<c:areaChart><c:grouping val=\"percentStacked\"/>" + ser(0, "A", fill("FF0000"), "10", "20", "10")
				+ ser(1, "B", fill("0000FF"), "30", "20", "30") + "<c:axId val=\"1\"/><c:axId val=\"2\"/></c:areaChart>" + axes(1, 2, "l", "")));
		int[] blue = bars(bitmap, BLUE).get(0);
		int x = blue[0] + 2;
		int[] count = new int[2];
		for (int y = 0; y < H; y++) {
			count[0] += bitmap.getPixel(x, y) == RED ? 1 : 0;
			count[1] += bitmap.getPixel(x, y) == BLUE ? 1 : 0;
		}
		// a quarter red (10 of 40) under three quarters blue
		assertEquals(3f, count[1] / (float) count[0], 0.2f);
	}

	@Test
	public void generalNumbersAreShownWithoutTrailingZeros() throws Exception {
		// the value axis's labels: "40" under General (or no format), as wide as under "0", narrower than under "0.0"
		int[] left = new int[3];
		String[] formats = {"", "<c:numFmt formatCode=\"0\"/>", "<c:numFmt formatCode=\"0.0\"/>"};
		for (int i = 0; i < 3; i++) {
			left[i] = bars(draw(bars(axes(1, 2, "l", "").replace("<c:axPos val=\"l\"/>", "<c:axPos val=\"l\"/>" + formats[i]))), RED).get(0)[0];
		}
		assertEquals(left[1], left[0]);
		assertTrue(left[2] > left[0] + 3);
	}

	private static Bitmap lines(String grouping, String a, String b, String max) throws Exception {
		return draw(chart("<c:lineChart><c:grouping val=\"" + grouping + "\"/>" + ser(0, "A", line("FF0000"), a, a, a)
				+ ser(1, "B", line("0000FF"), b, b, b) + "<c:axId val=\"1\"/><c:axId val=\"2\"/></c:lineChart>"
				+ axes(1, 2, "l", "<c:scaling><c:max val=\"" + max + "\"/></c:scaling>")));
	}

	@Test
	public void stackedLinesStandOnTheSumsOfTheSeriesBelow() throws Exception {
		// stacked, B (10) runs where an unstacked 20 would; percent stacked, A (10 of 40) at 0.25 and B at 1
		Bitmap[] drawn = {lines("stacked", "10", "10", "40"), lines("standard", "10", "20", "40"),
				lines("percentStacked", "10", "30", "1"), lines("standard", "0.25", "1", "1")};
		for (int i = 0; i < 4; i += 2) {
			assertEquals(rowOf(drawn[i + 1], W / 2, RED), rowOf(drawn[i], W / 2, RED), 1);
			assertEquals(rowOf(drawn[i + 1], W / 2, BLUE), rowOf(drawn[i], W / 2, BLUE), 1);
		}
	}

	@Test
	public void aPercentStackedValueAxisShowsPercentagesUnlessItHasAFormat() throws Exception {
		// the plot starts right of the widest label: "100%" without a format as with "0%", "1" under "0"
		int[] left = new int[3];
		String[] formats = {"", "<c:numFmt formatCode=\"0%\"/>", "<c:numFmt formatCode=\"0\"/>"};
		for (int i = 0; i < 3; i++) {
			left[i] = bars(draw(bars(axes(1, 2, "l", "").replace("<c:axPos val=\"l\"/>", "<c:axPos val=\"l\"/>" + formats[i]))
					.replace("clustered", "percentStacked")), RED).get(0)[0];
		}
		assertEquals(left[1], left[0]);
		assertTrue(left[0] > left[2] + 10);
	}

	@Test
	public void aHiddenValueAxisKeepsItsMaximum() throws Exception {
		int[] height = new int[2];
		for (int i = 0; i < 2; i++) {
			int[] bar = bars(draw(bars(axes(1, 2, "l", "<c:scaling><c:max val=\"" + (i + 1) * 30 + "\"/></c:scaling>")
					.replace("<c:axPos val=\"l\"/>", "<c:axPos val=\"l\"/><c:tickLblPos val=\"none\"/>"))), RED).get(2);
			height[i] = bar[3] - bar[2];
		}
		assertEquals(2f, height[0] / (float) height[1], 0.05f);
	}

	@Test
	public void aTitleIsBoldOnlyWhereTheFileSaysAndStandsApartFromThePlot() throws Exception {
		// both axes deleted, the value axis up to 30: the tallest bar's top is the plot's
		String hidden = axes(1, 2, "l", "<c:scaling><c:max val=\"30\"/></c:scaling>").replace("\"0\"", "\"1\"");
		int[] dark = new int[2];
		int[] gap = new int[2];
		for (int i = 0; i < 2; i++) {
			Bitmap bitmap = draw(bars(hidden).replace("<c:autoTitleDeleted val=\"1\"/>", "<c:title><c:tx><c:rich><a:p><a:pPr><a:defRPr b=\""
					+ i + "\"/></a:pPr><a:r><a:t>Sales</a:t></a:r></a:p></c:rich></c:tx></c:title>"));
			int top = bars(bitmap, RED).get(2)[2];
			for (int y = 0; y < top; y++) {
				for (int x = 0; x < W; x++) {
					if (Color.red(bitmap.getPixel(x, y)) < 100) {
						dark[i]++;
						gap[i] = top - y;
					}
				}
			}
		}
		assertTrue(dark[1] > dark[0] * 1.2f);
		assertTrue(gap[0] > 15 && gap[1] > 15);
	}
}
