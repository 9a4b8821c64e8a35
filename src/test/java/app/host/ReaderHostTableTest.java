/*
 * Robolectric tests run the example reader host on real files written to a temporary folder: CSV
 * and HTML tables, and hand-built .xlsx packages whose drawing part holds a text box and a table.
 * Each test starts the activity on one file and then checks the result in one of three ways. It
 * reads back the rendered rows as HTML inside JSON through a numbered action, taps the content
 * view with synthetic touch events, or paints the window into a bitmap and measures regions of
 * exact colours. The string helpers build the DrawingML and package parts, and the pixel helpers
 * find bounding boxes of one colour. Every expected coordinate rests on 64 px columns and 20 px
 * rows.
 */
package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.document.sheet.render.view.ContentView;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The example host opens .csv and .html tables as one sheet each, filters a column of one, and
 * shows a workbook's text box and table over the grid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderHostTableTest {
	/**
	 * A fresh directory is created for each test and deleted afterwards, so the fixed file names
	 * below never collide between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the text as UTF-8 under the given name, so the extension selects the reader and the
	 * base name becomes the tab: people.csv shows as "people". The test fails at once, listing
	 * every report, unless the host reported opening sheet 0.
	 */
	ReaderHostActivity open(String name, String text) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		ReaderHostActivity host = ReaderHostActivityTest.start(file.getPath());
		assertTrue(host.getReports().toString(), host.getReports().contains("sheet opened 0"));
		return host;
	}

	/** The rows on screen as HTML (action 333's "table"), once the sheet's parse task has run. */
	static JSONObject table(ReaderHostActivity host) throws Exception {
		Bundle result = new Bundle();
		// Polls up to 200 times with a 10 ms sleep, about two seconds, and reuses one bundle so
		// the loop stops as soon as the action fills "table". If it never does, the "{}" fallback
		// parses and the caller's later getInt or getString throws.
		for (int i = 0; i < 200 && !result.containsKey("table"); i++) {
			Thread.sleep(10);
			host.getSheetReader().dispatchAction(333, new Bundle(), result);
		}
		return new JSONObject(result.getString("table", "{}"));
	}

	/** Row r of the table's HTML, without its white space. */
	static String row(JSONObject table, int r) throws Exception {
		// Removing all white space makes matches independent of formatting but also joins words,
		// so "Smith, John" is matched as "Smith,John". Entities such as &nbsp; survive.
		String html = table.getString("data").replaceAll("\\s", "");
		// Each row begins with a header cell holding its number, and the slice runs to that row's
		// closing tag. An absent row gives an empty string, which counts as zero cells.
		int start = html.indexOf("<th>" + r + "</th>");
		return start < 0 ? "" : html.substring(start, html.indexOf("</tr>", start));
	}

	/**
	 * Only "<td" openings are counted, so the row-number "<th>" is left out and the result is the
	 * row's data cells.
	 */
	static int cells(String row) {
		return row.split("<td").length - 1;
	}

	@Test
	public void csvAndHtmlTablesOpenAsSheetsWithTheirSpans() throws Exception {
		// With CSV quoting, "Smith, John" keeps its comma inside one field and doubled quotes
		// collapse to one, so row 2 holds two cells and row 3 reads said"hi".
		ReaderHostActivity csv = open("people.csv", "name,note\r\nAnn,\"Smith, John\"\r\nBob,\"said \"\"hi\"\"\"\r\n");
		assertTrue(csv.getReports().toString(), csv.getReports().contains("sheet tabs {1=people}"));
		JSONObject rows = table(csv);
		// The header line plus two records make three rows; the trailing CRLF adds none.
		assertEquals(3, rows.getInt("maxrow"));
		assertTrue(row(rows, 2), row(rows, 2).contains(">Smith,John<") && cells(row(rows, 2)) == 2);
		assertTrue(row(rows, 3), row(rows, 3).contains(">said\"hi\"<"));

		// A colspan over two columns and a rowspan over two rows: no <td> for the cells they cover.
		rows = table(open("t.html", "<html><body><table><tr><th colspan=\"2\">Name</th><th>Age</th></tr>"
				+ "<tr><td rowspan=\"2\">Group&nbsp;A</td><td>Ann</td><td>31</td></tr>"
				+ "<tr><td>Bob</td><td>42</td></tr></table></body></html>"));
		// The header row's three source cells give two cells because the colspan covers the second
		// column. Row 3 gives two because the rowspan from row 2 covers its first column.
		assertTrue(row(rows, 1), row(rows, 1).contains("colspan=\"2\"") && cells(row(rows, 1)) == 2);
		assertTrue(row(rows, 2), row(rows, 2).contains("rowspan=\"2\"") && row(rows, 2).contains("Group&nbsp;A")
				&& cells(row(rows, 2)) == 3);
		assertTrue(row(rows, 3), row(rows, 3).contains(">Bob<") && cells(row(rows, 3)) == 2);

		// An empty file opens as an empty sheet.
		rows = table(open("empty.csv", ""));
		// Even with no input, the sheet reports one row holding one cell.
		assertEquals(1, rows.getInt("maxrow"));
		assertEquals(1, cells(row(rows, 1)));
	}

	@Test
	public void aFilterChoiceOnAColumnLeavesOnlyTheChosenRows() throws Exception {
		ReaderHostActivity host = open("fruit.csv", "fruit,qty\napple,1\npear,2\napple,3\nbanana,4\n");
		host.getSheetReader().dispatchAction(336, null, null);
		ReaderHostActivityTest.idle(host, "dispatchAction 308 {errcode=0}");

		// A tap on the filter button over the header cell A1 offers the column's values, in order.
		ContentView view = find(host.getWindow().getDecorView());
		long now = SystemClock.uptimeMillis();
		// x 32 is the middle of the 64 px column A, and y 8 lies in the 20 px first row, where the
		// header's filter button is. Down and up 50 ms apart form a tap, and idling the main
		// looper runs the handlers it posted.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 32, 8, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 32, 8, 0));
		shadowOf(Looper.getMainLooper()).idle();
		String offer = ReaderHostActivityTest.last(host, "dispatchAction 309 ");
		// The offered values are distinct and sorted: apple appears twice in the file but once
		// here, and banana comes before pear although the file lists pear first.
		assertTrue(host.getReports().toString(), offer != null && offer.contains("col=1")
				&& offer.contains("strategy=[CONTENT_IN_LIST]") && offer.contains("columncontents=[apple, banana, pear]"));

		Bundle choice = new Bundle();
		choice.putInt("col", 1);
		choice.putString("strategy", "CONTENT_IN_LIST");
		choice.putStringArray("selcontents", new String[] {"apple"});
		// The choice names column 1, the strategy that was offered, and "apple" as the only value
		// to keep.
		host.getSheetReader().dispatchAction(337, choice, null);
		String rows = table(host).getString("data");
		// The filtered rows may not be ready on the first read, so the table is read again up to
		// 200 times until pear is gone.
		for (int i = 0; i < 200 && rows.contains("pear"); i++) {
			rows = table(host).getString("data");
		}
		assertFalse(rows, rows.contains("pear"));
		// The header plus the two apple rows make three "<tr" openings.
		assertEquals(rows, 3, rows.split("<tr").length - 1);

		// The third row on screen is the sheet's row 4: its tap reaches the host as row 4, with its text.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 32, 48, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 32, 48, 0));
		shadowOf(Looper.getMainLooper()).idle();
		String tap = ReaderHostActivityTest.last(host, "dispatchAction 222 ");
		assertTrue(tap, tap.contains("row=4,") && tap.contains("text=apple,"));

		// A .csv sheet is read-only: an edit and a save are reported as failed.
		ReaderHostSheetTest.edit(host, 2, 1, "plum");
		host.getSheetReader().dispatchAction(317, new Bundle(), null);
		ReaderHostActivityTest.idle(host, "error " + app.document.util.DocError.SAVE_FAILED.getErrorCode() + " SAVE_FILE of read-only fruit");
		assertTrue(host.getReports().toString(), ReaderHostActivityTest.reported(host, "error "
				+ app.document.util.DocError.SHEET_EVENT_FAILED.getErrorCode() + " HANDLE_MODIFICATION of read-only fruit"));
	}

	/**
	 * Both offsets are zero, so the shape runs from the top-left corner of zero-based cell
	 * (fromCol, fromRow) to the top-left corner of (toCol, toRow). anchor(1, 1, 3, 4) therefore
	 * covers columns B and C and rows 2 to 4, which is 128 x 60 px.
	 */
	static String anchor(int fromCol, int fromRow, int toCol, int toRow, String shape) {
		return "<xdr:twoCellAnchor><xdr:from><xdr:col>" + fromCol + "</xdr:col><xdr:colOff>0</xdr:colOff><xdr:row>" + fromRow
				+ "</xdr:row><xdr:rowOff>0</xdr:rowOff></xdr:from><xdr:to><xdr:col>" + toCol + "</xdr:col><xdr:colOff>0</xdr:colOff>"
				+ "<xdr:row>" + toRow + "</xdr:row><xdr:rowOff>0</xdr:rowOff></xdr:to>" + shape + "<xdr:clientData/></xdr:twoCellAnchor>";
	}

	/**
	 * attrs carries span or merge attributes such as gridSpan or hMerge. Each cell gets one text
	 * run and a solid fill of the given RGB hex.
	 */
	static String cell(String attrs, String text, String fill) {
		return "<a:tc" + attrs + "><a:txBody><a:bodyPr/><a:p><a:r><a:t>" + text + "</a:t></a:r></a:p></a:txBody><a:tcPr>"
				+ "<a:solidFill><a:srgbClr val=\"" + fill + "\"/></a:solidFill></a:tcPr></a:tc>";
	}

	@Test
	public void aWorkbooksTextBoxAndTableAreDrawnOverTheGrid() throws Exception {
		String a = " xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"";
		String drawing = "<xdr:wsDr xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\"" + a + ">"
				// a yellow text box with a blue outline over B2:D5 (64 x 20 to 192 x 80 px), its text red
				+ anchor(1, 1, 3, 4, "<xdr:sp><xdr:nvSpPr><xdr:cNvPr id=\"2\" name=\"TextBox 1\"/><xdr:cNvSpPr txBox=\"1\"/></xdr:nvSpPr>"
						+ "<xdr:spPr><a:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"0\" cy=\"0\"/></a:xfrm><a:prstGeom prst=\"rect\"/>"
						+ "<a:solidFill><a:srgbClr val=\"FFFF00\"/></a:solidFill><a:ln w=\"19050\"><a:solidFill><a:srgbClr val=\"0000FF\"/>"
						+ "</a:solidFill></a:ln></xdr:spPr><xdr:txBody><a:bodyPr/><a:p><a:r><a:rPr sz=\"1400\" b=\"1\"><a:solidFill>"
						+ "<a:srgbClr val=\"FF0000\"/></a:solidFill></a:rPr><a:t>Note it</a:t></a:r></a:p></xdr:txBody></xdr:sp>")
				// a table over B7:D9: a green head row spanning both columns, a cyan row of two cells
				+ anchor(1, 6, 3, 8, "<xdr:graphicFrame><xdr:nvGraphicFramePr><xdr:cNvPr id=\"3\" name=\"Table 1\"/>"
						+ "<xdr:cNvGraphicFramePr/></xdr:nvGraphicFramePr><xdr:xfrm/><a:graphic><a:graphicData"
						+ " uri=\"http://schemas.openxmlformats.org/drawingml/2006/table\"><a:tbl><a:tblGrid><a:gridCol w=\"609600\"/>"
						+ "<a:gridCol w=\"609600\"/></a:tblGrid><a:tr h=\"190500\">" + cell(" gridSpan=\"2\"", "Head", "00FF00")
						+ cell(" hMerge=\"1\"", "", "00FF00") + "</a:tr><a:tr h=\"190500\">" + cell("", "1", "00FFFF")
						+ cell("", "2", "00FFFF") + "</a:tr></a:tbl></a:graphicData></a:graphic></xdr:graphicFrame>")
				+ "</xdr:wsDr>";
		// This workbook gets no theme part.
		ReaderHostActivity host = ReaderHostActivityTest.start(workbook("shapes.xlsx", drawing).getPath());
		Bitmap window = ReaderHostActivityTest.window(host);

		// box matches exact yellow only, so outline and anti-aliased edge pixels are left out.
		// Width and height are checked within 4 px of 128 and 60.
		int[] box = box(window, Color.YELLOW);
		assertEquals(java.util.Arrays.toString(box), 128, box[2] - box[0] + 1, 4);
		assertEquals(java.util.Arrays.toString(box), 60, box[3] - box[1] + 1, 4);
		// The outline is 19050 EMU, which is 2 px at 9525 EMU per pixel, so the pixel just left of
		// the leftmost yellow lies on the blue line. y + 30 is halfway down the box.
		assertEquals(Color.BLUE, window.getPixel(box[0] - 1, box[1] + 30));
		// Counts strongly red pixels inside the fill. More than 20 shows the red run text was
		// drawn on the box.
		int red = 0;
		for (int y = box[1]; y < box[3]; y++) {
			for (int x = box[0]; x < box[2]; x++) {
				int p = window.getPixel(x, y);
				red += Color.red(p) > 200 && Color.green(p) < 100 && Color.blue(p) < 100 ? 1 : 0;
			}
		}
		assertTrue("the text box's text: " + red, red > 20);

		// The head cell spans both columns of the table, 100 px below the text box's top.
		int[] head = box(window, Color.GREEN);
		int[] body = box(window, Color.CYAN);
		// The table's anchor row 6 is five 20 px rows below the text box's row 1, hence 100 px.
		// Its grid columns of 609600 EMU are 64 px each, so the spanning head is 128 px wide.
		assertEquals(java.util.Arrays.toString(head), box[1] + 100, head[1], 3);
		assertEquals(java.util.Arrays.toString(head), 128, head[2] - head[0] + 1, 3);
		// The cyan body row must start on the pixel row right after the green head, leaving no gap
		// between rows.
		assertEquals(java.util.Arrays.toString(body), head[3] + 1, body[1], 2);
		// Counts dark pixels over both rows. The green and cyan fills both have a green channel of
		// 255, so only text ink passes.
		int ink = 0;
		for (int y = head[1]; y < body[3]; y++) {
			for (int x = head[0]; x < head[2]; x++) {
				ink += Color.red(window.getPixel(x, y)) < 100 && Color.green(window.getPixel(x, y)) < 100 ? 1 : 0;
			}
		}
		assertTrue("the cells' text: " + ink, ink > 20);
	}

	@Test
	public void aDefaultStyledTextBoxAndAStyledTableTakeTheThemesColours() throws Exception {
		String a = " xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"";
		// Every fill and line style in the theme is a solid phClr, which a shape's style reference
		// replaces with its own colour. fillRef idx 1 picks the single fill style, and lnRef idx 2
		// picks the 25400 EMU line.
		String solid = "<a:solidFill><a:schemeClr val=\"phClr\"/></a:solidFill>";
		String theme = "<a:theme" + a + "><a:themeElements><a:clrScheme name=\"T\"><a:dk1><a:sysClr val=\"windowText\" lastClr=\"000000\"/>"
				+ "</a:dk1><a:lt1><a:sysClr val=\"window\" lastClr=\"FFFFFF\"/></a:lt1><a:accent1><a:srgbClr val=\"4F81BD\"/></a:accent1>"
				+ "</a:clrScheme><a:fmtScheme name=\"T\"><a:fillStyleLst>" + solid + "</a:fillStyleLst><a:lnStyleLst><a:ln w=\"9525\">" + solid
				+ "</a:ln><a:ln w=\"25400\">" + solid + "</a:ln></a:lnStyleLst></a:fmtScheme></a:themeElements></a:theme>";
		// These table cells carry no fill of their own, so any colour must come from the table
		// style id.
		String tc = "<a:tc><a:txBody><a:bodyPr/><a:p><a:r><a:t>x</a:t></a:r></a:p></a:txBody><a:tcPr/></a:tc>";
		String tr = "<a:tr h=\"190500\">" + tc + tc + "</a:tr>";
		String drawing = "<xdr:wsDr xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\"" + a + ">"
				// Excel's default shape style: filled and outlined in accent1 by the theme's styles, its text in lt1
				+ anchor(1, 1, 3, 4, "<xdr:sp><xdr:nvSpPr><xdr:cNvPr id=\"2\" name=\"TextBox 1\"/><xdr:cNvSpPr txBox=\"1\"/></xdr:nvSpPr>"
						+ "<xdr:spPr><a:prstGeom prst=\"rect\"/></xdr:spPr><xdr:style><a:lnRef idx=\"2\"><a:schemeClr val=\"accent1\">"
						+ "<a:shade val=\"50000\"/></a:schemeClr></a:lnRef><a:fillRef idx=\"1\"><a:schemeClr val=\"accent1\"/></a:fillRef>"
						+ "<a:effectRef idx=\"0\"><a:schemeClr val=\"accent1\"/></a:effectRef><a:fontRef idx=\"minor\"><a:schemeClr val=\"lt1\"/>"
						+ "</a:fontRef></xdr:style><xdr:txBody><a:bodyPr/><a:p><a:r><a:rPr sz=\"1400\" b=\"1\"/><a:t>Styled</a:t></a:r></a:p>"
						+ "</xdr:txBody></xdr:sp>")
				// Medium Style 2 - Accent 1 over B7:D10: a head row in accent1, then a band in a lighter tint, then the lightest
				+ anchor(1, 6, 3, 9, "<xdr:graphicFrame><xdr:nvGraphicFramePr><xdr:cNvPr id=\"3\" name=\"Table 1\"/><xdr:cNvGraphicFramePr/>"
						+ "</xdr:nvGraphicFramePr><xdr:xfrm/><a:graphic><a:graphicData uri=\"http://schemas.openxmlformats.org/drawingml/2006/table\">"
						+ "<a:tbl><a:tblPr firstRow=\"1\" bandRow=\"1\"><a:tableStyleId>{5C22544A-7EE6-4342-B048-85BDC9FD1C3A}</a:tableStyleId>"
						+ "</a:tblPr><a:tblGrid><a:gridCol w=\"609600\"/><a:gridCol w=\"609600\"/></a:tblGrid>" + tr + tr + tr
						+ "</a:tbl></a:graphicData></a:graphic></xdr:graphicFrame>")
				+ "</xdr:wsDr>";
		Bitmap window = ReaderHostActivityTest.window(ReaderHostActivityTest.start(workbook("styled.xlsx", drawing, theme).getPath()));
		int accent = 0xFF4F81BD;
		// The text box fill and the table's head row are both exactly accent1, so this box spans
		// both. Only its top-left corner, which belongs to the text box, is used below.
		int[] box = box(window, accent);
		// A fill pixel near the top edge must be accent1 unchanged.
		assertEquals(accent, window.getPixel(box[0] + 64, box[1] + 3));
		// The line colour is accent1 shaded to 50 %, so it stays bluish but darker: blue above red
		// and below 0x80.
		int line = window.getPixel(box[0] - 1, box[1] + 40);
		assertTrue(Integer.toHexString(line), Color.blue(line) > Color.red(line) && Color.blue(line) < 0x80);
		// The scan stays 3 px inside the 128 x 60 text box to skip the outline. White pixels there
		// come from the lt1 font colour, whose lastClr is FFFFFF.
		int white = 0;
		for (int y = box[1] + 3; y < box[1] + 57; y++) {
			for (int x = box[0] + 3; x < box[0] + 125; x++) {
				white += window.getPixel(x, y) == Color.WHITE ? 1 : 0;
			}
		}
		assertTrue("the text box's text: " + white, white > 20);
		// the table's rows, 100 px below the text box: each a lighter tint of accent1 than the one above
		int[] rows = {window.getPixel(box[0] + 40, box[1] + 110), window.getPixel(box[0] + 40, box[1] + 130),
				window.getPixel(box[0] + 40, box[1] + 150)};
		assertEquals(accent, rows[0]);
		// Red rising above 0x4F from row to row shows each row is a lighter tint. Blue still above
		// red, with red below FF, shows the last row is tinted rather than white.
		assertTrue(Integer.toHexString(rows[1]), Color.red(rows[1]) > 0x4F && Color.red(rows[1]) < Color.red(rows[2]));
		assertTrue(Integer.toHexString(rows[2]), Color.blue(rows[2]) > Color.red(rows[2]) && Color.red(rows[2]) < 0xFF);
	}

	/** A workbook of one sheet with this drawing part, and a theme part if given. */
	File workbook(String name, String drawing, String... theme) throws Exception {
		String rel = "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">";
		String ns = " xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\""
				+ " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"";
		// The sheet "Notes" resolves rId1 to sheet1.xml. That sheet's single cell A1 and its
		// drawing reference lead, through its own rels, to drawing1.xml.
		String[][] parts = {
			{"xl/workbook.xml", "<workbook" + ns + "><sheets><sheet name=\"Notes\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>"},
			{"xl/_rels/workbook.xml.rels", rel + "<Relationship Id=\"rId1\" Target=\"worksheets/sheet1.xml\"/><Relationship Id=\"rId2\""
					+ " Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme\" Target=\"theme/theme1.xml\"/></Relationships>"},
			{"xl/worksheets/sheet1.xml", "<worksheet" + ns + "><sheetData><row r=\"1\"><c r=\"A1\"><v>1</v></c></row>"
					+ "</sheetData><drawing r:id=\"rId1\"/></worksheet>"},
			{"xl/worksheets/_rels/sheet1.xml.rels", rel + "<Relationship Id=\"rId1\" Target=\"../drawings/drawing1.xml\"/></Relationships>"},
			{"xl/drawings/drawing1.xml", drawing},
			{"xl/theme/theme1.xml", theme.length > 0 ? theme[0] : null},
		};
		File file = folder.newFile(name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (String[] part : parts) {
				// A null part is skipped, so the theme entry is written only when a theme was
				// passed, while the workbook rels name it in every case.
				if (part[1] != null) {
					zip.putNextEntry(new ZipEntry(part[0]));
					zip.write(part[1].getBytes(StandardCharsets.UTF_8));
					zip.closeEntry();
				}
			}
		}
		return file;
	}

	/** {left, top, right, bottom} of the pixels of a colour. */
	static int[] box(Bitmap bitmap, int color) {
		// The box starts inverted, with left at the width and right at -1, so the first match sets
		// all four edges. With no pixel of the colour it stays inverted, giving negative sizes
		// that fail the size checks.
		int[] box = {bitmap.getWidth(), bitmap.getHeight(), -1, -1};
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// The comparison is exact ARGB, so a pixel one step off in any channel is not
				// counted.
				if (bitmap.getPixel(x, y) == color) {
					box = new int[] {Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
				}
			}
		}
		return box;
	}

	/**
	 * Searches depth-first in child order and returns the first ContentView found, or null when
	 * the tree has none.
	 */
	static ContentView find(View view) {
		if (view instanceof ContentView) {
			return (ContentView) view;
		}
		// Putting the instanceof check in the loop condition ends the loop at once for a leaf
		// view, before any cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ContentView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
