/*
 * Builds an .xlsx whose sheet has a drawing part with a bar chart and a picture, and copies a
 * bundled .xls chart to a temporary file. Each test opens its file through XlsxReaderTest's host,
 * checks the active sheet's drawing count, renders the reader's view into a 480 x 800 bitmap with
 * draw, and then measures pixels. box gives the bounding rectangle of one exact colour, and height
 * counts that colour's pixels in one column. The tests compare those numbers with the anchors'
 * cell positions and the ratios of the charts' values.
 */
package com.IxraNia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import a.f.sheet.DrawingObject;
import app.document.util.DocError;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A sheet's drawing part (a bar chart and a picture anchored to cells), and an .xls chart, drawn over the grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetDrawingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Taken from XlsxReaderTest and appended inside the workbook and worksheet start tags, so
     * those roots use the same attributes the reader test's parts do.
     */
    static final String NS = XlsxReaderTest.NS;
    /**
     * Only the opening tag: each .rels part below appends its Relationship elements and the
     * closing tag itself.
     */
    static final String REL = "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">";

    /**
     * Numbers the points by argument order from idx 0, so pts("Q1", "Q2") yields idx 0 = Q1 and
     * idx 1 = Q2; no arguments give an empty string.
     */
    static String pts(String... values) {
        StringBuilder xml = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            xml.append("<c:pt idx=\"" + i + "\"><c:v>" + values[i] + "</c:v></c:pt>");
        }
        return xml.toString();
    }

    /** A workbook whose sheet has a bar chart (in the theme's accent1, its legend on the right) over C2:H12 and a 40x30 px picture at B2. */
    static File writeXlsx(File file) throws Exception {
        // PNG is lossless, so the stretched picture keeps pixels exactly equal to Color.RED, which
        // box matches by whole-int equality.
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The values 10 and 20 fix the 2:1 bar height ratio the test asserts, and the fill names
        // the theme's accent1 instead of an RGB value, so the colour is correct only if the theme
        // part is resolved.
        String chart = "<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\""
                + " xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"><c:chart>"
                + "<c:autoTitleDeleted val=\"1\"/><c:plotArea><c:barChart><c:barDir val=\"col\"/><c:grouping val=\"clustered\"/>"
                + "<c:ser><c:idx val=\"0\"/><c:order val=\"0\"/><c:tx><c:v>Sales</c:v></c:tx>"
                + "<c:spPr><a:solidFill><a:schemeClr val=\"accent1\"/></a:solidFill></c:spPr>"
                + "<c:cat><c:strRef><c:strCache><c:ptCount val=\"2\"/>" + pts("Q1", "Q2") + "</c:strCache></c:strRef></c:cat>"
                + "<c:val><c:numRef><c:numCache><c:formatCode>General</c:formatCode>" + pts("10", "20")
                + "</c:numCache></c:numRef></c:val></c:ser><c:axId val=\"1\"/><c:axId val=\"2\"/></c:barChart>"
                + "<c:catAx><c:axId val=\"1\"/><c:delete val=\"0\"/><c:axPos val=\"b\"/><c:crossAx val=\"2\"/></c:catAx>"
                + "<c:valAx><c:axId val=\"2\"/><c:delete val=\"0\"/><c:axPos val=\"l\"/><c:crossAx val=\"1\"/></c:valAx>"
                + "</c:plotArea><c:legend><c:legendPos val=\"r\"/></c:legend></c:chart></c:chartSpace>";
        // The anchors are zero-based: the chart runs from col 2, row 1 to col 7, row 11 (C2 to
        // H12), and the picture starts at col 1, row 1 (B2). At 9525 EMU per pixel, 381000 x
        // 285750 is 40 x 30 px. The frame's xfrm is all zeros, so the chart's place can come only
        // from its anchor.
        String drawing = "<xdr:wsDr xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\""
                + " xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\""
                + " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">"
                + "<xdr:twoCellAnchor><xdr:from><xdr:col>2</xdr:col><xdr:colOff>0</xdr:colOff><xdr:row>1</xdr:row>"
                + "<xdr:rowOff>0</xdr:rowOff></xdr:from><xdr:to><xdr:col>7</xdr:col><xdr:colOff>0</xdr:colOff>"
                + "<xdr:row>11</xdr:row><xdr:rowOff>0</xdr:rowOff></xdr:to><xdr:graphicFrame macro=\"\">"
                + "<xdr:nvGraphicFramePr><xdr:cNvPr id=\"2\" name=\"Chart 1\"/><xdr:cNvGraphicFramePr/></xdr:nvGraphicFramePr>"
                + "<xdr:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"0\" cy=\"0\"/></xdr:xfrm><a:graphic><a:graphicData"
                + " uri=\"http://schemas.openxmlformats.org/drawingml/2006/chart\"><c:chart"
                + " xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" r:id=\"rId1\"/></a:graphicData>"
                + "</a:graphic></xdr:graphicFrame><xdr:clientData/></xdr:twoCellAnchor>"
                + "<xdr:oneCellAnchor><xdr:from><xdr:col>1</xdr:col><xdr:colOff>0</xdr:colOff><xdr:row>1</xdr:row>"
                + "<xdr:rowOff>0</xdr:rowOff></xdr:from><xdr:ext cx=\"381000\" cy=\"285750\"/><xdr:pic><xdr:nvPicPr>"
                + "<xdr:cNvPr id=\"3\" name=\"Picture 2\"/><xdr:cNvPicPr/></xdr:nvPicPr><xdr:blipFill><a:blip r:embed=\"rId2\"/>"
                + "<a:stretch><a:fillRect/></a:stretch></xdr:blipFill><xdr:spPr><a:xfrm><a:off x=\"0\" y=\"0\"/>"
                + "<a:ext cx=\"381000\" cy=\"285750\"/></a:xfrm><a:prstGeom prst=\"rect\"/></xdr:spPr></xdr:pic>"
                + "<xdr:clientData/></xdr:oneCellAnchor></xdr:wsDr>";
        // Fourteen rows with a number in column A, so the grid reaches past row 12, where the
        // chart ends, as the A1:H14 dimension states.
        StringBuilder rows = new StringBuilder();
        for (int r = 1; r <= 14; r++) {
            rows.append("<row r=\"" + r + "\"><c r=\"A" + r + "\"><v>" + r + "</v></c></row>");
        }
        // The theme sets accent1 to 0000FF, which equals Color.BLUE, the colour the chart test
        // scans for. The content types part is an empty Types element.
        String[][] parts = {
            {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"/>"},
            {"xl/workbook.xml", "<workbook" + NS + "><sheets><sheet name=\"Sales\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>"},
            {"xl/_rels/workbook.xml.rels", REL + "<Relationship Id=\"rId1\" Target=\"worksheets/sheet1.xml\"/><Relationship Id=\"rId2\""
                    + " Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme\" Target=\"theme/theme1.xml\"/></Relationships>"},
            {"xl/theme/theme1.xml", "<a:theme xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"><a:themeElements><a:clrScheme>"
                    + "<a:accent1><a:srgbClr val=\"0000FF\"/></a:accent1></a:clrScheme></a:themeElements></a:theme>"},
            {"xl/worksheets/sheet1.xml", "<worksheet" + NS + "><dimension ref=\"A1:H14\"/><sheetData>" + rows
                    + "</sheetData><drawing r:id=\"rId1\"/></worksheet>"},
            {"xl/worksheets/_rels/sheet1.xml.rels", REL + "<Relationship Id=\"rId1\" Target=\"../drawings/drawing1.xml\"/></Relationships>"},
            {"xl/drawings/drawing1.xml", drawing},
            {"xl/drawings/_rels/drawing1.xml.rels", REL + "<Relationship Id=\"rId1\" Target=\"../charts/chart1.xml\"/>"
                    + "<Relationship Id=\"rId2\" Target=\"../media/image1.png\"/></Relationships>"},
            {"xl/charts/chart1.xml", chart},
        };
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                // Each XML part gets a UTF-8 declaration in front; the PNG after the loop is
                // written as raw bytes with no prefix.
                zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + part[1])
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            zip.putNextEntry(new ZipEntry("xl/media/image1.png"));
            zip.write(png.toByteArray());
            zip.closeEntry();
        }
        return file;
    }

    @Test
    public void chartAndPictureAreDrawnOverTheGridAtTheirAnchors() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XlsxReaderTest.Host host = new XlsxReaderTest.Host(activity, writeXlsx(tmp.newFile("drawings.xlsx")).getPath());
        // heard[0] is the DocError that open reports; isError() false means the load succeeded,
        // and its text becomes the failure message otherwise.
        Object[] heard = XlsxReaderTest.open(host);
        assertFalse(String.valueOf(heard[0]), ((DocError) heard[0]).isError());
        Vector<DrawingObject> drawings = host.document.getActiveSheet().getDrawings();
        // One chart and one picture.
        assertEquals(2, drawings.size());

        Bitmap bitmap = draw(host);
        // Covers every accent1 pixel, so it spans both bars and the legend key to their right.
        int[] blue = box(bitmap, Color.BLUE);
        // The picture fills its one-cell anchor: from B2 (x 64, y 20), 381000 x 285750 EMU = 40 x 30 px.
        assertArrayEquals(new int[] {64, 20, 103, 49}, box(bitmap, Color.RED));
        // The chart's bars stand inside its two-cell anchor C2:H12 (x 128..448, y 20..220), on one
        // baseline, Q2 (20) twice as tall as Q1 (10), in the theme's accent1; the legend's key at the right.
        assertTrue(java.util.Arrays.toString(blue), blue[0] > 128 && blue[2] < 448 && blue[1] >= 20 && blue[3] < 220);
        // The leftmost blue column is the Q1 bar's left edge; its count is Q1's height.
        int q1 = height(bitmap, blue[0], Color.BLUE);
        int q2 = blue[0];
        // Keeps the column with the most blue pixels. The strict comparison keeps the first such
        // column, which lies in the Q2 bar.
        for (int x = blue[0]; x < blue[2]; x++) {
            q2 = height(bitmap, x, Color.BLUE) > height(bitmap, q2, Color.BLUE) ? x : q2;
        }
        assertEquals(2f, height(bitmap, q2, Color.BLUE) / (float) q1, 0.1f);
        // Both bars' columns are blue at the lowest blue row, so they stand on one baseline.
        assertTrue(bitmap.getPixel(blue[0], blue[3]) == Color.BLUE && bitmap.getPixel(q2, blue[3]) == Color.BLUE);
        // 128 + 280 puts the rightmost blue pixel in the last 40 px of the anchor's 320 px width,
        // and it is shorter than Q1, so it is the legend key, not a bar.
        assertTrue(blue[2] > 128 + 280 && height(bitmap, blue[2], Color.BLUE) < q1);
    }

    /** An .xls that LibreOffice wrote from app/xls/chart.fods: a bar chart of B2:B4 (3, 7, 5) over C4:H14. */
    @Test
    public void anXlsChartIsDrawnOverTheGridAtItsAnchor() throws Exception {
        File file = tmp.newFile("chart.xls");
        // The reader's host takes a file path, so the bundled resource is copied to a temporary
        // file first.
        try (java.io.InputStream in = getClass().getResourceAsStream("/app/xls/chart.xls")) {
            java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XlsxReaderTest.Host host = new XlsxReaderTest.Host(activity, file.getPath());
        Object[] heard = XlsxReaderTest.open(host);
        assertFalse(String.valueOf(heard[0]), ((DocError) heard[0]).isError());
        // Only the chart is anchored in this workbook.
        assertEquals(1, host.document.getActiveSheet().getDrawings().size());

        Bitmap bitmap = draw(host);
        int fill = 0xFF99CCFF;   // the series' AREAFORMAT colour
        int[] bars = box(bitmap, fill);
        // C4 to H14: x 204..815 (COLINFO widths of 2953/256 characters, 102 px), y 51..221 (rows of 17 px);
        // the second bar (7) in the window stands 7/3 as tall as the first (3)
        assertTrue(java.util.Arrays.toString(bars), bars[0] > 204 && bars[1] > 51 && bars[3] < 221);
        // The tallest column anywhere across the bars' box, divided by the first bar's left-edge
        // height, should be 7 / 3 ≈ 2.33.
        int tallest = 0;
        for (int x = bars[0]; x <= bars[2]; x++) {
            tallest = Math.max(tallest, height(bitmap, x, fill));
        }
        assertEquals(7 / 3f, tallest / (float) height(bitmap, bars[0], fill), 0.1f);
        // the chart's colours ask the workbook for a theme, which an .xls has no package part for
        assertTrue(String.valueOf(host.errors), host.errors.isEmpty());
        // The frames' AREAFORMAT fills: the plot area grey by the bars, the chart area white over
        // the grid (column D's line, seen below the chart, is covered beside the category labels).
        assertEquals(0xFFD9D9D9, bitmap.getPixel(bars[0] - 5, bars[1] - 5));
        // Walks right along row 300, below the chart, from x 250 to the first pixel that is not
        // white, which is a grid line.
        int line = 250;
        while (bitmap.getPixel(line, 300) == Color.WHITE) {
            line++;
        }
        // The same x, 25 px below the bars, lies inside the chart, so the chart area's white fill
        // must hide that grid line there.
        assertEquals(Color.WHITE, bitmap.getPixel(line, bars[3] + 25));
        // The category labels in their FONTX's 10 points, as tall as the cells' text (from "Apple"'s l to its p,
        // with the glyphs' smoothed rims, which the labels drawn once leave lighter than half)
        int first = -1;
        int last = -1;
        // Searches a band from 3 to 39 px below the bars, 10 px wider than the bars on each side
        // and clamped to the bitmap, for dark pixels (red below 200) of the category labels.
        for (int y = bars[3] + 3; y < bars[3] + 40; y++) {
            for (int x = bars[0] - 10; x < Math.min(bars[2] + 10, bitmap.getWidth()); x++) {
                if (Color.red(bitmap.getPixel(x, y)) < 200) {
                    first = first < 0 ? y : first;
                    last = y;
                }
            }
        }
        // The label text spans 10 px rows, plus or minus 2.
        assertEquals(10, last - first + 1, 2);
    }

    /**
     * Measure and layout give the view its 480 x 800 size before drawing; without them the frame
     * would have zero size and draw nothing.
     */
    static Bitmap draw(XlsxReaderTest.Host host) {
        FrameLayout frame = new FrameLayout(host.activity);
        host.reader.attachView(frame);
        frame.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts every matching pixel in the column, whether or not they touch, so any other shape of
     * the same colour in that column adds to the count.
     */
    static int height(Bitmap bitmap, int x, int color) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            count += bitmap.getPixel(x, y) == color ? 1 : 0;
        }
        return count;
    }

    /** {left, top, right, bottom} of the pixels of a colour, or null. */
    static int[] box(Bitmap bitmap, int color) {
        // Null when no pixel matches. Only the exact ARGB value matches, so smoothed edges in
        // nearby shades are left out of the box.
        int[] box = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    if (box == null) {
                        // The first match starts the box at that pixel; the min and max calls then
                        // only widen it.
                        box = new int[] {x, y, x, y};
                    }
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        return box;
    }
}
