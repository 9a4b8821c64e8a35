/*
 * Writes BIFF records by hand into one byte buffer and feeds them to the chart axis, frame, chart,
 * defined-name and OfficeArt readers. It then checks the parsed fields and, for axes, frames and
 * whole charts, the DrawingML XML they write. Each record is a type and a body length, both 16-bit
 * little-endian, followed by its body, and nested blocks sit between BEGIN (0x1033) and END
 * (0x1034) records. The buffer is reset between cases that reuse it. The one SheetTable is shared
 * by every stream and holds the axis id counter.
 */
package app.xls.sheet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.excel.sst.SheetTable;
import app.office.excel.io.RecordInput;
import app.office.xls.stream.RecordStream;
import biff.style.ShapeClientRecord;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** BIFF chart, defined-name and OfficeArt client records built by hand and read by the parts. */
@RunWith(RobolectricTestRunner.class)
public class ChartRecordsTest {
    /**
     * Collects every record written by rec until reset; stream() reads all of it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final SheetTable table = new SheetTable(1252);

    /**
     * Each value becomes two bytes, low byte first, and anything above 16 bits is dropped, so
     * 0xF00B gives 0B F0.
     */
    private static byte[] le(int... shorts) {
        byte[] b = new byte[shorts.length * 2];
        for (int i = 0; i < shorts.length; i++) {
            b[2 * i] = (byte) shorts[i];
            b[2 * i + 1] = (byte) (shorts[i] >> 8);
        }
        return b;
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            b.write(p, 0, p.length);
        }
        return b.toByteArray();
    }

    /**
     * The length is the body's byte count, so a body over 65535 bytes would not fit the 16-bit
     * field.
     */
    private void rec(int type, byte[]... body) {
        byte[] b = cat(body);
        out.write(le(type, b.length), 0, 4);
        out.write(b, 0, b.length);
    }

    private RecordStream stream() {
        byte[] b = out.toByteArray();
        return new RecordStream(b, 0, b.length, table);
    }

    /**
     * Reads the val attribute of the first descendant with that tag; a missing tag ends in a
     * NullPointerException.
     */
    private static String val(Element parent, String name) {
        return ((Element) parent.getElementsByTagName(name).item(0)).getAttribute("val");
    }

    @Test
    public void axisBlockParsedAndWritten() throws Exception {
        rec(0x101D, le(1), new byte[16]);                  // AXIS: value axis
        rec(0x1033);                                       // BEGIN
        rec(0x1020, le(1, 1, 1, 6));                       // CATSERRANGE: cross at max, reversed
        rec(0x1062, new byte[18]);                         // AXCEXT
        rec(0x0856, new byte[12], le(100, 3, 1, 0));        // CATLAB: offset 100, right
        rec(0x101E, new byte[] {1, 2, 2, 0}, new byte[26]); // TICK: in, out, high
        rec(0x1021, le(0));                                // AXISLINE + LINEFORMAT
        rec(0x1007, new byte[] {1, 2, 3, 0}, le(0, 0xFFFF, 0, 8));
        byte[] xml = "<a:bodyPr/>".getBytes(StandardCharsets.UTF_8);
        // The body text is split across two records. The first declares the full length of 11
        // bytes and carries 4 of them, and the continuation record carries the other 7, so the
        // reader must join them into one string.
        rec(0x08A5, new byte[12], le(0, 0, xml.length, 0), java.util.Arrays.copyOf(xml, 4));
        rec(0x087F, new byte[12], java.util.Arrays.copyOfRange(xml, 4, xml.length));
        rec(0x089E, new byte[20]);
        rec(0x1034);
        RecordStream strm = stream();
        ChartAxis axis = new ChartAxis();
        assertTrue(axis.parse(strm));
        assertTrue(strm.isEof());
        // Parsing one axis leaves the shared table's axis counter at 1.
        assertEquals(1, table.nextAxisId);
        assertEquals("<a:bodyPr/>", axis.dataLabels.xml);
        assertEquals(1, axis.series.lines.size());
        // The LINEFORMAT weight 0xFFFF reads back as the signed value -1.
        assertEquals(-1, axis.series.lines.get(0).weight);

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element ax = doc.createElement("c:valAx");
        doc.appendChild(ax);
        axis.writeXml(doc, ax);
        assertEquals("maxMin", val(ax, "c:orientation"));
        assertEquals("l", val(ax, "c:axPos"));
        assertEquals("in", val(ax, "c:majorTickMark"));
        assertEquals("out", val(ax, "c:minorTickMark"));
        assertEquals("high", val(ax, "c:tickLblPos"));
        assertEquals("max", val(ax, "c:crosses"));
        assertEquals("r", val(ax, "c:lblAlgn"));
        assertEquals("100", val(ax, "c:lblOffset"));

        // Without AXCEXT or CATSERRANGE ahead the axis is not there.
        out.reset();
        // An AXIS record alone, with nothing after it, must parse as false.
        rec(0x101D, le(0), new byte[16]);
        assertFalse(new ChartAxis().parse(stream()));
    }

    @Test
    public void frameBlockParsed() throws Exception {
        rec(0x1032, le(4, 3));                                   // FRAME: shadowed, auto
        rec(0x1033);
        rec(0x1007, new byte[] {0x11, 0x22, 0x33, 0}, le(0, 1, 0, 8)); // LINEFORMAT: double weight
        rec(0x100A, new byte[] {0x44, 0x55, 0x66, 0, 0, 0, 0, 0}, le(1, 0, 8, 9)); // AREAFORMAT solid
        // An OfficeArt property table whose header instance of 2 is the property count, so its 12
        // bytes hold two 6-byte entries. The first entry, id 0x0181, has value words 0x0000 and
        // 0x00FF, read together as 0x00FF0000.
        rec(0x1066, le((2 << 4) | 3, 0xF00B, 12, 0), le(0x0181, 0x0000, 0x00FF), le(0x01BF, 0x0010, 0x0010));
        rec(0x003C, new byte[2]);                                // CONTINUE, dropped
        rec(0x1033);
        // A second BEGIN opens a nested block; its END comes before the trailing record and the
        // outer END.
        rec(0x103C, le(1, 0, 5), new byte[8]);                   // PICF: stretched
        rec(0x1034);
        rec(0x08A4, new byte[12], le(0, 0, 0, 0, 3, 0), "<x>".getBytes(StandardCharsets.UTF_8));
        rec(0x1034);
        ChartShapeProps props = new ChartShapeProps();
        assertTrue(props.parse(stream()));
        assertTrue(props.fillProps.autoSize && props.fillProps.autoPosition);
        assertArrayEquals(new int[] {0x0181, 0x01BF}, props.frame.layout.ids);
        assertEquals(0x00FF0000L, props.frame.layout.values[0]);
        assertEquals(1, props.frame.titleText.layout);
        assertEquals(5, props.frame.titleText.sides);
        assertEquals("<x>", props.label.xml);
        assertEquals(0x445566, props.geometry.foreground);

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("c:axis");
        doc.appendChild(root);
        props.writeXml(doc, root);
        // The fill is the GELFRAME's fill colour (an RGB: red 0, green 0, blue FF).
        assertEquals("0000FF", val((Element) root.getElementsByTagName("a:solidFill").item(0), "a:srgbClr"));
        Element ln = (Element) root.getElementsByTagName("a:ln").item(0);
        // The LINEFORMAT's weight and colour bytes 11 22 33 become the line's w attribute and its
        // a:srgbClr.
        assertEquals("25400", ln.getAttribute("w"));
        assertEquals("112233", val(ln, "a:srgbClr"));
    }

    @Test
    public void chartSubstreamWrittenAsChartPart() throws Exception {
        // A full chart substream from BOF to EOF (0x000A). It holds one series with a literal name
        // and an area fill, one category label and one value, a stacked bar, a value axis with
        // range, format, ticks and two gridlines, a legend and a title.
        rec(0x0809, le(0x600, 0x20), new byte[12]);            // BOF: chart
        rec(0x1003, new byte[12]);                             // SERIES
        rec(0x1033);
        rec(0x1051, new byte[] {0, 1}, le(0, 0, 0));           // AI 0: literal name
        rec(0x100D, le(0), new byte[] {2, 0, 'S', '1'});       // SERIESTEXT "S1"
        rec(0x1051, new byte[] {1, 0}, le(0, 0, 0));           // AI 1: values, no formula
        rec(0x1006, le(0xFFFF, 0, 0, 0));                      // DATAFORMAT of the whole series
        rec(0x1033);
        rec(0x100A, new byte[] {0x11, 0x22, 0x33, 0, 0, 0, 0, 0}, le(1, 0, 8, 9)); // AREAFORMAT solid
        rec(0x1034);
        rec(0x1034);
        rec(0x1065, le(2));                                    // SIINDEX: categories
        rec(0x0204, le(1, 0, 0, 2), new byte[] {0, 'Q', '2'}); // LABEL point 1 of series 0
        rec(0x1065, le(1));                                    // SIINDEX: values
        // NUMBER for the same point, carrying the double 4.5 in little-endian byte order.
        rec(0x0203, le(1, 0, 0), java.nio.ByteBuffer.allocate(8).order(java.nio.ByteOrder.LITTLE_ENDIAN).putDouble(4.5).array());
        rec(0x1017, le(0, 150, 3));                            // BAR: horizontal, stacked
        // Five doubles then a 16-bit flag word: 5 × 8 + 2 = 42 bytes.
        java.nio.ByteBuffer range = java.nio.ByteBuffer.allocate(42).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        range.putDouble(0).putDouble(8).putDouble(2).putDouble(0).putDouble(0).putShort((short) 0x18);
        rec(0x101F, range.array());                            // VALUERANGE: max 8, major 2, minor automatic
        rec(0x104E, le(164));                                  // IFMT: the workbook's format 164
        rec(0x101E, new byte[] {2, 0, 0}, new byte[27]);       // TICK: no labels
        rec(0x1026, le(5));                                    // FONTX: the fifth FONT (index 4 is not used)
        rec(0x1021, le(2));                                    // AXISLINEFORMAT: minor gridlines, then major ones
        rec(0x1007, new byte[] {0x44, 0x55, 0x66, 0}, le(0, 0xFFFF, 0, 8));
        rec(0x1021, le(1));
        rec(0x1007, new byte[] {0x77, 0x77, 0x77, 0}, le(0, 0xFFFF, 0, 8));
        rec(0x1015, new byte[20]);                             // LEGEND, its TEXT in font 1
        rec(0x1025, new byte[32]);
        rec(0x1033);
        rec(0x1026, le(1));
        rec(0x1034);
        rec(0x1025, new byte[32]);                             // TEXT, in font 0
        rec(0x1033);
        rec(0x1026, le(0));
        rec(0x100D, le(0), new byte[] {5, 0, 'S', 'a', 'l', 'e', 's'}); // SERIESTEXT "Sales"
        rec(0x1027, le(1, 0, 0));                              // OBJECTLINK: the chart's title
        rec(0x1034);
        rec(0x000A);
        XlsChart chart = new XlsChart();
        assertTrue(chart.parse(stream()));
        // Fonts and number formats are set after parse and before toPart, which uses them. Heights
        // are in twips, so 180 becomes sz 900, 200 becomes 1000 and 260 becomes 1300, and the last
        // is also bold.
        chart.fonts = new java.util.ArrayList<app.office.xls.model.record.FontRecord>();
        for (int twips : new int[] {260, 200, 0, 0, 180}) {
            chart.fonts.add(new app.office.xls.model.record.FontRecord());
            chart.fonts.get(chart.fonts.size() - 1).height = twips;
        }
        chart.fonts.get(0).bold = true;
        chart.formats = java.util.Collections.singletonMap(164, "0.0%");
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(chart.toPart()));
        Element root = doc.getDocumentElement();
        assertEquals("bar", val(root, "c:barDir"));
        assertEquals("stacked", val(root, "c:grouping"));
        // The first c:tx holds the title's text and the second the series name.
        assertEquals("Sales|S1", root.getElementsByTagName("c:tx").item(0).getTextContent() + "|"
                + root.getElementsByTagName("c:tx").item(1).getTextContent());
        Element valAx = (Element) root.getElementsByTagName("c:valAx").item(0);
        // The minor unit is automatic, so no c:minorUnit element is written and the count is 0.
        assertEquals("8|2|0", val(valAx, "c:max") + "|" + val(valAx, "c:majorUnit") + "|"
                + valAx.getElementsByTagName("c:minorUnit").getLength());
        // the value axis's AXS block and the fonts' sizes (twips to hundredths of a point) and weights
        assertEquals("none", val(valAx, "c:tickLblPos"));
        assertEquals("0.0%", ((Element) valAx.getElementsByTagName("c:numFmt").item(0)).getAttribute("formatCode"));
        // The AXISLINEFORMAT with value 1 gave the major gridlines colour 777777, and the one with
        // value 2 gave the minor gridlines 445566.
        assertEquals("777777|445566", val((Element) valAx.getElementsByTagName("c:majorGridlines").item(0), "a:srgbClr") + "|"
                + val((Element) valAx.getElementsByTagName("c:minorGridlines").item(0), "a:srgbClr"));
        String[] parts = {"c:valAx", "c:legend", "c:title"};
        for (int i = 0; i < 3; i++) {
            Element text = (Element) ((Element) root.getElementsByTagName(parts[i]).item(0)).getElementsByTagName("a:defRPr").item(0);
            assertEquals(new String[] {"900|0", "1000|0", "1300|1"}[i], text.getAttribute("sz") + "|" + text.getAttribute("b"));
        }
        assertEquals("112233", val((Element) root.getElementsByTagName("c:ser").item(0), "a:srgbClr"));
        Element cat = (Element) root.getElementsByTagName("c:cat").item(0);
        // The category point keeps index 1 from its LABEL record instead of being renumbered from
        // 0.
        assertEquals("1", ((Element) cat.getElementsByTagName("c:pt").item(0)).getAttribute("idx"));
        assertEquals("Q2|4.5", cat.getTextContent() + "|" + root.getElementsByTagName("c:val").item(0).getTextContent());

        // The client anchor of a shape, inside the drawing's containers, and the blip index of its
        // FOPT (0x4104 = 3; a complex property's data after the table is passed over).
        byte[] art = cat(le(0x0F, 0xF002, 200, 0), le(0x0F, 0xF004, 58, 0), le(2, 0xF00A, 8, 0), new byte[8],
                le(0x23, 0xF00B, 16, 0), le(0x4104, 3, 0, 0x8105, 4, 0), new byte[4],
                le(0, 0xF010, 18, 0), le(0, 2, 10, 3, 20, 7, 0, 13, 0));
        // The anchor's first 16-bit value is not returned. The eight after it come back in order,
        // followed by the blip index 3 read from the FOPT.
        assertArrayEquals(new int[] {2, 10, 3, 20, 7, 0, 13, 0, 3}, XlsChart.clientAnchor(new RecordInput(art, table)));
    }

    @Test
    public void definedNameAndClientData() {
        byte[] tax = "Tax".getBytes(StandardCharsets.ISO_8859_1);
        // LBL: cch 3, cce 2, sheet 2, name "Tax", formula bytes 0x1E 0x05
        rec(0x0018, le(0), new byte[] {0, 3}, le(2, 0, 2, 0, 0), new byte[] {0}, tax, new byte[] {0x1E, 5});
        rec(0x0894, new byte[12], le(1, 1), new byte[] {0, 'a', 0, 'b'});       // first NAMECMT, dropped
        rec(0x0899, new byte[12], le(1, 3), new byte[] {0, 'a'});
        rec(0x0893, new byte[12], le(0, 1), new byte[] {0, 'a'});
        // The three records naming Tax carry the comment OK, the group 14 and flags 3. The flags
        // set both published and workbookParameter.
        rec(0x0894, new byte[12], le(3, 2), new byte[] {0}, tax, new byte[] {1}, le('O', 'K'));
        rec(0x0899, new byte[12], le(3, 14), new byte[] {0}, tax);
        rec(0x0893, new byte[12], le(3, 3), new byte[] {0}, tax);
        CellProperties p = new CellProperties();
        assertTrue(p.parse(stream()));
        assertEquals("Tax", p.styleXf.name);
        assertEquals(2, p.styleXf.sheet);
        assertArrayEquals(new byte[] {0x1E, 5}, p.styleXf.nameText.toByteArray());
        assertEquals("OK", p.font.comment);
        assertEquals(14, p.fill.group);
        assertTrue(p.border.published && p.border.workbookParameter);
        assertEquals("Tax", p.border.name);

        // A name without text drops its formula.
        out.reset();
        // Name length 0 with formula length 2: the two formula bytes are present, but nameText
        // stays empty.
        rec(0x0018, le(0), new byte[] {0, 0}, le(2, 0, 0, 0, 0), new byte[] {0, 0x1E, 5});
        p = new CellProperties();
        assertTrue(p.parse(stream()));
        assertEquals(0, p.styleXf.nameText.size());

        ShapeClientRecord client = new ShapeClientRecord();
        // An OfficeArt record header (version/instance 0x33, type 0xF122, length 3) followed by
        // its 3 data bytes, which become the client data.
        client.read(new RecordInput(cat(le(0x33, 0xF122, 3, 0), new byte[] {7, 8, 9}), table));
        assertArrayEquals(new byte[] {7, 8, 9}, client.clientData.data);
    }
}
