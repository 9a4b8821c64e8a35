package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The example host opens a .doc through PageProcessor and DocumentLayoutHelper and shows its sections as pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderHostDocTest {
	/**
	 * fixture.doc has an A4 section and then an A5 one; the sections report gives each page size
	 * as width x height in twips (11906 x 16838 is A4, 8391 x 11906 is A5).
	 */
	@Test
	public void aDocOpensWithItsSectionsAsPagesAndItsBlocksReported() throws Exception {
		String path = new File(getClass().getResource("/word/fixture.doc").toURI()).getPath();
		ReaderHostActivity host = ReaderHostActivityTest.start(path);
		List<String> reports = host.getReports();
		assertTrue(reports.toString(), reports.contains("doc sections 11906x16838 8391x11906"));
		assertTrue(reports.contains("doc block Fixture title"));
		assertTrue(reports.contains("doc block A1\tB1\t\nA2\tB2"));
		assertTrue(reports.contains("doc block Second section text"));
		// The finish report and then the page count must be the last two reports, in that order.
		assertEquals(Arrays.asList("doc finish", "doc pages 2"), reports.subList(reports.size() - 2, reports.size()));

		Bitmap window = ReaderHostActivityTest.window(host);
		// The content frame holds the host's frame, whose first child is the scroll view; the
		// scroll view's first child is the column of page views.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		ViewGroup pages = (ViewGroup) scroll.getChildAt(0);
		assertEquals(2, pages.getChildCount());
		View a4 = pages.getChildAt(0);
		View a5 = pages.getChildAt(1);
		int width = host.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, a4.getWidth());
		// page images at the window's width (A4, then A5), each with the gap below it
		assertEquals(width * 16838f / 11906f + 10, a4.getHeight(), 2);
		// 11906 / 8391 is about 1.419, so a 1080 px window gives an A5 page about 1532 px high
		// plus the 10 px gap; the delta of 2 allows for rounding.
		assertEquals(width * 11906f / 8391f + 10, a5.getHeight(), 2);
		// Some inked pixels in the first page's strip of the window show the page image was drawn
		// and not left blank.
		assertTrue(ReaderHostActivityTest.inked(Bitmap.createBitmap(window, 0, a4.getTop(), width, a4.getHeight())) > 0);
	}

	@Test
	public void anEncryptedDocOpensWithThePasswordTheUserGives() throws Exception {
		String path = new File(getClass().getResource("/word/encrypted.doc").toURI()).getPath();
		List<String> reports = ReaderHostActivityTest.start(path, "secret").getReports();
		assertTrue(reports.toString(), reports.contains("doc block Secret text"));
		assertTrue(reports.contains("doc pages 1"));
		// Without the password the open fails, and that failure is the first report.
		assertTrue(ReaderHostActivityTest.start(path).getReports().get(0).startsWith("doc open failed"));
	}

	@Test
	public void eachPageShowsTheSectionsHeaderInItsTopMarginAndFooterInItsBottomMargin() throws Exception {
		String path = new File(getClass().getResource("/word/export.doc").toURI()).getPath();
		ReaderHostActivity host = ReaderHostActivityTest.start(path);
		ViewGroup scroll = (ViewGroup) ((ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		ImageView first = (ImageView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
		Bitmap page = ((BitmapDrawable) first.getDrawable()).getBitmap();
		int h = page.getHeight();
		int w = page.getWidth();
		// 2.5 cm margins, header and footer 2 cm from the edges: "Head text" above the body, "Foot text" below it
		assertTrue(ReaderHostActivityTest.inked(Bitmap.createBitmap(page, 0, 0, w, h * 5 / 60)) > 0);
		// The bottom tenth (from 27/30 of the height down) holds the footer.
		assertTrue(ReaderHostActivityTest.inked(Bitmap.createBitmap(page, 0, h * 27 / 30, w, h * 3 / 30)) > 0);
		// From half-way down to 90% of the height nothing is inked, so the marks above are the
		// header and footer and not body text.
		assertEquals(0, ReaderHostActivityTest.inked(Bitmap.createBitmap(page, 0, h / 2, w, h * 2 / 5)));
	}

	/** The page images the host shows for the fixture, in order. */
	static Bitmap[] pages(String fixture) throws Exception {
		ReaderHostActivity host = ReaderHostActivityTest.start(new File(ReaderHostDocTest.class.getResource("/word/" + fixture).toURI()).getPath());
		ViewGroup pages = (ViewGroup) ((ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// Same view path as above: content, host frame, scroll view, then the page column.
		pages = (ViewGroup) pages.getChildAt(0);
		Bitmap[] bitmaps = new Bitmap[pages.getChildCount()];
		// Every child of the column must be an ImageView holding a BitmapDrawable, or the casts
		// throw.
		for (int i = 0; i < bitmaps.length; i++) bitmaps[i] = ((BitmapDrawable) ((ImageView) pages.getChildAt(i)).getDrawable()).getBitmap();
		return bitmaps;
	}

	/** Pixels in the rectangle whose colour passes the test. */
	static int count(Bitmap page, int left, int top, int right, int bottom, java.util.function.IntPredicate test) {
		// The rectangle is half-open (left and top are included, right and bottom are not) and
		// must lie inside the bitmap, since getPixel throws outside it.
		int n = 0;
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++)
				if (test.test(page.getPixel(x, y))) n++;
		return n;
	}

	/** shapes.doc (A4, 2 cm margins; 1 cm is 37.8 px): each shape at its place in its fill, outline and text. */
	@Test
	public void shapesShowTheirFillsPicturesOutlinesGroupMembersAndText() throws Exception {
		Bitmap page = pages("shapes.doc")[0];
		// "Rect": red with a blue outline, 1 cm right of the margin in its paragraph (which the wrap takes below it)
		assertEquals(0xFFFF0000, page.getPixel(151, 95));
		// The low byte (blue) exceeds the red byte only in the blue outline; the red fill fails
		// this test.
		assertTrue(count(page, 110, 74, 192, 80, c -> (c & 0xFF) > (c >> 16 & 0xFF)) > 20);
		// "Filled": its picture (red pixels) fills it
		assertEquals(0xFFFF0000, page.getPixel(151, 208));
		// "Group": both members (a square and a circle) in the group's frame, white between them
		assertEquals(0xFFFF0000, page.getPixel(132, 283));
		assertEquals(0xFFFF0000, page.getPixel(208, 283));
		// x = 170 falls midway between the square at 132 and the circle at 208.
		assertEquals(0xFFFFFFFF, page.getPixel(170, 283));
		// "Box": the text box shows "Boxed words"
		assertTrue(count(page, 342, 143, 452, 177, c -> (c & 0xFFFFFF) < 0x404040) > 20);
	}

	/** layout.doc: a paragraph beside a square-wrapped floating picture, and a section of two columns. */
	@Test
	public void textWrapsBesideASquareWrappedPictureAndATwoColumnSectionShowsTwoColumns() throws Exception {
		Bitmap[] pages = pages("layout.doc");
		// the 4 cm picture at the margins' corner keeps the text out: it stays red, the text runs right of it
		assertEquals(0, count(pages[0], 80, 80, 222, 222, c -> c != 0xFFFF0000));
		// The text starts right of the picture and stops at the right margin, 793.8 - 75.6 = 718
		// px.
		assertTrue(count(pages[0], 235, 77, 718, 130, c -> (c & 0xFFFFFF) < 0x404040) > 100);
		// the section's 12 x 8 cm pages: the text fills the left column and goes on in the right one
		Bitmap columns = pages[1];
		// 12 cm x 37.8 = 453.6, so the page is 454 px wide.
		assertEquals(454, columns.getWidth());
		// Each strip starts 1 cm (38 px) in. The left strip ends at 208 px and the right one
		// starts at 246 px, so each column is checked on its own.
		assertTrue(ReaderHostActivityTest.inked(Bitmap.createBitmap(columns, 38, 38, 170, 226)) > 100);
		assertTrue(ReaderHostActivityTest.inked(Bitmap.createBitmap(columns, 246, 38, 170, 226)) > 100);
	}

	/**
	 * pages.doc (from pages.fodt; A4, 2 cm margins): a double-spaced paragraph, a line with tab
	 * stops at 5 cm and (right) 17 cm, a page break before the last paragraph, and a header of its
	 * own on even pages.
	 */
	@Test
	public void aDocShowsItsLineSpacingTabStopsPageBreaksAndEvenPageHeaders() throws Exception {
		Bitmap[] pages = pages("pages.doc");
		assertEquals(3, pages.length);
		// Packed RGB below mid-grey; as above, this mostly bounds red.
		java.util.function.IntPredicate dark = c -> (c & 0xFFFFFF) < 0x808080;
		// a blank line's height between the first two lines
		assertTrue(count(pages[0], 76, 97, 718, 111, dark) > 0 && count(pages[0], 76, 134, 718, 148, dark) > 0);
		// Rows 113..131, between the first line (97..111) and the second (134..148), stay blank
		// for the height of one line.
		assertEquals(0, count(pages[0], 76, 113, 718, 131, dark));
		// "Name", "Value" from the 5 cm stop, "Right" up to the right stop at the margin
		assertEquals(0, count(pages[0], 125, 172, 262, 187, dark));
		// The 17 cm right stop is at 76 + 642.6, which is about 718 px, the right margin.
		assertTrue(count(pages[0], 264, 172, 274, 187, dark) > 0 && count(pages[0], 708, 172, 718, 187, dark) > 0);
		// page 1's header "Odd", page 2's "Even page head" over the paragraph after the break
		assertEquals(0, count(pages[0], 110, 70, 718, 92, dark));
		assertTrue(count(pages[1], 130, 70, 170, 92, dark) > 0 && count(pages[1], 76, 95, 180, 110, dark) > 0);
	}

	/**
	 * pages.doc: the footer's PAGE and NUMPAGES fields (the header document's) show "Page 1 of 3",
	 * centred, each page its number; the second section's page its own header; underlined, struck
	 * and shaded words, a justified paragraph and a shaded cell.
	 */
	@Test
	public void aDocsFooterFieldsSectionHeadersAndRunStylesAreShown() throws Exception {
		Bitmap[] pages = pages("pages.doc");
		java.util.function.IntPredicate dark = c -> (c & 0xFFFFFF) < 0x808080;
		// The footer band sits near the bottom of the 1123 px A4 page. It is blank from the margin
		// to 350 px and inked across 350..445, about the centre at 397 px.
		assertEquals(0, count(pages[0], 76, 1025, 350, 1050, dark));
		assertTrue(count(pages[0], 350, 1025, 445, 1050, dark) > 50);
		// The footer strips of pages 1 and 2 differ because each shows its own page number.
		assertTrue(!Bitmap.createBitmap(pages[0], 350, 1025, 95, 25).sameAs(Bitmap.createBitmap(pages[1], 350, 1025, 95, 25)));
		assertTrue(count(pages[2], 110, 70, 170, 92, dark) > 0);
		// a line through the struck words and one under the underlined ones
		int lines = 0;
		// The update clause resets run and longest for each row; longest is the row's longest
		// unbroken dark run.
		for (int y = 113, run = 0, longest = 0; y < 131; y++, run = longest = 0) {
			for (int x = 76; x < 400; x++) longest = Math.max(longest, run = dark.test(pages[1].getPixel(x, y)) ? run + 1 : 0);
			// Only a run longer than 60 px counts, which is longer than any glyph stroke, so it is
			// a strike or underline line.
			if (longest > 60) lines++;
		}
		assertTrue(lines >= 2);
		// The shading is exactly opaque yellow.
		assertTrue(count(pages[1], 76, 110, 718, 132, c -> c == 0xFFFFFF00) > 300);
		assertTrue(count(pages[1], 76, 165, 718, 190, c -> c == 0xFF00FF00) > 5000);
		// the justified paragraph's first line reaches the right margin, its last does not
		assertTrue(count(pages[1], 708, 134, 718, 146, dark) > 0);
		// The last line of the justified paragraph ends well before the margin, so nothing is dark
		// past 300 px.
		assertEquals(0, count(pages[1], 300, 153, 718, 166, dark));
	}

	/** export.doc: the table's cells are drawn with their 0.5 pt black borders, at their widths (4 cm columns, the first row's first cell spans two). */
	@Test
	public void aTablesCellBordersAreDrawnAtTheCellsWidths() throws Exception {
		Bitmap page = pages("export.doc")[0];
		int lines = 0;
		for (int y = 80; y < 140; y++)
			if (count(page, 76, y, 530, y + 1, c -> (c & 0xFFFFFF) < 0x808080) > 440) lines++;
		assertTrue(lines >= 3);
		// the table ends 12 cm from the margin; the cells' left borders at 4 and 8 cm, the first row's only at 8 cm
		assertEquals(0, count(page, 540, 80, 718, 140, c -> (c & 0xFFFFFF) < 0x808080));
		java.util.function.IntPredicate dark = c -> (c & 0xFFFFFF) < 0x808080;
		// The 4 cm border is at 76 + 151 = 227 px and the 8 cm border at 76 + 302 = 378 px; in the
		// second row both are present.
		assertTrue(count(page, 224, 117, 231, 128, dark) > 0 && count(page, 375, 117, 382, 128, dark) > 0);
		// In the first row the spanning cell leaves no border at 4 cm.
		assertTrue(count(page, 224, 98, 231, 109, dark) == 0 && count(page, 375, 98, 382, 109, dark) > 0);
	}
}
