/*
 * Builds .xls workbooks with POI HSSF in a temporary folder and opens each one in
 * ReaderHostActivity, passing the file path through an intent extra. Each test then checks the
 * result in one of two ways: through the host's report strings, or by drawing the sheet view into
 * a bitmap and counting coloured pixels. Every test runs in the same order: write the workbook
 * (which also closes it), poll until a "sheet opened" report arrives, idle the main looper so the
 * sheet lays out, find the ContentView, then tap or draw. A tap leaves the touched cell's fields
 * as the newest report, and the assertions search that report for "row=", "sheet=", "text=" and
 * similar entries. Pixel positions assume 64 px columns and rows of 17 or 20 px.
 */
package app.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.document.sheet.render.view.ContentView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The example host opens an .xls (written by POI HSSF) through the sheet reader; taps read its cells back. */
@RunWith(RobolectricTestRunner.class)
public class ReaderHostXlsTest {
	/**
	 * Each test gets a fresh directory, so file names such as "book.xls" never clash between
	 * tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void anXlsOpensWithItsTabsAndItsRowsReadBack() throws Exception {
		// The sheet holds one cell of each kind the reader must turn into text: string, decimal,
		// boolean, integer, formulas with number, text and error results, a skipped row and two
		// number formats. A second sheet is added to check the tabs.
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet fruit = wb.createSheet("Fruit");
		fruit.createRow(0).createCell(0).setCellValue("Apple");
		fruit.getRow(0).createCell(1).setCellValue(2.5);
		fruit.getRow(0).createCell(2).setCellValue(true);
		fruit.createRow(1).createCell(0).setCellValue("Pear");
		fruit.getRow(1).createCell(1).setCellValue(4);
		// B1*B2 is 2.5 * 4 = 10, the "10" expected in C2.
		fruit.getRow(1).createCell(2).setCellFormula("B1*B2");
		// row 3 is left out; row 4 holds a formula with a text result and an error
		fruit.createRow(3).createCell(0).setCellFormula("A1&\"s\"");
		// Dividing by zero leaves the error result #DIV/0!, the text expected in B4.
		fruit.getRow(3).createCell(1).setCellFormula("1/0");
		// a built-in date format and a workbook's own number format (a FORMAT record)
		org.apache.poi.hssf.usermodel.HSSFCellStyle date = wb.createCellStyle();
		// Index 14 comes from the built-in format table, so this style needs no format of its own
		// in the workbook, unlike the one below.
		date.setDataFormat((short) 14);
		org.apache.poi.hssf.usermodel.HSSFCellStyle money = wb.createCellStyle();
		// getFormat adds "#,##0.000" to the workbook and returns its new index, so 1234.5 is
		// expected to read "1,234.500".
		money.setDataFormat(wb.createDataFormat().getFormat("#,##0.000"));
		fruit.getRow(3).createCell(2).setCellValue(45306);
		fruit.getRow(3).getCell(2).setCellStyle(date);
		fruit.createRow(4).createCell(0).setCellValue(1234.5);
		fruit.getRow(4).getCell(0).setCellStyle(money);
		wb.createSheet("Notes").createRow(0).createCell(0).setCellValue("Second");
		// Stores each formula's result in the file, so C2, A4 and B4 carry the values the expected
		// texts rest on.
		HSSFFormulaEvaluator.evaluateAllFormulaCells(wb);
		// write also closes wb, so the workbook must not be changed after this line.
		File file = write(wb, "book.xls");

		// open returns once any "sheet opened" report exists or its poll limit runs out, so the
		// next two lines check which case happened.
		ReaderHostActivity host = open(file);
		assertTrue(host.getReports().toString(), host.getReports().contains("sheet opened 0"));
		// Tabs are keyed from 1 in workbook order, while the tap reports count sheets from 0.
		assertTrue(host.getReports().toString(), host.getReports().contains("sheet tabs {1=Fruit, 2=Notes}"));
		// Lets the layout work posted on the main looper run, so the ContentView has a size and
		// rows before it is searched for and tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		ContentView view = find(host.getWindow().getDecorView());
		// Texts follow the cell formats: 2.5 keeps its fraction, 4 drops any ".0", true reads
		// TRUE, and row 3, never created, reads as empty text in every column.
		String[][] expected = {
			{"Apple", "2.5", "TRUE"},
			{"Pear", "4", "10"},
			{"", "", ""},
			{"Apples", "#DIV/0!", "1/15/24"},
			{"1,234.500", "", ""},
		};
		// rows 1, 2 and 4 are POI's 255 twips (17 units) high, the missing row 3 the default 20
		float[] middles = {8, 25, 44, 64, 81};
		// Each entry of middles falls inside its row. Row 3 spans 34 to 54, so 44; row 4 spans 54
		// to 71, so 64; row 5 spans 71 to 88, so 81.
		for (int row = 0; row < expected.length; row++) {
			for (int col = 0; col < 3; col++) {
				// With 64 px columns, 32 + 64 * col is the centre of column col + 1.
				tap(view, 32 + 64 * col, middles[row]);
				// The newest report is taken as the tap's result; a tap that produced none would
				// leave an older report here and fail the row check.
				String last = host.getReports().get(host.getReports().size() - 1);
				assertTrue(last, last.startsWith("dispatchAction 222 "));
				// Rows in the report count from 1 and sheets from 0. The comma after the text
				// means "text=4" cannot match a longer value, and an empty expected text only
				// matches "text=,".
				assertTrue("row " + (row + 1) + " col " + (col + 1) + ": " + last,
						last.contains("row=" + (row + 1) + ", sheet=0, ") && last.contains("text=" + expected[row][col] + ","));
			}
		}

		// The second tab shows the second worksheet's rows.
		findText(host.getWindow().getDecorView(), "Notes").performClick();
		// The tab click loads the second sheet into the same ContentView found earlier, which is
		// why view is tapped again without another search.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tap(view, 32, 8);
		String last = host.getReports().get(host.getReports().size() - 1);
		assertTrue(last, last.contains("row=1, sheet=1, ") && last.contains("text=Second,"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anXlsIsDrawnWithItsNumberFormatsFontsAndMergedCells() throws Exception {
		// Native graphics mode makes Robolectric draw real pixels, which the ink counts below
		// need.
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("Data");
		org.apache.poi.hssf.usermodel.HSSFCellStyle percent = wb.createCellStyle();
		percent.setDataFormat(wb.createDataFormat().getFormat("0.00%"));
		// Under "0.00%", 0.054347826 is 5.4347826%, rounded to two places as 5.43%.
		sheet.createRow(0).createCell(0).setCellValue(0.054347826);
		sheet.getRow(0).getCell(0).setCellStyle(percent);
		org.apache.poi.hssf.usermodel.HSSFFont font = wb.createFont();
		font.setBold(true);
		// The reported colour of this font is -65536, which is 0xFFFF0000, opaque red.
		font.setColor(org.apache.poi.ss.usermodel.IndexedColors.RED.getIndex());
		org.apache.poi.hssf.usermodel.HSSFCellStyle red = wb.createCellStyle();
		red.setFont(font);
		sheet.createRow(2).createCell(0).setCellValue("Bold red");
		sheet.getRow(2).getCell(0).setCellStyle(red);
		sheet.createRow(7).createCell(0).setCellValue("Merged across A8 to C8");
		// CellRangeAddress takes first row, last row, first column, last column, all from 0, so
		// (7, 7, 0, 2) is A8 to C8.
		sheet.addMergedRegion(new org.apache.poi.ss.util.CellRangeAddress(7, 7, 0, 2));
		File file = write(wb, "styled.xls");

		ReaderHostActivity host = open(file);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ContentView view = find(host.getWindow().getDecorView());
		// The view is drawn once, and every ink check reads this one bitmap.
		android.graphics.Bitmap grid = drawn(view);
		// A1 shows 5.43%, right-aligned: ink in the right part of the cell only (rows of 17 px, rows
		// left out 20 px)
		assertTrue(ink(grid, 2, 20, 2, 15, false) == 0 && ink(grid, 34, 62, 2, 15, false) > 10);
		// A3 in its bold red font
		assertTrue(ink(grid, 2, 62, 39, 52, true) > 20);
		// A8:C8 one box: its text runs on past A8
		assertTrue(ink(grid, 66, 126, 136, 149, false) > 20);
		// a tap hands the edit panel the cell's format: its text, and A3's font
		tap(view, 32, 8);
		// The tap at (32, 8) lands in A1, whose text must come out formatted rather than as the
		// raw fraction.
		String last = host.getReports().get(host.getReports().size() - 1);
		assertTrue(last, last.contains("text=5.43%,"));
		// Row 1 is 17 px, the missing row 2 is 20 px and row 3 is 17 px, so row 3 spans 37 to 54
		// and y 45 lands in A3.
		tap(view, 32, 45);
		last = host.getReports().get(host.getReports().size() - 1);
		assertTrue(last, last.contains("bold=true, col=1, color=-65536,"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anXlsPictureIsDrawnOverItsCells() throws Exception {
		// A 20 x 10 opaque red PNG, encoded on the Android side and handed to POI as bytes.
		android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(20, 10, android.graphics.Bitmap.Config.ARGB_8888);
		red.eraseColor(android.graphics.Color.RED);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("Pictures");
		sheet.createRow(0).createCell(0).setCellValue("A picture below");
		// B3 to D6's corner (columns of 64 px, row 1 of 17 px, then 20 px): x 64 to 192, y 37 to 97
		int index = wb.addPicture(png.toByteArray(), HSSFWorkbook.PICTURE_TYPE_PNG);
		// The anchor's offsets are all 0, so the picture runs from the top left of column 1, row 2
		// (B3) to the top left of column 3, row 5 (D6). It is therefore stretched to that box, not
		// drawn at 20 x 10. Rows 2 to 5 are each 20 px, so D6 starts at y 17 + 4 * 20 = 97.
		sheet.createDrawingPatriarch().createPicture(new org.apache.poi.hssf.usermodel.HSSFClientAnchor(0, 0, 0, 0, (short) 1, 2, (short) 3, 5), index);
		File file = write(wb, "picture.xls");

		ReaderHostActivity host = open(file);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ContentView view = find(host.getWindow().getDecorView());
		android.graphics.Bitmap grid = drawn(view);
		// Bounds are inclusive, so 66 to 190 is 125 columns and 39 to 95 is 57 rows. Every pixel
		// of that inset must be red, and the 2 px margins leave out the picture's edges.
		assertTrue(ink(grid, 66, 190, 39, 95, true) == 125 * 57);
		// Left of B, right of D and below the box must hold no red at all.
		assertTrue(ink(grid, 2, 60, 39, 95, true) + ink(grid, 196, 250, 39, 95, true) + ink(grid, 66, 190, 100, 130, true) == 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anXlsIsDrawnWithItsFillsColumnWidthsAndFormulaResultsOnTheRight() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("Data");
		// Widths are counted in 1/256 of a character, so 20 * 256 is 20 characters.
		sheet.setColumnWidth(0, 20 * 256);
		org.apache.poi.hssf.usermodel.HSSFCellStyle blue = wb.createCellStyle();
		blue.setFillForegroundColor(org.apache.poi.ss.usermodel.IndexedColors.DARK_BLUE.getIndex());
		// With a solid pattern, the foreground colour fills the whole cell.
		blue.setFillPattern(org.apache.poi.ss.usermodel.FillPatternType.SOLID_FOREGROUND);
		// A1 has a style but no value, yet its fill is still expected to be drawn.
		sheet.createRow(0).createCell(0).setCellStyle(blue);
		sheet.createRow(1).createCell(0).setCellFormula("1+1");
		HSSFFormulaEvaluator.evaluateAllFormulaCells(wb);
		File file = write(wb, "fills.xls");

		ReaderHostActivity host = open(file);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ContentView view = find(host.getWindow().getDecorView());
		// x 165 lies inside column A (0 to 173) and x 180 inside B. 0xFF000080 is the dark blue as
		// drawn, and -1 is opaque white.
		android.graphics.Bitmap grid = drawn(view);
		// column A is its COLINFO's 20 characters wide (20 * 8.4 + 5 = 173 px): A1's dark blue fills it, B1 stays white
		assertTrue(Integer.toHexString(grid.getPixel(165, 8)), grid.getPixel(165, 8) == 0xFF000080 && grid.getPixel(180, 8) == -1);
		// A2's formula result, a number, stands on the right of the cell
		assertTrue(ink(grid, 140, 171, 19, 32, false) > 0 && ink(grid, 2, 130, 19, 32, false) == 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anXlsIsDrawnWithItsAlignmentWrappingAndBorders() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("Data");
		org.apache.poi.hssf.usermodel.HSSFCellStyle title = wb.createCellStyle();
		title.setAlignment(org.apache.poi.ss.usermodel.HorizontalAlignment.CENTER);
		title.setVerticalAlignment(org.apache.poi.ss.usermodel.VerticalAlignment.TOP);
		title.setWrapText(true);
		// 40 pt is 40 * 4 / 3 = 53.3 px, which the checks below round to 53.
		sheet.createRow(0).setHeightInPoints(40);
		sheet.getRow(0).createCell(0).setCellValue("ab");
		sheet.getRow(0).getCell(0).setCellStyle(title);
		sheet.getRow(0).createCell(1).setCellValue("a long text that stays in its cell");
		sheet.getRow(0).getCell(1).setCellStyle(title);
		org.apache.poi.hssf.usermodel.HSSFCellStyle border = wb.createCellStyle();
		border.setBorderBottom(org.apache.poi.ss.usermodel.BorderStyle.THICK);
		border.setBottomBorderColor(org.apache.poi.ss.usermodel.IndexedColors.RED.getIndex());
		// Row index 2 and column index 1 are B3. With rows of 53, 20 (row 2 is missing) and 17 px,
		// B3 ends near y 90, where the border is sought.
		sheet.createRow(2).createCell(1).setCellStyle(border);
		File file = write(wb, "aligned.xls");

		ReaderHostActivity host = open(file);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ContentView view = find(host.getWindow().getDecorView());
		android.graphics.Bitmap grid = drawn(view);
		// A1 (40 pt: 53 px high) centred at its top: ink in the middle of its upper half only
		assertTrue(ink(grid, 22, 42, 2, 25, false) > 10 && ink(grid, 2, 16, 2, 52, false) + ink(grid, 48, 62, 2, 52, false) == 0);
		// No ink in A1's lower part (y 30 to 52) shows the text sits at the top rather than in the
		// middle.
		assertTrue(ink(grid, 2, 62, 30, 52, false) == 0);
		// B1's wrapped text stays in B1
		assertTrue(ink(grid, 130, 190, 2, 52, false) == 0);
		// B3's thick red bottom border (rows: 53, 20 and 17 px)
		assertTrue(ink(grid, 66, 126, 88, 92, true) > 120 && ink(grid, 2, 62, 88, 92, true) == 0);
	}

	@Test
	public void anXlsEditRecalculatesItsFormulasAndATypedFormulaKeepsItsCellsFormat() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("Data");
		// Before any edit, A1 = 2, A2 = 6 and A3 = 2 + 6 = 8. No results are cached, since
		// evaluateAllFormulaCells is not called here.
		sheet.createRow(0).createCell(0).setCellValue(2);
		sheet.createRow(1).createCell(0).setCellFormula("A1*3");
		sheet.createRow(2).createCell(0).setCellFormula("SUM(A1:A2)");
		org.apache.poi.hssf.usermodel.HSSFCellStyle fixed = wb.createCellStyle();
		fixed.setDataFormat(wb.createDataFormat().getFormat("0.00"));
		// B1 gets only the "0.00" style and no value, so a later edit must keep that style.
		sheet.getRow(0).createCell(1).setCellStyle(fixed);
		ReaderHostActivity host = open(write(wb, "formulas.xls"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ContentView view = find(host.getWindow().getDecorView());
		// x 96 is the middle of column B; this tap records B1's style before the edit.
		tap(view, 96, 8);
		// The regular expression keeps only the "xf=N" field that comes just before the report's
		// closing brace.
		String format = host.getReports().get(host.getReports().size() - 1).replaceAll(".*(xf=\\d+)}.*", "$1");
		ReaderHostSheetTest.edit(host, 1, 1, "5");
		ReaderHostSheetTest.edit(host, 1, 2, "=A3+1");
		// an edit below the sheet's rows stays, and is calculated
		ReaderHostSheetTest.edit(host, 5, 1, "=A3*2");
		// rows of 17 px: A2's formula and its new result, A3's sum, B1's typed formula in B1's format
		String a2 = tapUntil(host, view, 32, 25, "text=15,");
		// A2 keeps its formula while its result follows A1's new value: 5 * 3 = 15.
		assertTrue(a2, a2.contains("formula=A1*3,"));
		// A3 sums A1 and A2: 5 + 15 = 20.
		tapUntil(host, view, 32, 42, "text=20,");
		// The cell edited below the sheet's rows doubles A3: 20 * 2 = 40.
		tapUntil(host, view, 32, 80, "text=40,");
		// B1's typed formula is A3 + 1 = 21, shown as "21.00" through the "0.00" style it kept.
		String b1 = tapUntil(host, view, 96, 8, "text=21.00,");
		// B1 reports the same xf as before the edit, so typing a formula did not replace its
		// style.
		assertTrue(format + " " + b1, b1.contains("formula=A3+1,") && b1.contains(format + "}"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anXlsGridGoesOnBelowItsRowsOverThirtyTwoDipTabs() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		wb.createSheet("One").createRow(0).createCell(0).setCellValue("only row");
		ReaderHostActivity host = open(write(wb, "one.xls"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ContentView view = find(host.getWindow().getDecorView());
		android.graphics.Bitmap grid = drawn(view);
		// Counts the non-white pixels down x = 30 from y 100 to 299. Only the grid lines of empty
		// rows can be there, and 200 px of 20 px rows gives about 10.
		int lines = 0;
		for (int y = 100; y < 300; y++) {
			lines += grid.getPixel(30, y) != -1 ? 1 : 0;
		}
		// rows of the default 20 px below row 1
		assertTrue("lines " + lines, lines >= 9);
		// The tab strip is found by its class, and its first child is one tab.
		View tabs = ((ViewGroup) ReaderHostSheetTest.find(host.getWindow().getDecorView(), com.IxraNia.XLSXSheetTabView.class)).getChildAt(0);
		// 32 dp is converted to pixels with the display density, so the check holds at any screen
		// density.
		assertTrue("tabs " + tabs.getHeight(), tabs.getHeight() == Math.round(32 * host.getResources().getDisplayMetrics().density));
	}

	/** Taps until the host's edit panel gets a cell with the expected text (formulas are calculated off the main thread). */
	private static String tapUntil(ReaderHostActivity host, View view, float x, float y, String expected) throws InterruptedException {
		String last = "";
		// Up to 300 attempts, each at least 10 ms apart, give the background calculation about 3 s
		// before the final assertion fails.
		for (int i = 0; i < 300 && !last.contains(expected); i++) {
			Thread.sleep(10);
			tap(view, x, y);
			last = host.getReports().get(host.getReports().size() - 1);
		}
		assertTrue(last, last.contains(expected));
		return last;
	}

