package a.f.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.drawing.chart.model.ChartData;
import app.drawing.chart.model.ChartModel;
import app.drawing.chart.model.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** A chart part read by ChartParser into the renderer's model (DataSource.normalize) and its ChartLayout. */
@RunWith(RobolectricTestRunner.class)
public class ChartParserTest {

    static String pts(String... values) {
        StringBuilder xml = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            xml.append("<c:pt idx=\"" + i + "\"><c:v>" + values[i] + "</c:v></c:pt>");
        }
        return xml.toString();
    }

    static final String CHART = "<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\""
            + " xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"><c:chart>"
            + "<c:title><c:tx><c:rich><a:p><a:r><a:t>Sales</a:t></a:r></a:p></c:rich></c:tx><c:overlay val=\"0\"/></c:title>"
            + "<c:plotArea><c:barChart><c:barDir val=\"col\"/><c:grouping val=\"stacked\"/>"
            + "<c:ser><c:idx val=\"0\"/><c:order val=\"0\"/><c:tx><c:v>North</c:v></c:tx>"
            + "<c:cat><c:strRef><c:strCache>" + pts("Q1", "Q2") + "</c:strCache></c:strRef></c:cat>"
            + "<c:val><c:numRef><c:numCache><c:formatCode>0.0</c:formatCode>" + pts("10", "20") + "</c:numCache></c:numRef></c:val></c:ser>"
            + "<c:gapWidth val=\"50\"/><c:axId val=\"1\"/><c:axId val=\"2\"/></c:barChart>"
            + "<c:catAx><c:axId val=\"1\"/><c:delete val=\"0\"/><c:crossAx val=\"2\"/></c:catAx>"
            + "<c:valAx><c:axId val=\"2\"/><c:crossAx val=\"1\"/><c:scaling><c:max val=\"40\"/></c:scaling></c:valAx>"
            + "</c:plotArea><c:legend><c:legendPos val=\"b\"/></c:legend></c:chart></c:chartSpace>";

    /**
     * The title, the legend and the chart group's kind come through to the renderer's model. The
     * series are not read: ChartParser walks a part's children by unprefixed names (toElement(2,
     * "ser")), which com.ximpleware matches against the prefixed qualified names of a chart part.
     */
    @Test
    public void chartPartTitleLegendAndGroupReachTheRenderer() throws Exception {
        ChartParser parser = new ChartParser();
        assertTrue(parser.loadBytes(new SheetContext(), CHART.getBytes(StandardCharsets.UTF_8)));
        DataSource chart = parser.getChart();
        assertEquals("Sales", chart.getTitleConfig().getTitle());
        assertEquals(3, chart.getLegendModel().getPlacement());
        ChartData data = chart.getChartModel().getChartData();
        assertEquals(1, data.getSeriesCount());
        assertEquals(ChartModel.KIND_BAR, data.getSeriesGroup(data.getSeriesName(0)).getItem(0).getKind());
        assertEquals("Sales", parser.createComponent().getChartModel().getTitleConfig().getTitle());
    }

    /** A bar and a line chart in one plot area are two groups, each of its own kind. */
    @Test
    public void eachChartElementIsAGroupOfItsOwn() throws Exception {
        ChartParser parser = new ChartParser();
        assertTrue(parser.loadBytes(new SheetContext(), CHART.replace("</c:barChart>", "</c:barChart><c:lineChart/>").getBytes(StandardCharsets.UTF_8)));
        ChartData data = parser.getChart().getChartModel().getChartData();
        assertEquals(ChartModel.KIND_BAR, data.getSeriesGroup(data.getSeriesName(0)).getItem(0).getKind());
        assertEquals(ChartModel.KIND_LINE, data.getSeriesGroup(data.getSeriesName(1)).getItem(0).getKind());
    }

    /** The first series of chart, its series written without the c: prefix (the chart namespace as the default one). */
    static ChartData unprefixedSeries(String chart) throws Exception {
        String ser = chart.substring(chart.indexOf("<c:ser>"), chart.indexOf("</c:ser>") + 8);
        chart = chart.replace(ser, ser.replace("c:", ""))
                .replace("xmlns:c=", "xmlns=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" xmlns:c=");
        ChartParser parser = new ChartParser();
        assertTrue(parser.loadBytes(new SheetContext(), chart.getBytes(StandardCharsets.UTF_8)));
        ChartData data = parser.getChart().getChartModel().getChartData();
        return data.getSeriesGroup(data.getSeriesName(0)).getItem(0).getData(0);
    }

    /** A series is read with the text of its v elements as title, categories and values. */
    @Test
    public void seriesTextIsTheElementsText() throws Exception {
        ChartData series = unprefixedSeries(CHART);
        assertEquals("North", series.getTitle());
        assertEquals("Q1", series.getCategories().get("0"));
        assertEquals("Q2", series.getCategories().get("1"));
        assertEquals("20.0", series.getValues().get("1"));
    }

    /** Numeric categories are kept, each in the cache's format. */
    @Test
    public void numericCategoriesAreKept() throws Exception {
        ChartData series = unprefixedSeries(CHART.replace("<c:strRef><c:strCache>" + pts("Q1", "Q2") + "</c:strCache></c:strRef>",
                "<c:numRef><c:numCache><c:formatCode>0</c:formatCode>" + pts("2023", "2024") + "</c:numCache></c:numRef>"));
        assertEquals("2023", series.getCategories().get("0"));
        assertEquals("2024", series.getCategories().get("1"));
    }

    /** A series without categories numbers its values from 1, each by its index (HashMap order is no index order). */
    @Test
    public void seriesWithoutCategoriesIsNumbered() throws Exception {
        ChartData series = unprefixedSeries(CHART.replace("<c:cat><c:strRef><c:strCache>" + pts("Q1", "Q2") + "</c:strCache></c:strRef></c:cat>", "")
                .replace(pts("10", "20"), pts("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12")));
        assertEquals("2", series.getCategories().get("1"));
        assertEquals("12", series.getCategories().get("11"));
    }

    /** A chart part read from a zip entry, whose available() is not its length. */
    @Test
    public void chartPartLoadsFromAZipEntry() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("xl/charts/chart1.xml"));
            out.write(CHART.getBytes(StandardCharsets.UTF_8));
        }
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
        in.getNextEntry();
        ChartParser parser = new ChartParser();
        assertTrue(parser.loadStream(new SheetContext(), in));
        assertEquals("Sales", parser.getChart().getTitleConfig().getTitle());
    }

    /** A stream that fails ends the load as a failure. */
    @Test(timeout = 20000)
    public void aStreamThatFailsIsNoChart() throws Exception {
        InputStream failing = new InputStream() {
            @Override
            public int available() {
                return 100;
            }

            @Override
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        };
        assertFalse(new ChartParser().loadStream(new SheetContext(), failing));
    }

    /** A load on a released workbook (its state check throws) is no chart. */
    @Test
    public void aReleasedSheetLoadsNoChart() throws Exception {
        SheetContext sheet = new SheetContext();
        sheet.release();
        assertFalse(new ChartParser().loadBytes(sheet, CHART.getBytes(StandardCharsets.UTF_8)));
        assertFalse(new ChartParser().loadStream(sheet, new ByteArrayInputStream(CHART.getBytes(StandardCharsets.UTF_8))));
    }
}
