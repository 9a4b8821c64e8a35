/*
 * Checks that chart part XML, parsed by ChartPartHandler through DocumentHandlerTest.parse,
 * becomes a tree of TreeNode elements whose series nodes are SeriesReader instances, and that
 * SeriesReader.buildSeries turns each series into ChartData for the renderer. Fixtures are
 * assembled from small string builders (pts, num, ser) placed between HEAD and TAIL. Each test
 * parses one fixture, walks from chart to plotArea to one chart group, and then checks either raw
 * attributes on the tree or the built render data: colours, labels, markers, trendlines, pie
 * points and outlines. The parse context and the theme-less render context are instance fields, so
 * JUnit 4 creates them afresh for each test.
 */
package app.chart.parse.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.chart.parse.DocumentHandlerTest;
import app.chart.parse.ThemeRootHandler;
import app.chart.series.ChartModel;
import app.chart.series.ParseContext;
import app.chart.series.SeriesReader;
import app.chart.series.TextNode;
import app.drawing.chart.model.ChartData;
import app.drawing.chart.model.ChartOverlay;
import app.drawing.chart.model.LabelPosition;
import app.drawing.shape.ColorFill;
import app.drawing.shape.LineStyle;
import app.office.parse.chart.ChartPartHandler;
import app.office.pptx.context.PptxContext;
import app.ooxml.charting.model.ChartPalette;
import app.ooxml.charting.model.MarkerOptions;
import app.ooxml.names.TreeNode;
import app.ooxml.names.theme.ThemeDefinition;
import app.ooxml.util.ChartValueParser;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartHandlerTest {
	/**
	 * HEAD opens chartSpace and chart but not plotArea; each fixture opens c:plotArea itself (BAR
	 * does so after its title), and TAIL closes plotArea, chart and chartSpace, so every fixture
	 * must open plotArea exactly once.
	 */
	static final String HEAD = "<c:chartSpace xmlns:c=\"urn:c\" xmlns:a=\"urn:a\"><c:chart>";
	static final String TAIL = "</c:plotArea></c:chart></c:chartSpace>";

	/**
	 * Writes one c:pt per value, with idx counting from 0 in argument order; for example,
	 * pts("Q1", "Q2") gives idx 0 and 1, and no values give an empty string.
	 */
	static String pts(String... values) {
		StringBuilder xml = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			xml.append("<c:pt idx=\"" + i + "\"><c:v>" + values[i] + "</c:v></c:pt>");
		}
		return xml.toString();
	}

	/**
	 * A three-point string category cache whose ptCount of 3 matches its Q1 to Q3 points; every
	 * series below reuses it.
	 */
	static final String QUARTERS = "<c:strRef><c:f>Sheet1!$A$2:$A$4</c:f><c:strCache><c:ptCount val=\"3\"/>"
			+ pts("Q1", "Q2", "Q3") + "</c:strCache></c:strRef>";

	/**
	 * Every call uses the same c:f range, so only the format code and the cached values differ
	 * between series.
	 */
	static String num(String format, String... values) {
		return "<c:numRef><c:f>Sheet1!$B$2:$B$4</c:f><c:numCache><c:formatCode>" + format + "</c:formatCode>"
				+ pts(values) + "</c:numCache></c:numRef>";
	}

	/**
	 * Both idx and order take idx, so a series' position equals its order, and the palette colour
	 * picked by order is predictable. The name goes into a one-point string cache under c:tx, and
	 * inner is placed between c:tx and c:cat to carry spPr, dLbls, marker, dPt or explosion.
	 */
	static String ser(int idx, String name, String inner, String cat, String val) {
		return "<c:ser><c:idx val=\"" + idx + "\"/><c:order val=\"" + idx + "\"/>"
				+ "<c:tx><c:strRef><c:f>Sheet1!$B$1</c:f><c:strCache><c:ptCount val=\"1\"/>" + pts(name)
				+ "</c:strCache></c:strRef></c:tx>" + inner + "<c:cat>" + cat + "</c:cat><c:val>" + val + "</c:val></c:ser>";
	}

	/**
	 * The title has two runs whose texts join to "Sales 2024", relying on the trailing space in
	 * the first run. North has a red fill. South has no fill, plus its own dLbls with a per-point
	 * label at idx 2 and a series-wide txPr. The barChart-level dLbls turns category names on.
	 * Axes 111 and 222 name each other as crossAx.
	 */
	static final String BAR = HEAD
			+ "<c:title><c:tx><c:rich><a:bodyPr/><a:p><a:r><a:rPr lang=\"en-US\"/><a:t>Sales </a:t></a:r>"
			+ "<a:r><a:t>2024</a:t></a:r></a:p></c:rich></c:tx><c:overlay val=\"0\"/></c:title>"
			+ "<c:autoTitleDeleted val=\"0\"/><c:plotArea><c:layout><c:manualLayout><c:layoutTarget val=\"inner\"/>"
			+ "<c:xMode val=\"edge\"/><c:yMode val=\"edge\"/><c:x val=\"0.1\"/><c:y val=\"0.2\"/><c:w val=\"0.75\"/>"
			+ "<c:h val=\"0.6\"/></c:manualLayout></c:layout>"
			+ "<c:barChart><c:barDir val=\"col\"/><c:grouping val=\"clustered\"/><c:varyColors val=\"0\"/>"
			+ ser(0, "North", "<c:spPr><a:solidFill><a:srgbClr val=\"FF0000\"/></a:solidFill></c:spPr>"
					+ "<c:invertIfNegative val=\"0\"/>", QUARTERS, num("General", "10", "20.5", "30"))
			+ ser(1, "South", "<c:dLbls><c:dLbl><c:idx val=\"2\"/><c:layout><c:manualLayout><c:x val=\"-0.05\"/>"
					+ "</c:manualLayout></c:layout><c:dLblPos val=\"inEnd\"/><c:showVal val=\"1\"/>"
					+ "<c:tx><c:rich><a:bodyPr/><a:p><a:pPr><a:defRPr/></a:pPr><a:r><a:rPr><a:solidFill>"
					+ "<a:srgbClr val=\"0000FF\"/></a:solidFill></a:rPr><a:t>top</a:t></a:r></a:p></c:rich></c:tx></c:dLbl>"
					+ "<c:txPr><a:bodyPr/><a:p><a:pPr><a:defRPr sz=\"900\"><a:solidFill><a:srgbClr val=\"00FF00\"/>"
					+ "</a:solidFill></a:defRPr></a:pPr><a:endParaRPr/></a:p></c:txPr>"
					+ "<c:dLblPos val=\"outEnd\"/><c:showLegendKey val=\"0\"/><c:showVal val=\"1\"/><c:showCatName val=\"0\"/>"
					+ "<c:showSerName val=\"0\"/><c:showPercent val=\"0\"/><c:showBubbleSize val=\"0\"/></c:dLbls>", QUARTERS,
					num("General", "5", "-6", "7"))
			+ "<c:dLbls><c:showVal val=\"0\"/><c:showCatName val=\"1\"/></c:dLbls>"
			+ "<c:gapWidth val=\"150\"/><c:axId val=\"111\"/><c:axId val=\"222\"/></c:barChart>"
			+ "<c:catAx><c:axId val=\"111\"/><c:scaling><c:orientation val=\"minMax\"/></c:scaling><c:delete val=\"0\"/>"
			+ "<c:axPos val=\"b\"/><c:numFmt formatCode=\"General\" sourceLinked=\"0\"/><c:crossAx val=\"222\"/>"
			+ "<c:crosses val=\"autoZero\"/></c:catAx>"
			+ "<c:valAx><c:axId val=\"222\"/><c:delete val=\"0\"/><c:axPos val=\"l\"/><c:majorGridlines><c:spPr><a:ln w=\"9525\">"
			+ "<a:solidFill><a:srgbClr val=\"D9D9D9\"/></a:solidFill></a:ln></c:spPr></c:majorGridlines>"
			+ "<c:title><c:tx><c:rich><a:bodyPr/><a:p><a:r><a:t>Units</a:t></a:r></a:p></c:rich></c:tx></c:title>"
			+ "<c:crossAx val=\"111\"/><c:crosses val=\"autoZero\"/></c:valAx>" + TAIL;

	/**
	 * Trend's line colour is the scheme colour accent2, which resolves only when a theme is
	 * supplied; Flat has no spPr and a marker symbol of none.
	 */
	static final String LINE = HEAD + "<c:plotArea><c:lineChart><c:grouping val=\"standard\"/>"
			+ ser(0, "Trend", "<c:spPr><a:ln w=\"28575\" cap=\"rnd\"><a:solidFill><a:schemeClr val=\"accent2\"/></a:solidFill>"
					+ "<a:prstDash val=\"dash\"/></a:ln></c:spPr><c:marker><c:symbol val=\"diamond\"/><c:size val=\"7\"/>"
					+ "<c:spPr><a:solidFill><a:srgbClr val=\"00B050\"/></a:solidFill></c:spPr></c:marker><c:smooth val=\"1\"/>"
					+ "<c:trendline><c:trendlineType val=\"poly\"/><c:order val=\"2\"/><c:dispRSqr val=\"0\"/><c:dispEq val=\"1\"/>"
					+ "<c:trendlineLbl><c:tx><c:rich><a:bodyPr/><a:p><a:r><a:t>fit</a:t></a:r></a:p></c:rich></c:tx></c:trendlineLbl></c:trendline>",
					QUARTERS, num("General", "1", "2", "3"))
			+ ser(1, "Flat", "<c:marker><c:symbol val=\"none\"/></c:marker>", QUARTERS, num("General", "2", "2", "2"))
			+ "<c:marker val=\"1\"/><c:axId val=\"1\"/><c:axId val=\"2\"/></c:lineChart>" + TAIL;

	/**
	 * Categories are numbers in the 0% format. The dPt at idx 1 sets its own explosion of 25 and
	 * its own colour, while the series-level explosion of 10 applies to the other points.
	 */
	static final String PIE = HEAD + "<c:plotArea><c:pieChart><c:varyColors val=\"1\"/>"
			+ ser(0, "Share", "<c:dPt><c:idx val=\"1\"/><c:explosion val=\"25\"/><c:spPr><a:solidFill>"
					+ "<a:srgbClr val=\"FFC000\"/></a:solidFill></c:spPr></c:dPt><c:explosion val=\"10\"/>",
					num("0%", "0.25", "0.5", "0.75"), num("General", "3", "4", "5"))
			+ "<c:firstSliceAng val=\"90\"/></c:pieChart>" + TAIL;

	/**
	 * Defines only accent2, which is enough for the LINE fixture's scheme colour.
	 */
	static final String THEME = "<a:theme xmlns:a=\"urn:a\"><a:themeElements><a:clrScheme name=\"t\">"
			+ "<a:accent2><a:srgbClr val=\"C0504D\"/></a:accent2></a:clrScheme></a:themeElements></a:theme>";

	private final PptxContext context = new PptxContext();
	/**
	 * No theme here, so this context serves only series whose colours do not need one.
	 */
	private final ParseContext render = new ParseContext(null, null, null);

	/**
	 * The cast targets app.chart.series.ChartModel, the parsed root, which is a different class
	 * from the drawing ChartModel built in seriesBecomesRenderData.
	 */
	private ChartModel parse(String xml) throws Exception {
		return (ChartModel) DocumentHandlerTest.parse(new ChartPartHandler(context), xml);
	}

	/**
	 * Throws ClassCastException when the fill is not a ColorFill, so a wrong fill kind shows up as
	 * a test error.
	 */
	private static int color(Object fill) {
		return ((ColorFill) fill).getColor();
	}

	@Test
	public void clusteredBarChartBecomesModel() throws Exception {
		// An element holding only a val, such as autoTitleDeleted, axId or crossAx, reads as an
		// attribute of its parent under the element's name; crosses is reached as a child instead.
		TreeNode chart = parse(BAR).getChild("chart");
		assertEquals("Sales 2024", ((TextNode) chart.getChild("title").getChild("tx")).getTextTwo());
		assertEquals("0", chart.getAttribute("autoTitleDeleted"));
		TreeNode plotArea = chart.getChild("plotArea");
		TreeNode layout = plotArea.getChild("layout").getChild("manualLayout");
		assertEquals("0.75", layout.getAttribute("w"));

		TreeNode bar = plotArea.findChild("barChart");
		assertEquals("clustered", bar.getAttribute("grouping"));
		// findChildren keeps repeated elements in document order, so the second axId is 222.
		assertEquals(2, bar.findChildren("ser").size());
		assertEquals("222", bar.findChildren("axId").get(1).getAttribute("val"));
		SeriesReader north = (SeriesReader) bar.findChildren("ser").get(0);
		SeriesReader south = (SeriesReader) bar.findChildren("ser").get(1);
		assertEquals("North", north.getSeriesTitle());
		assertEquals("South", south.getSeriesTitle());
		assertEquals(Arrays.asList("Q1", "Q2", "Q3"), north.getCategories());
		assertEquals(Arrays.asList("10", "20.5", "30"), north.getYStrings());
		// These flags come from South's own dLbls, where showVal is 1 and showCatName is 0.
		assertTrue(south.isShowValue());
		assertFalse(south.isShowCatName());

		TreeNode catAx = plotArea.findChild("catAx");
		TreeNode valAx = plotArea.findChild("valAx");
		assertEquals("111", catAx.getAttribute("axId"));
		assertEquals("222", catAx.getAttribute("crossAx"));
		assertEquals("222", valAx.getAttribute("axId"));
		assertEquals("111", valAx.getAttribute("crossAx"));
		assertEquals("autoZero", catAx.getChild("crosses").getAttribute("val"));
		assertEquals("Units", ((TextNode) valAx.getChild("title").getChild("tx")).getTextTwo());
		assertEquals("D9D9D9", valAx.getChild("majorGridlines").getChild("spPr").getChild("ln").getChild("solidFill")
				.getChild("srgbClr").getAttribute("val"));
	}

	@Test
	public void seriesBecomesRenderData() throws Exception {
		TreeNode bar = parse(BAR).getChild("chart").getChild("plotArea").findChild("barChart");
		ChartData north = ((SeriesReader) bar.findChildren("ser").get(0)).buildSeries(render, 0);
		assertEquals("North", north.getTitle());
		// Values and categories are keyed by the point's idx as a string, so "1" is the second
		// cached value, 20.5.
		assertEquals("20.5", north.getValues().get("1"));
		assertEquals("Q3", north.getCategories().get("2"));
		// The format code comes from the value cache's formatCode element.
		assertEquals("General", north.valueFormatCode);
		// The part's own colour.
		assertEquals(0xFFFF0000, color(north.getFill(2)));

		ChartData south = ((SeriesReader) bar.findChildren("ser").get(1)).buildSeries(render, 0);
		// No colour in the part: the palette colour of the series' order.
		assertEquals(ChartPalette.getColor(1), color(south.getFill(0)));
		// Index 3 lies past the three points and still gives the order-1 palette colour, so a
		// series without spPr colours all its points alike.
		assertEquals(ChartPalette.getColor(1), color(south.getFill(3)));
		LabelPosition labels = south.getLabelPosition();
		assertTrue(labels.showValue);
		assertFalse(labels.showSeriesName);
		// The series-wide dLblPos of outEnd maps to OUTSIDE_END, while the label at idx 2 keeps
		// its own inEnd as INSIDE_END.
		assertEquals(LabelPosition.OUTSIDE_END, labels.position);
		// The green comes from the defRPr in the series' txPr.
		assertEquals(0xFF00FF00, labels.textStyle.color);
		LabelPosition.Label label = labels.labels[0];
		assertEquals(2, label.index);
		assertEquals("top", label.text);
		assertTrue(label.visible);
		assertEquals(LabelPosition.INSIDE_END, label.position);
		assertEquals(-0.05f, label.layout.x, 0.0001f);
		// Its manualLayout gives only x; the width it does not set stays NaN.
		assertTrue(Float.isNaN(label.layout.width));
		// The run's own colour wins over the paragraph defaults.
		assertEquals(0xFF0000FF, label.textStyle.color);

		// The group's labels (c:barChart's dLbls) stand for a series without its own; South keeps its own.
		app.drawing.chart.model.ChartModel group = new app.drawing.chart.model.ChartModel(bar, render);
		// North has no dLbls, so the barChart's group labels, with showCatName 1, apply to it and
		// make it visible.
		assertTrue(group.getData(0).getLabelPosition().showCategoryName && group.getData(0).getLabelPosition().visible);
		assertFalse(group.getData(1).getLabelPosition().showCategoryName);
	}

	@Test
	public void lineChartWithMarkers() throws Exception {
		ThemeDefinition theme = (ThemeDefinition) DocumentHandlerTest.parse(new ThemeRootHandler(context), THEME);
		TreeNode line = parse(LINE).getChild("chart").getChild("plotArea").findChild("lineChart");
		// The group-level marker val sits on the lineChart node as an attribute, separate from
		// each series' own c:marker element.
		assertEquals("1", line.getAttribute("marker"));
		SeriesReader trend = (SeriesReader) line.findChildren("ser").get(0);
		assertEquals("diamond", trend.getMarkerSymbol());

		// The theme context is needed because the series line uses schemeClr accent2, giving
		// C0504D.
		ChartData data = trend.buildSeries(new ParseContext(theme, null, null), 0);
		// smooth val 1 on the series gives curve mode 1.
		assertEquals(1, data.getCurveMode());
		assertEquals(ChartValueParser.parseMarkerType("diamond"), data.getMarkerType());
		MarkerOptions marker = data.getMarker();
		assertEquals(7, marker.size);
		assertEquals(0xFF00B050, color(marker.fill));
		// The series line: 28575 EMU is 3 pixels, its colour the theme's accent2.
		LineStyle stroke = data.getLineStyle(0);
		// 28575 divided by 9525 EMU per pixel gives 3.
		assertEquals(3f, stroke.width, 0.001f);
		assertEquals(0xFFC0504D, stroke.fill.getColor());
		assertEquals("dash", stroke.dashPreset);
		// trendlineType poly maps to POLYNOMIAL, and its order and dispEq values carry over
		// unchanged.
		ChartOverlay trendline = data.getTrendlines().get(0);
		assertEquals(ChartOverlay.POLYNOMIAL, trendline.type);
		assertEquals(2, trendline.order);
		assertEquals(1, trendline.dispEq);
		assertEquals("fit", trendline.labelText);
		// No colour in the part: the palette colour of the series' order.
		assertEquals(ChartPalette.getColor(0), color(data.getFill(0)));

		ChartData flat = ((SeriesReader) line.findChildren("ser").get(1)).buildSeries(render, 0);
		assertEquals(ChartValueParser.parseMarkerType("none"), flat.getMarkerType());
		// Flat has no spPr, so the series has no line style at point 0.
		assertNull(flat.getLineStyle(0));
	}

	@Test
	public void pieChartPointsTakeTheirOwnOrPaletteColours() throws Exception {
		TreeNode pie = parse(PIE).getChild("chart").getChild("plotArea").findChild("pieChart");
		assertEquals("1", pie.getAttribute("varyColors"));
		SeriesReader share = (SeriesReader) pie.findChildren("ser").get(0);
		// Number categories are shown in their format code.
		assertEquals(Arrays.asList("25%", "50%", "75%"), share.getCategories());

		// The categories in format 0% read 0.25, 0.5 and 0.75 as 25%, 50% and 75%.
		ChartData data = share.buildSeries(render, 1);
		assertEquals("0%", data.categoryFormatCode);
		assertEquals("75%", data.getCategories().get("2"));
		ChartData.DataPoint[] points = data.getPoints();
		assertEquals(3, points.length);
		// With varyColors 1, a point without its own colour takes the palette colour of its index,
		// so points 0 and 2 get palette colours 0 and 2.
		assertEquals(ChartPalette.getColor(0), color(points[0].fill));
		assertEquals(0xFFFFC000, color(points[1].fill));
		assertEquals(ChartPalette.getColor(2), color(points[2].fill));
		assertEquals("1", points[1].index);
		// The explosion percentage becomes a fraction: the point's own 25 gives 0.25, and point 2,
		// which has no dPt, falls back to the series' 10, giving 0.1.
		assertEquals(0.25f, points[1].explosion, 0.001f);
		assertEquals(0.1f, points[2].explosion, 0.001f);
	}

	@Test
	public void aNegativeInvertedPointGetsItsOwnBlackOutline() throws Exception {
		String dPt = "<c:dPt><c:idx val=\"1\"/><c:invertIfNegative val=\"1\"/></c:dPt>";
		String lined = HEAD + "<c:plotArea><c:barChart>" + ser(0, "Lined", "<c:spPr><a:ln w=\"12700\"><a:solidFill>"
				+ "<a:srgbClr val=\"FF0000\"/></a:solidFill></a:ln></c:spPr>" + dPt, QUARTERS, num("General", "5", "-6", "7"))
				+ "</c:barChart>" + TAIL;
		ChartData.DataPoint[] points = ((SeriesReader) parse(lined).getChild("chart").getChild("plotArea")
				.findChild("barChart").findChildren("ser").get(0)).buildSeries(render, 0).getPoints();
		// The inverted negative point gets a black outline and a white fill in place of the
		// series' red line.
		assertEquals(0xFF000000, points[1].line.fill.getColor());
		assertEquals(0xFFFFFFFF, color(points[1].fill));
		// The other points keep the series line.
		assertEquals(0xFFFF0000, points[0].line.fill.getColor());
		assertEquals(0xFFFF0000, points[2].line.fill.getColor());

		// A series without a line of its own.
		String bare = HEAD + "<c:plotArea><c:barChart>" + ser(0, "Bare", dPt, QUARTERS, num("General", "5", "-6", "7"))
				+ "</c:barChart>" + TAIL;
		points = ((SeriesReader) parse(bare).getChild("chart").getChild("plotArea").findChild("barChart")
				.findChildren("ser").get(0)).buildSeries(render, 0).getPoints();
		// Even without a series line, the inverted point gets its own black outline, while the
		// other points have no line at all.
		assertEquals(0xFF000000, points[1].line.fill.getColor());
		assertNull(points[0].line);
	}
}
