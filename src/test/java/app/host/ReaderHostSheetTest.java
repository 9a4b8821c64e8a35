/*
 * Opens .xlsx workbooks in the example host and checks what it draws and reports. Each test writes
 * its package with zip or book and starts the host through ReaderHostActivityTest.start. It then
 * calls window() to lay out the views before finding the ContentView or the tab view, probing
 * pixels of ReaderHostXlsTest.drawn or tapping with touch. Edits (action 318), saves (317) and
 * searches (321) go through the sheet reader's dispatchAction. Taps come back as "dispatchAction
 * 222" reports and search counts as "dispatchAction 101", which await polls for. Geometry assumed
 * throughout: default rows of 20 px, columns of 64 px, and row heights in points times 4/3.
 */
package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.document.sheet.render.view.ContentView;
import app.sheet.core.SheetSplitterTest;
import com.IxraNia.XLSXSheetTabView;
import com.IxraNia.XlsxReaderTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The example host opens an .xlsx through the sheet reader and shows its grid and tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderHostSheetTest {
	/**
	 * A fresh folder for each test, so repeated names such as book.xlsx and saved.xlsx don't
	 * collide.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void anXlsxOpensWithItsTabsAndGrid() throws Exception {
		File file = XlsxReaderTest.writeXlsx(folder.newFile("book.xlsx"));
		ReaderHostActivity host = ReaderHostActivityTest.start(file.getPath());

		// The open is reported right after start, before any window is drawn; the tabs map numbers
		// Fruit and Notes from 1.
		assertTrue(host.getReports().toString(), host.getReports().contains("sheet opened 0"));
		assertTrue(host.getReports().toString(), host.getReports().contains("sheet tabs {1=Fruit, 2=Notes}"));
		Bitmap window = ReaderHostActivityTest.window(host);
		int ink = 0;
		// Samples every third pixel from an eighth to half of the window's height, where the
		// grid's first rows fall, and counts any pixel that is not pure white.
		for (int y = window.getHeight() / 8; y < window.getHeight() / 2; y += 3) {
			for (int x = 0; x < window.getWidth(); x += 3) {
				if (window.getPixel(x, y) != Color.WHITE) {
					ink++;
				}
			}
		}
		assertTrue("grid drawn: " + ink, ink > 50);
	}

	/** Writes a zip of the given parts (name, text, name, text...). */
	static File zip(File file, String... parts) throws Exception {
		// Unlike the docx helper, this writes strings only, each as UTF-8; the parts must come in
		// name, text pairs.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < parts.length; i += 2) {
				out.putNextEntry(new ZipEntry(parts[i]));
				out.write(parts[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	/**
	 * Only the closing tag holds "</R", so tests add relationships with replace("</R", ...), which
	 * inserts them before it.
	 */
	static final String RELS = "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
			+ "<Relationship Id=\"rId1\" Target=\"worksheets/sheet1.xml\"/></Relationships>";

	/** A workbook of one sheet whose sheetData is given, with an empty shared string table. */
	static File book(File file, String sheetData) throws Exception {
		return zip(file, "xl/workbook.xml", "<workbook" + XlsxReaderTest.NS + "><sheets><sheet name=\"S\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>",
				"xl/_rels/workbook.xml.rels", RELS,
				"xl/sharedStrings.xml", "<sst" + XlsxReaderTest.NS + " count=\"0\" uniqueCount=\"0\"/>",
				"xl/worksheets/sheet1.xml", "<worksheet" + XlsxReaderTest.NS + "><sheetData>" + sheetData + "</sheetData></worksheet>");
	}

	/** Waits until the last report that starts as the line does (its first 19 characters) is the line. */
	static void await(ReaderHostActivity host, String line) throws Exception {
		// The line's first 19 characters, such as "dispatchAction 101 ", pick the kind of report.
		// The loop runs up to 4000 rounds of 10 ms of looper time and a 5 ms sleep. The final
		// assert fails showing the last such report when the line never came. The line must be at
		// least 19 characters long.
		for (int i = 0; i < 4000 && !line.equals(ReaderHostActivityTest.last(host, line.substring(0, 19))); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
		assertEquals(line, ReaderHostActivityTest.last(host, line.substring(0, 19)));
	}

	/** The host's edit of a cell (action 318). */
	static void edit(ReaderHostActivity host, int row, int col, String text) {
		Bundle edit = new Bundle();
		edit.putInt("row", row);
		edit.putInt("col", col);
		edit.putString("text", text);
		host.getSheetReader().dispatchAction(318, edit, null);
	}

	/** The first view of the class in the window. */
	static <T extends View> T find(View view, Class<T> type) {
		// Searches depth-first, a parent before its children, so the first match in child order
		// wins; views that are not ViewGroups end the loop at once, and null means no view in the
		// tree is of the type.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A finger put down on the view at (x, y), moved by dy in steps, and lifted. */
	static void touch(ReaderHostActivity host, View view, float x, float y, float dy) {
		// x and y are relative to the view; adding its location in the window gives window
		// coordinates. The events go to the decor view, so they are routed down the hierarchy as a
		// real touch would be.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View decor = host.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		// With dy of 0 no moves are sent, which makes a plain tap; otherwise ten moves, 10 ms
		// apart, each cover a tenth of dy.
		for (int step = 1; step <= 10 && dy != 0; step++) {
			decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * step, MotionEvent.ACTION_MOVE, at[0] + x, at[1] + y + dy * step / 10, 0));
		}
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, at[0] + x, at[1] + y + dy, 0));
		// 400 ms of looper time lets tap and fling callbacks posted with delays run before the
		// caller reads the reports.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	@Test
	public void fillsFormulaResultsLongTextsAndRowHeightsInPointsAreDrawn() throws Exception {
		// Fill 0 is none, fill 1 is empty and fill 2 is solid 1F3864; xf 1 uses fill 2, so A1
		// (s=1) is filled. A2 holds a formula with the cached value 2, and A3's inline text is
		// followed by C3.
		File file = zip(folder.newFile("styled.xlsx"), "xl/workbook.xml", "<workbook" + XlsxReaderTest.NS
						+ "><sheets><sheet name=\"S\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>", "xl/_rels/workbook.xml.rels", RELS,
				"xl/styles.xml", "<styleSheet" + XlsxReaderTest.NS + "><fills><fill><patternFill patternType=\"none\"/></fill><fill/><fill>"
						+ "<patternFill patternType=\"solid\"><fgColor rgb=\"FF1F3864\"/></patternFill></fill></fills>"
						+ "<cellXfs><xf/><xf fillId=\"2\"/></cellXfs></styleSheet>",
				"xl/worksheets/sheet1.xml", "<worksheet" + XlsxReaderTest.NS + "><sheetData><row r=\"1\" ht=\"30\"><c r=\"A1\" s=\"1\"/></row>"
						+ "<row r=\"2\"><c r=\"A2\"><f>1+1</f><v>2</v></c></row><row r=\"3\"><c r=\"A3\" t=\"inlineStr\"><is><t>"
						+ "A long text that runs on into the empty cells</t></is></c><c r=\"C3\" t=\"inlineStr\"><is><t>x</t></is></c></row></sheetData></worksheet>");
		ReaderHostActivity host = ReaderHostActivityTest.start(file.getPath());
		ReaderHostActivityTest.window(host);
		ContentView view = find(host.getWindow().getDecorView(), ContentView.class);
		// Row 1 spans y 0–40, row 2 spans 40–60 and row 3 spans 60–80. y 37 lies past a default 20
		// px row, so the fill there proves the 30 pt height. x 40–62 is A2's right part and 2–30
		// its left part. B3 is x 64–128, and 142–190 is C3 past its short x.
		Bitmap grid = ReaderHostXlsTest.drawn(view);
		// row 1's 30 pt are 40 px, all of them in A1's fill; rows of 20 px and columns of 64 px below
		assertEquals(0xFF1F3864, grid.getPixel(32, 37));
		// A2's formula result, a number, stands on the right of the cell
		assertTrue(ReaderHostXlsTest.ink(grid, 40, 62, 42, 58, false) > 0 && ReaderHostXlsTest.ink(grid, 2, 30, 42, 58, false) == 0);
		// A3's text runs on across the empty B3 and stops at C3, which holds x
		assertTrue(ReaderHostXlsTest.ink(grid, 66, 126, 62, 78, false) > 20 && ReaderHostXlsTest.ink(grid, 142, 190, 62, 78, false) == 0);
	}

	@Test
	public void themeIndexedAndPatternedColoursBordersAndFontSizesInPointsAreDrawn() throws Exception {
		// The colour scheme holds only accent1 = FF0000; theme index 4 in styles.xml selects
		// accent1.
		String theme = "<a:theme xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"><a:themeElements><a:clrScheme name=\"T\">"
				+ "<a:accent1><a:srgbClr val=\"FF0000\"/></a:accent1></a:clrScheme></a:themeElements></a:theme>";
		String solid = "<fill><patternFill patternType=\"solid\"><fgColor ";
		// xf 1 to 5 use fill 2 (theme 4, tint 0.5), fill 3 (indexed 10), fill 4 (darkVertical in
		// indexed 8), font 1 (20 pt, theme 4) and border 1 (a thick blue bottom).
		File file = zip(folder.newFile("colours.xlsx"), "xl/workbook.xml", "<workbook" + XlsxReaderTest.NS
						+ "><sheets><sheet name=\"S\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>", "xl/_rels/workbook.xml.rels",
				RELS.replace("</R", "<Relationship Id=\"rId2\" Type=\"http://x/theme\" Target=\"theme/theme1.xml\"/></R"),
				"xl/theme/theme1.xml", theme,
				// the workbook's own palette makes indexed colour 10 green (the legacy one's is red)
				"xl/styles.xml", "<styleSheet" + XlsxReaderTest.NS + "><colors><indexedColors>" + "<rgbColor rgb=\"FF000000\"/>".repeat(10)
						+ "<rgbColor rgb=\"FF00FF00\"/></indexedColors></colors><fonts><font/><font><sz val=\"20\"/><color theme=\"4\"/></font>"
						+ "</fonts><fills><fill/><fill/>" + solid + "theme=\"4\" tint=\"0.5\"/></patternFill></fill>" + solid + "indexed=\"10\"/>"
						+ "</patternFill></fill><fill><patternFill patternType=\"darkVertical\"><fgColor indexed=\"8\"/></patternFill></fill></fills>"
						+ "<borders><border/><border><bottom style=\"thick\"><color rgb=\"FF0000FF\"/></bottom></border></borders><cellXfs><xf/>"
						+ "<xf fillId=\"2\"/><xf fillId=\"3\"/><xf fillId=\"4\"/><xf fontId=\"1\"/><xf borderId=\"1\"/></cellXfs></styleSheet>",
				"xl/worksheets/sheet1.xml", "<worksheet" + XlsxReaderTest.NS + "><sheetData><row r=\"1\"><c r=\"A1\" s=\"1\"/><c r=\"B1\" s=\"2\"/>"
						+ "<c r=\"C1\" s=\"3\"/></row><row r=\"2\" ht=\"30\"><c r=\"A2\" s=\"4\" t=\"inlineStr\"><is><t>BIG</t></is></c></row>"
						+ "<row r=\"3\"><c r=\"A3\" s=\"5\"/></row></sheetData></worksheet>");
		ReaderHostActivity host = ReaderHostActivityTest.start(file.getPath());
		ReaderHostActivityTest.window(host);
		ContentView view = find(host.getWindow().getDecorView(), ContentView.class);
		Bitmap grid = ReaderHostXlsTest.drawn(view);
		// A1: accent1 (red) half way to white; B1: the workbook's indexed colour; C1: black and white stripes
		assertEquals(0xFFFF8080, grid.getPixel(32, 10));
		assertEquals(0xFF00FF00, grid.getPixel(96, 10));
		// Indexed 8 is one of the ten black entries of the workbook's palette. In C1's 60 x 16
		// region the count must fall between 300 and 660, so both stripes and gaps are drawn.
		int stripes = ReaderHostXlsTest.ink(grid, 130, 189, 2, 17, false);
		assertTrue("stripes: " + stripes, stripes > 300 && stripes < 660);
		// A2's 20 pt capitals, in accent1, are 4/3 of 20 px high at least (row 2 from 20 to 60 px)
		int top = 60, bottom = 0;
		// top starts past the row and bottom before it, so the first inked row sets both.
		for (int y = 20; y < 60; y++) {
			if (ReaderHostXlsTest.ink(grid, 2, 62, y, y, true) > 0) {
				top = Math.min(top, y);
				bottom = y;
			}
		}
		assertTrue(top + " to " + bottom, bottom - top >= 17);
		// A3's thick blue bottom border along y 80
		assertEquals(0xFF0000FF, grid.getPixel(32, 80));
		// A3 has no fill, so y 76, just above the border on y 80, stays white.
		assertEquals(Color.WHITE, grid.getPixel(32, 76));
	}

	@Test
	public void aWrappedTextAndALineBreakAreDrawnOnTwoLinesInsideTheirCells() throws Exception {
		// Row 1 is 45 pt, which is 60 px. A1's xf aligns top and wraps; C1 has no alignment, and
		// its text holds a newline.
		File file = zip(folder.newFile("wrap.xlsx"), "xl/workbook.xml", "<workbook" + XlsxReaderTest.NS
						+ "><sheets><sheet name=\"S\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>", "xl/_rels/workbook.xml.rels", RELS,
				"xl/styles.xml", "<styleSheet" + XlsxReaderTest.NS + "><cellXfs><xf/><xf><alignment vertical=\"top\" wrapText=\"1\"/></xf>"
						+ "</cellXfs></styleSheet>",
				"xl/worksheets/sheet1.xml", "<worksheet" + XlsxReaderTest.NS + "><sheetData><row r=\"1\" ht=\"45\"><c r=\"A1\" s=\"1\" "
						+ "t=\"inlineStr\"><is><t>Wrapped words</t></is></c><c r=\"C1\" t=\"inlineStr\"><is><t>ab\ncd</t></is></c></row>"
						+ "</sheetData></worksheet>");
		ReaderHostActivity host = ReaderHostActivityTest.start(file.getPath());
		ReaderHostActivityTest.window(host);
		ContentView view = find(host.getWindow().getDecorView(), ContentView.class);
		Bitmap grid = ReaderHostXlsTest.drawn(view);
		// row 1 is 60 px high; A1 (x 0 to 64) wraps from the top into two lines, none below them nor in B1
		assertTrue(ReaderHostXlsTest.ink(grid, 2, 62, 2, 15, false) > 0 && ReaderHostXlsTest.ink(grid, 2, 62, 22, 34, false) > 0);
		// Nothing in A1's lower third and nothing in B1, so the wrapped text neither spills
		// downward nor runs on sideways.
		assertEquals(0, ReaderHostXlsTest.ink(grid, 2, 62, 42, 58, false) + ReaderHostXlsTest.ink(grid, 66, 126, 0, 58, false));
		// C1's two lines stand at the bottom of the cell, none above them nor in D1
		assertTrue(ReaderHostXlsTest.ink(grid, 130, 190, 26, 38, false) > 0 && ReaderHostXlsTest.ink(grid, 130, 190, 44, 56, false) > 0);
		// C1 is x 128–192: no ink at its top, and none in D1 from x 192.
		assertEquals(0, ReaderHostXlsTest.ink(grid, 130, 190, 2, 18, false) + ReaderHostXlsTest.ink(grid, 194, 254, 0, 58, false));
	}

	@Test
	public void aSheetsDefaultSizesAreItsOwn() throws Exception {
		// Sheet A sets a default row height of 30 and a column width of 20. Sheet B sets none, so
		// it must fall back to 20 px rows and 64 px columns instead of taking A's.
		File file = zip(folder.newFile("two.xlsx"), "xl/workbook.xml", "<workbook" + XlsxReaderTest.NS + "><sheets><sheet name=\"A\" sheetId=\"1\" "
						+ "r:id=\"rId1\"/><sheet name=\"B\" sheetId=\"2\" r:id=\"rId2\"/></sheets></workbook>", "xl/_rels/workbook.xml.rels",
				RELS.replace("</R", "<Relationship Id=\"rId2\" Target=\"worksheets/sheet2.xml\"/></R"),
				"xl/worksheets/sheet1.xml", "<worksheet" + XlsxReaderTest.NS + "><sheetFormatPr defaultRowHeight=\"30\" defaultColWidth=\"20\"/>"
						+ "<sheetData/></worksheet>",
				"xl/worksheets/sheet2.xml", "<worksheet" + XlsxReaderTest.NS + "><sheetData><row r=\"2\"><c r=\"B2\"><v>1</v></c></row>"
						+ "</sheetData></worksheet>");
		ReaderHostActivity host = ReaderHostActivityTest.start(file.getPath());
		ReaderHostActivityTest.window(host);
		// The tab strip's first child holds the tabs; its child 1 is the second tab, sheet B.
		View tab = ((ViewGroup) find(host.getWindow().getDecorView(), XLSXSheetTabView.class).getChildAt(0)).getChildAt(1);
		touch(host, tab, tab.getWidth() / 2f, tab.getHeight() / 2f, 0);
		// sheet B keeps rows of 20 px and columns of 64 px: (70, 25) is B2
		float density = host.getResources().getDisplayMetrics().density;
		// Touch offsets are in pixels, so the dip values are multiplied by density; (70, 25) dip
		// is column 2 (64–128) and row 2 (20–40).
		touch(host, find(host.getWindow().getDecorView(), ContentView.class), 70 * density, 25 * density, 0);
		String tap = ReaderHostActivityTest.last(host, "dispatchAction 222 ");
		// Rows and columns are reported counting from 1, the sheet index from 0.
		assertTrue(tap, tap.contains("col=2,") && tap.contains("row=2, sheet=1,"));
	}

	@Test
	public void thePageBitmapAndATapOnTheSecondTab() throws Exception {
		ReaderHostActivity host = ReaderHostActivityTest.start(XlsxReaderTest.writeXlsx(folder.newFile("book.xlsx")).getPath());
		// Action 331 renders the page into a 300 x 200 bitmap, which it puts in result under
		// "bitmap".
		Bundle page = new Bundle();
		page.putInt("width", 300);
		page.putInt("height", 200);
		Bundle result = new Bundle();
		host.getSheetReader().dispatchAction(331, page, result);
		Bitmap bitmap = result.getParcelable("bitmap");
		int dark = 0;
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 300; x++) {
				// Pixels whose red channel is below 100 count as dark: the cells' text and lines,
				// not the white ground.
				dark += Color.red(bitmap.getPixel(x, y)) < 100 ? 1 : 0;
			}
		}
		assertTrue("the cells' texts: " + dark, dark > 30);

		ReaderHostActivityTest.window(host);
		View tab = ((ViewGroup) find(host.getWindow().getDecorView(), XLSXSheetTabView.class).getChildAt(0)).getChildAt(1);
		touch(host, tab, tab.getWidth() / 2f, tab.getHeight() / 2f, 0);
		// A tap on the tab is reported as "sheet " plus the sheet's name.
		assertEquals("sheet Notes", ReaderHostActivityTest.last(host, "sheet N"));
	}

	@Test
	public void anEditRecalculatesAFormulaBelowTheScreenAndIsSavedWithItAndANewRow() throws Exception {
		// D1 to D3 hold 10 each, and D40 sums them with a cached 30.
		File file = book(folder.newFile("sum.xlsx"), "<row r=\"1\"><c r=\"D1\"><v>10</v></c></row><row r=\"2\"><c r=\"D2\"><v>10</v></c></row>"
				+ "<row r=\"3\"><c r=\"D3\"><v>10</v></c></row><row r=\"40\"><c r=\"D40\"><f>SUM(D1:D3)</f><v>30</v></c></row>");
		ReaderHostActivity host = ReaderHostActivityTest.start(file.getPath());
		// D2 becomes 16, so SUM(D1:D3) must become 10 + 16 + 10 = 36.
		edit(host, 2, 4, "16");
		// new rows: one between rows of the sheet, one after them with two cells
		edit(host, 45, 2, "added");
		edit(host, 20, 1, "7");
		// B45 is edited before A45, yet the saved row must list A45 first.
		edit(host, 45, 1, "5");

		File saved = new File(folder.getRoot(), "saved.xlsx");
		Bundle save = new Bundle();
		save.putString("path", saved.getPath());
		// saved at once: the save waits for the formula results
		host.getSheetReader().dispatchAction(317, save, null);
		// Polls up to 1000 times, 10 ms apart, for the file to appear.
		for (int i = 0; i < 1000 && !saved.exists(); i++) {
			Thread.sleep(10);
		}

		// D40 (rows of 20, columns of 64) is below the screen: scrolled up by 600 it stands at 180
		ReaderHostActivityTest.window(host);
		ContentView sheet = find(host.getWindow().getDecorView(), ContentView.class);
		float density = host.getResources().getDisplayMetrics().density;
		for (int i = 0; i < 3; i++) {
			// Three upward drags of 200 dip from y 250 scroll by 600 dip; x 10 stays in column A.
			touch(host, sheet, 10, 250 * density, -200 * density);
		}
		String cell = "dispatchAction 222 {activeedit=false, col=4, enableedit=true, formula=SUM(D1:D3), row=40, sheet=0, text=36, xf=-1} null";
		// D40's top is 39 × 20 = 780 dip, which is 180 after the scroll; (224, 190) lies in column
		// 4 (192–256) and row 40 (180–200).
		touch(host, sheet, 224 * density, 190 * density, 0);
		assertEquals(cell, ReaderHostActivityTest.last(host, "dispatchAction 222 "));
		// No report may mention an error.
		assertFalse(host.getReports().toString(), host.getReports().toString().contains("error"));

		String xml;
		try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(saved)) {
			xml = new String(zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml")).readAllBytes(), StandardCharsets.UTF_8);
		}
		// Rows stay in ascending order: new row 20 sits between rows 3 and 40, row 45 comes last,
		// and D40's cached value is the recalculated 36.
		assertTrue(xml, xml.matches("(?s).*<c r=\"D2\"><v>16</v>.*<row r=\"20\"><c r=\"A20\"[^>]*><v>7</v></c></row><row r=\"40\">"
				+ ".*<f>SUM\\(D1:D3\\)</f><v>36</v>.*<row r=\"45\"><c r=\"A45\"[^>]*><v>5</v></c><c r=\"B45\".*"));
		// The reopened file is searched for the added text and for the recalculated value, one hit
		// each.
		ReaderHostActivity reopened = ReaderHostActivityTest.start(saved.getPath());
		Bundle find = new Bundle();
		find.putString("find_text", "added");
		reopened.getSheetReader().dispatchAction(321, find, null);
		await(reopened, "dispatchAction 101 {find_curIdx=0, find_total=1} null");
		find.putString("find_text", "36");
		reopened.getSheetReader().dispatchAction(321, find, null);
		await(reopened, "dispatchAction 101 {find_curIdx=0, find_total=1} null");
	}

	@Test
	public void aTypedFormulaIsSavedAsAFormulaInItsCellsFormatAndCalculatedOrAsNameErrorWhereItCannotBeParsed() throws Exception {
		// A1 = 4, B1 = 1 in style 1, C1 = SUM(A1:B1) with a cached 5, and D1 = 2.
		File file = book(folder.newFile("typed.xlsx"), "<row r=\"1\"><c r=\"A1\"><v>4</v></c><c r=\"B1\" s=\"1\"><v>1</v></c>"
				+ "<c r=\"C1\"><f>SUM(A1:B1)</f><v>5</v></c><c r=\"D1\"><v>2</v></c></row>");
		ReaderHostActivity host = ReaderHostActivityTest.start(file.getPath());
		// B1 gets =A1*2. It is saved without its '=', keeps s="1" and is valued 8, which makes C1
		// 4 + 8 = 12.
		edit(host, 1, 2, "=A1*2");
		// "=1+" cannot be parsed, so D1 is saved as an error cell (t="e") holding #NAME?, with the
		// formula text kept.
		edit(host, 1, 4, "=1+");
		String xml = save(host, new File(folder.getRoot(), "saved.xlsx"));
		assertTrue(xml, xml.matches("(?s).*<c [^>]*r=\"B1\" s=\"1\"><f>A1\\*2</f><v>8</v></c><c [^>]*r=\"C1\"><f>SUM\\(A1:B1\\)</f><v>12</v></c>"
				+ "<c t=\"e\" r=\"D1\"><f>1\\+</f><v>#NAME\\?</v></c>.*"));
	}

	@Test
	public void afterARevertAFormulaIsCalculatedFromTheCellsReadAgain() throws Exception {
		// B2 = A1*2, with a cached 2.
		ReaderHostActivity host = ReaderHostActivityTest.start(book(folder.newFile("revert.xlsx"),
				"<row r=\"1\"><c r=\"A1\"><v>1</v></c></row><row r=\"2\"><c r=\"B2\"><f>A1*2</f><v>2</v></c></row>").getPath());
		// A1 = 5 gives B2 the value 10 in the first save.
		edit(host, 1, 1, "5");
		// saved once the formula is calculated, so the calculator stands when the workbook is read again
		assertTrue(save(host, new File(folder.getRoot(), "edited.xlsx")).contains("<v>10</v>"));
		// The revert is action 341, with no arguments. Afterwards A1 = 7 must give 14, calculated
		// from the cells read again.
		host.getSheetReader().dispatchAction(341, null, null);
		edit(host, 1, 1, "7");
		String xml = save(host, new File(folder.getRoot(), "saved.xlsx"));
		assertTrue(xml, xml.matches("(?s).*<f>A1\\*2</f><v>14</v>.*"));
	}

	@Test
	public void aNumberTypedOverAnErrorOrATextIsANumberAndAFormulaTypedOverAnInlineTextKeepsNoText() throws Exception {
		// B1 holds an error, C1 an inline string and D1 a shared-string cell.
		File file = book(folder.newFile("types.xlsx"), "<row r=\"1\"><c r=\"A1\"><v>4</v></c><c r=\"B1\" t=\"e\"><v>#DIV/0!</v></c>"
				+ "<c r=\"C1\" t=\"inlineStr\"><is><t>x</t></is></c><c r=\"D1\" t=\"s\"><v>0</v></c></row>");
		ReaderHostActivity host = ReaderHostActivityTest.start(file.getPath());
		edit(host, 1, 2, "5");
		edit(host, 1, 3, "=A1*2");
		edit(host, 1, 4, "6");
		String xml = save(host, new File(folder.getRoot(), "saved.xlsx"));
		// Each overwritten cell becomes t="n"; C1 keeps its formula with the value 4 × 2 = 8, and
		// no <is> remains.
		assertTrue(xml, xml.contains("<c r=\"B1\" t=\"n\"><v>5</v></c><c r=\"C1\" t=\"n\"><f>A1*2</f><v>8</v></c><c r=\"D1\" t=\"n\"><v>6</v></c>"));
	}

	@Test
	public void aCellOfASharedFormulaHasItsOwnFormulaWhichStaysWhenTheFirstCellIsOverwritten() throws Exception {
		// B1 holds the shared formula A1+S!A1 over B1:B3; B2 and B3 carry only si 0, with cached
		// values 4 and 6.
		File file = book(folder.newFile("shared.xlsx"), "<row r=\"1\"><c r=\"A1\"><v>1</v></c><c r=\"B1\"><f t=\"shared\" ref=\"B1:B3\" si=\"0\">"
				+ "A1+S!A1</f><v>2</v></c></row><row r=\"2\"><c r=\"A2\"><v>2</v></c><c r=\"B2\"><f t=\"shared\" si=\"0\"/><v>4</v></c></row>"
				+ "<row r=\"3\"><c r=\"A3\"><v>3</v></c><c r=\"B3\"><f t=\"shared\" si=\"0\"/><v>6</v></c></row>");
		ReaderHostActivity host = ReaderHostActivityTest.start(file.getPath());
		ReaderHostActivityTest.window(host);
		float d = host.getResources().getDisplayMetrics().density;
		// (70, 50) dip is column 2, row 3, that is B3.
		touch(host, find(host.getWindow().getDecorView(), ContentView.class), 70 * d, 50 * d, 0);
		String tap = ReaderHostActivityTest.last(host, "dispatchAction 222 ");
		// The shared formula moved down two rows, and the same-sheet reference S!A1 moved with it.
		assertTrue(tap, tap.contains("formula=A3+S!A3,"));
		// Overwriting B1, the cell that holds the shared text, must leave B2 and B3 their own
		// formulas, written out in full.
		edit(host, 1, 2, "5");
		String xml = save(host, new File(folder.getRoot(), "saved.xlsx"));
		assertTrue(xml, xml.matches("(?s).*r=\"B2\"><f>A2\\+S!A2</f><v>4</v>.*r=\"B3\"><f>A3\\+S!A3</f><v>6</v>.*"));
	}

	/** Saves the workbook to the file (action 317) and gives its first sheet's XML. */
	static String save(ReaderHostActivity host, File saved) throws Exception {
		Bundle save = new Bundle();
		save.putString("path", saved.getPath());
		host.getSheetReader().dispatchAction(317, save, null);
		// Returns once the file exists, or after about 10 s.
		for (int i = 0; i < 1000 && !saved.exists(); i++) {
			Thread.sleep(10);
		}
		try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(saved)) {
			// Only the first sheet's part is read back.
			return new String(zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml")).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void aPinchZoomsTheSheetAndTheHostHearsItsBeginAndEnd() throws Exception {
		ReaderHostActivity host = ReaderHostActivityTest.start(book(folder.newFile("pinch.xlsx"), "<row r=\"1\"><c r=\"A1\"><v>1</v></c></row>").getPath());
		ReaderHostActivityTest.window(host);
		ContentView sheet = find(host.getWindow().getDecorView(), ContentView.class);
		float d = host.getResources().getDisplayMetrics().density;
		// two fingers about (160, 200) dip, 120 dip apart, spread to 300 dip: columns of 64 dip grow
		long now = SystemClock.uptimeMillis();
		// Pointer ids 0 and 1; ids[0] keeps its default id of 0.
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[1].id = 1;
		for (int step = 0; step <= 11; step++) {
			// half grows by 9 dip a step from 60 to 150 and then holds, so the fingers go from 120
			// to 300 dip apart, centred on x 160.
			float half = 60 + 9 * Math.min(step, 10);
			MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			at[0].x = (160 - half) * d;
			at[1].x = (160 + half) * d;
			at[0].y = at[1].y = 200 * d;
			// Step 0 puts one finger down, and step 1 the second, its index 1 shifted into bits 8
			// and up. Steps 2 to 10 move, and step 11 lifts the second finger.
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | 1 << 8
					: step == 11 ? MotionEvent.ACTION_POINTER_UP | 1 << 8 : MotionEvent.ACTION_MOVE;
			// The pointer count is 1 only for the first down.
			sheet.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * step, action, step == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// Lifting the remaining finger ends the gesture.
		sheet.dispatchTouchEvent(MotionEvent.obtain(now, now + 130, MotionEvent.ACTION_UP, 10 * d, 200 * d, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(host.getReports().toString(), host.getReports().contains("onScaleBegin 1.0"));
		// "onScaleEnd " is 11 characters; the rest is the final zoom.
		float zoom = Float.parseFloat(ReaderHostActivityTest.last(host, "onScaleEnd ").substring(11));
		assertTrue("zoom " + zoom, zoom > 1.3f);
		// 50 dip from the left now shows column B: the point under the fingers' centre stayed in its place
		touch(host, sheet, 50 * d, 10 * d, 0);
		// With the centre at 160 dip held in place, the content under 50 dip is at 160 − 110 /
		// zoom; above 1.3 that is over 75 dip, past column A's 64.
		assertTrue(ReaderHostActivityTest.last(host, "dispatchAction 222 "), ReaderHostActivityTest.last(host, "dispatchAction 222 ").contains("col=2,"));
	}

	@Test
	public void aSearchOnASheetOverFiveMegabytesAnswersWithItsCount() throws Exception {
		// three reads of 5 MB: the last rows' block is read by no load and no view
		File sheet = SheetSplitterTest.writeSheet(folder.newFile("sheet.xml"), 100_000);
		// 10 << 20 is 10 MB, so the sheet takes more than two 5 MB reads.
		assertTrue(sheet.length() > 10 << 20);
		// book() writes big.xlsx here, but the ZipOutputStream below truncates and rewrites it, so
		// the book's name serves only as the target.
		File file = book(folder.newFile("big.xlsx"), "");
		try (java.util.zip.ZipFile small = new java.util.zip.ZipFile(book(folder.newFile("small.xlsx"), ""));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (ZipEntry entry : java.util.Collections.list(small.entries())) {
				out.putNextEntry(new ZipEntry(entry.getName()));
				// Entries are copied by name, and only the sheet part is replaced by the large
				// one.
				out.write(entry.getName().endsWith("sheet1.xml") ? Files.readAllBytes(sheet.toPath()) : small.getInputStream(entry).readAllBytes());
			}
		}
		ReaderHostActivity host = ReaderHostActivityTest.start(file.getPath());
		// eleven: text 9999 and text 99990 to 99999
		search(host, "text 9999", 11);
		search(host, "text 100000", 1);
		search(host, "absent", 0);
		search(host, "text 99999", 1);

		// an edit of one of the last rows, saved and searched for in the reopened file
		edit(host, 99_999, 3, "777777");
		// Row 99999, column C, lies in the sheet's last rows.
		search(host, "777777", 1);
		File saved = new File(folder.getRoot(), "saved.xlsx");
		save(host, saved);
		// The reopened save must still find the edit.
		search(ReaderHostActivityTest.start(saved.getPath()), "777777", 1);
		assertFalse(host.getReports().toString(), host.getReports().toString().contains("error"));
	}

	/** A search (action 321), awaited until the host hears its count (action 101). */
	static void search(ReaderHostActivity host, String text, int total) throws Exception {
		// Clearing the reports first keeps await from matching an earlier search's count line.
		host.getReports().clear();
		Bundle find = new Bundle();
		find.putString("find_text", text);
		host.getSheetReader().dispatchAction(321, find, null);
		await(host, "dispatchAction 101 {find_curIdx=0, find_total=" + total + "} null");
	}
}