	private File write(HSSFWorkbook wb, String name) throws java.io.IOException {
		File file = folder.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			wb.write(out);
		}
		// The workbook is closed as soon as it is written; callers must not use it afterwards.
		wb.close();
		return file;
	}

	/** The sheet view drawn into a bitmap of its size. */
	static android.graphics.Bitmap drawn(View view) {
		// The bitmap takes the view's current size, so the view must already be laid out; a zero
		// size makes createBitmap throw.
		android.graphics.Bitmap grid = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(grid));
		return grid;
	}

	/** The pixels in x0..x1, y0..y1 that are dark (or, with red, red). */
	static int ink(android.graphics.Bitmap bitmap, int x0, int x1, int y0, int y1, boolean red) {
		// Both ranges include their end points. Dark means red and green both under 120; red mode
		// means red over 180 and green under 80, with blue not looked at.
		int count = 0;
		for (int y = y0; y <= y1; y++) {
			for (int x = x0; x <= x1; x++) {
				int p = bitmap.getPixel(x, y);
				int r = android.graphics.Color.red(p);
				int g = android.graphics.Color.green(p);
				count += red ? (r > 180 && g < 80 ? 1 : 0) : (r < 120 && g < 120 ? 1 : 0);
			}
		}
		return count;
	}

	@Test
	public void aFileThatIsNoWorkbookIsReportedAsAnError() throws Exception {
		File file = folder.newFile("notes.xls");
		// Plain text bytes stand in the place of a workbook under an .xls name.
		java.nio.file.Files.write(file.toPath(), "plain text".getBytes("UTF-8"));
		ReaderHostActivity host = open(file);
		// Some "sheet opened" report must still arrive, otherwise open would only have timed out;
		// it just must not be the success value 0.
		assertTrue(host.getReports().toString(), host.getReports().toString().contains("sheet opened "));
		assertTrue(host.getReports().toString(), !host.getReports().contains("sheet opened 0"));
	}

	private static ReaderHostActivity open(File file) throws InterruptedException {
		Intent intent = new Intent().putExtra(ReaderHostActivity.EXTRA_PATH, file.getPath());
		ReaderHostActivity host = Robolectric.buildActivity(ReaderHostActivity.class, intent).setup().get();
		// Up to 1000 rounds, each advancing the looper 10 ms and sleeping 5 ms of real time, so
		// loading on other threads can finish. The method returns even without a report, leaving
		// callers to assert.
		for (int i = 0; i < 1000 && !host.getReports().toString().contains("sheet opened"); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
		return host;
	}

	private static View findText(View view, String text) {
		// Depth first, in child order, so the first TextView whose text equals text wins;
		// contentEquals compares against any CharSequence the view holds.
		if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart in event time, count as a tap rather than a
		// drag.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the work the touch posted, so the report is already in the list when the caller
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ContentView find(View view) {
		// Depth first; null when no ContentView is in the tree.
		if (view instanceof ContentView) {
			return (ContentView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ContentView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
