package com.quaviza.cchart.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import app.chart.parse.DocumentHandlerTest;
import app.chart.series.ChartModel;
import app.chart.series.ParseContext;
import app.drawing.chart.model.DataSource;
import app.drawing.view.ChartContainer;
import app.graphics.PageCanvas;
import app.office.parse.chart.ChartPartHandler;
import app.office.pptx.context.PptxContext;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A bar3DChart part parsed by ChartPartHandler and drawn through ChartLayout: its bars go through BarChartRenderer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Bar3DChartTest {
	private static final int W = 600;
	private static final int H = 400;

	private static Bitmap draw(String group) throws Exception {
		StringBuilder pts = new StringBuilder();
		String[] values = {"10", "20", "30"};
		for (int i = 0; i < values.length; i++) {
			pts.append("<c:pt idx=\"" + i + "\"><c:v>" + values[i] + "</c:v></c:pt>");
		}
		String xml = "<c:chartSpace xmlns:c=\"urn:c\" xmlns:a=\"urn:a\"><c:chart><c:autoTitleDeleted val=\"1\"/>"
				+ "<c:plotArea><c:bar3DChart><c:barDir val=\"col\"/><c:grouping val=\"clustered\"/><c:ser><c:idx val=\"0\"/>"
				+ "<c:order val=\"0\"/><c:spPr><a:solidFill><a:srgbClr val=\"FF0000\"/></a:solidFill></c:spPr>"
				+ "<c:val><c:numRef><c:numCache><c:formatCode>General</c:formatCode>" + pts + "</c:numCache></c:numRef>"
				+ "</c:val></c:ser>" + group + "<c:axId val=\"1\"/><c:axId val=\"2\"/></c:bar3DChart>"
				+ "<c:catAx><c:axId val=\"1\"/><c:delete val=\"0\"/><c:axPos val=\"b\"/><c:crossAx val=\"2\"/></c:catAx>"
				+ "<c:valAx><c:axId val=\"2\"/><c:scaling><c:max val=\"30\"/></c:scaling><c:delete val=\"0\"/>"
				+ "<c:axPos val=\"l\"/><c:majorGridlines><c:spPr><a:ln><a:noFill/></a:ln></c:spPr></c:majorGridlines>"
				+ "<c:crossAx val=\"1\"/></c:valAx></c:plotArea></c:chart></c:chartSpace>";
		ChartModel part = (ChartModel) DocumentHandlerTest.parse(new ChartPartHandler(new PptxContext()), xml);
		ChartLayout layout = new ChartLayout(new DataSource(part, new ParseContext(null, null, null)));
		ChartContainer root = new ChartContainer();
		root.addChild(layout);
		root.layout(0, 0, W, H);
		ChartNode node = new ChartNode();
		node.setView(layout);
		node.setBounds(new RectF(0, 0, W, H));
		node.detach();
		node.measure();
		node.applyBounds();
		Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		node.draw(new PageCanvas(bitmap));
		return bitmap;
	}

	/** The columns of pixels of a colour, left to right: {left, right, top, bottom} of each run. */
	private static ArrayList<int[]> runs(Bitmap bitmap, int color) {
		ArrayList<int[]> runs = new ArrayList<>();
		int[] run = null;
		for (int x = 0; x < W; x++) {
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
}
