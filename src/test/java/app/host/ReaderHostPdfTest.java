/*
 * Builds a one-page 300 x 400 pt PDF with PDFBox, opens it in the host activity and pulls the
 * PDFView out of the content view. The page holds three Helvetica lines, with baselines at 360,
 * 336 and 312, and a green box. Each test then drives that view with touches sent through the
 * host's page mapper. Drag coordinates are page points measured down from the top, and the mapper
 * turns them into screen pixels. Saved annotations are read back with PDFBox, whose y runs up from
 * the bottom, so the expected values convert with 400 - y. Every test calls open first, which sets
 * the shared file, host and view fields.
 */
package app.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.Zalratec.FitWidthPageMapper;
import com.Zalratec.PDFView;
import com.tencent.pdfium.PDFium;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The example host opens a PDF through PDFium in the plug-in's PDFView: its pages, and the
 * annotation, text and crop tools driven by touches on a 300 x 400 page with three lines of text
 * and a green box.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderHostPdfTest {
	/**
	 * The box's fill colour: setNonStrokingColor(0, 0.5, 0) rounds 0.5 x 255 to 0x80 in the green
	 * channel, giving 0xFF008000.
	 */
	private static final int GREEN = 0xFF008000;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set by open and used by every helper, so a test that skipped open would meet nulls here.
	 */
	private File file;
	private ReaderHostActivity host;
	private PDFView view;

	/** The page, then a page for each text given (one line, baseline 360). */
	private void open(String... later) throws Exception {
		// TemporaryFolder.newFile throws if the name already exists, so open can run only once per
		// test.
		file = folder.newFile("page.pdf");
		try (PDDocument pdf = new PDDocument()) {
			PDPage page = new PDPage(new PDRectangle(300, 400));
			pdf.addPage(page);
			try (PDPageContentStream out = new PDPageContentStream(pdf, page)) {
				out.beginText();
				out.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
				// Lines start at x 20, and each newLineAtOffset(0, -24) drops the baseline by 24.
				// The baselines are therefore 360, 336 and 312, which are 40, 64 and 88 down from
				// the top in the coordinates that drag uses.
				out.newLineAtOffset(20, 360);
				out.showText("High water came with the tides.");
				out.newLineAtOffset(0, -24);
				out.showText("The boats rose at the quay.");
				out.newLineAtOffset(0, -24);
				out.showText("Gulls cried over the harbour.");
				out.endText();
				out.setNonStrokingColor(0f, 0.5f, 0f);
				// PDF rectangle from (20, 40) with size 120 x 160. It spans x 20 to 140 and,
				// measured from the top, y 200 to 360.
				out.addRect(20, 40, 120, 160);
				out.fill();
			}
			// Each extra text becomes its own page of the same size, so open("The gulls came
			// back.") gives the search test a second page with a match.
			for (String text : later) {
				PDPage next = new PDPage(new PDRectangle(300, 400));
				pdf.addPage(next);
				try (PDPageContentStream out = new PDPageContentStream(pdf, next)) {
					out.beginText();
					out.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
					out.newLineAtOffset(20, 360);
					out.showText(text);
					out.endText();
				}
			}
			pdf.save(file);
		}
		// setup() runs the activity through creation and resume, so its views exist before the
		// lookup below.
		host = Robolectric.buildActivity(ReaderHostActivity.class, new Intent().putExtra(ReaderHostActivity.EXTRA_PATH, file.getPath())).setup().get();
		ViewGroup scroll = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
		// The PDFView is the first child of a scrolling container, which is itself the content's
		// first child. The search test reads the scroll from that parent.
		view = (PDFView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
	}

	/** A drag from (x0, y0) to (x1, y1) in page points, wavering on the way. */
	private void drag(float x0, float y0, float x1, float y1) {
		// Both ends are mapped on page 0, so every drag lands on the first page.
		PointF a = host.getPageMapper().pageToScreen(0, x0, y0);
		PointF b = host.getPageMapper().pageToScreen(0, x1, y1);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a.x, a.y, 0));
		for (int i = 1; i < 10; i++) {
			// Each intermediate point is linear between the ends, plus sin(i) x 5 px of wobble in
			// y only. Events share down time 0, carry event times 1 to 9 and finish at time 10 on
			// the exact end point.
			float y = a.y + (b.y - a.y) * i / 10 + (float) Math.sin(i) * 5;
			view.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, a.x + (b.x - a.x) * i / 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, b.x, b.y, 0));
	}

	/**
	 * Draws the whole view as it stands now, overlays included, into a fresh bitmap of its size.
	 */
	private Bitmap drawn() {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Counts exact ARGB matches only, so anti-aliased edge pixels in another shade are left out.
	 */
	private static int count(Bitmap bitmap, int color) {
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				n += bitmap.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void aPdfOpensWithItsPagesAtTheWindowWidth() throws Exception {
		open();
		assertTrue(host.getReports().toString(), host.getReports().contains("pdf pages 1"));
		// The page is fitted to the display width, so 300 pt map to width px. Its height is then
		// width x 400 / 300, allowing 1 px of rounding.
		int width = host.getResources().getDisplayMetrics().widthPixels;
		Bitmap page = view.getPageBitmap(0);
		assertEquals(width, page.getWidth());
		assertEquals(Math.round(width * 400f / 300f), page.getHeight(), 1);
		// (80, 280) from the top is PDF y 120, which lies inside the box's x 20..140 and y
		// 40..200. Point width - 5 on the same row is right of the box, on blank page.
		PointF box = host.getPageMapper().pageToScreen(0, 80, 280);
		assertEquals(GREEN, page.getPixel((int) box.x, (int) box.y));
		assertEquals(Color.WHITE, page.getPixel(width - 5, (int) box.y));

		// An empty file stands in for a PDF here, and the new host is expected to report that
		// opening failed.
		Intent wrong = new Intent().putExtra(ReaderHostActivity.EXTRA_PATH, folder.newFile("broken.pdf").getPath());
		assertTrue(Robolectric.buildActivity(ReaderHostActivity.class, wrong).setup().get().getReports().contains("pdf open failed"));
	}

	@Test
	public void inkAndStrikeoutDragsAreWrittenIntoThePageAndSaved() throws Exception {
		open();
		// The drag under tool 4 must leave more than 50 pure red pixels in the page bitmap. After
		// saving, the first annotation is an ink stroke starting at (160, 400 - 220) with red
		// component 1.
		view.setTool(4);
		drag(160, 220, 280, 300);
		assertTrue(count(view.getPageBitmap(0), Color.RED) > 50);
		// Tool 8 is expected to save a StrikeOut. The drag at y 78 to 80 from the top sits inside
		// the glyphs of the third line, just above its baseline at 88.
		view.setTool(8);
		drag(10, 78, 290, 80);                  // over the third line
		// The drag under tool 3 crosses only the green box and blank page, so the saved count
		// stays at 2.
		view.setTool(3);
		drag(150, 120, 290, 180);               // no text under it: no highlight
		view.save();

		try (PDDocument saved = Loader.loadPDF(file)) {
			List<PDAnnotation> annotations = saved.getPage(0).getAnnotations();
			assertEquals(2, annotations.size());
			// Annotations come back in the order they were made: the ink first, then the
			// strike-out.
			PDAnnotationInk ink = (PDAnnotationInk) annotations.get(0);
			float[] stroke = ink.getInkList()[0];
			assertArrayEquals(new float[]{160, 400 - 220}, new float[]{stroke[0], stroke[1]}, 1f);
			assertEquals(1, ink.getColor().getComponents()[0], 0.01f);
			float[] quads = ((PDAnnotationTextMarkup) annotations.get(1)).getQuadPoints();
			assertEquals("StrikeOut", annotations.get(1).getSubtype());
			// round "Gulls cried over the harbour." (baseline 312, 14 pt Helvetica), upper edge first
			assertArrayEquals(new float[]{20, 321, 196, 321, 20, 312, 196, 312}, quads, 1f);
		}
	}

	@Test
	public void aTextDragSelectsTheWordsUnderItWithOneSpaceBetweenLines() throws Exception {
		open();
		view.setTool(PDFView.TOOL_SELECT_TEXT);
		// The drag runs from y 45, below the first line's baseline at 40, to y 84 in the third
		// line. The expected text starts at "rose" on the second line, joins the lines with one
		// space and keeps a trailing space.
		drag(95, 45, 112, 84);
		assertEquals("rose at the quay. Gulls cried over ", view.getTextSelector().getSelectedText());
		Bitmap bitmap = drawn();
		// (110, 60) is inside "rose" and (30, 60) inside "The", both on the second line (baseline
		// 64). Selected text is tinted blue, while unselected black text has equal red and blue.
		PointF rose = host.getPageMapper().pageToScreen(0, 110, 60);
		PointF the = host.getPageMapper().pageToScreen(0, 30, 60);
		int selected = bitmap.getPixel((int) rose.x, (int) rose.y);
		assertTrue(Color.blue(selected) > Color.red(selected));
		int other = bitmap.getPixel((int) the.x, (int) the.y);
		assertEquals(Color.red(other), Color.blue(other));                  // "The" is not selected
	}

	@Test
	public void aSwipeOrATapAlongALineSelectsAndUnderlinesTheWordsItCrosses() throws Exception {
		open();
		view.setTool(PDFView.TOOL_SELECT_TEXT);
		// A drag along y 60 from x 60 to 100 covers two words. The zero-length drag that follows
		// selects only the word under x 60.
		drag(60, 60, 100, 60);                  // along "The boats rose at the quay."
		assertEquals("boats rose ", view.getTextSelector().getSelectedText());
		drag(60, 60, 60, 60);
		assertEquals("boats ", view.getTextSelector().getSelectedText());
		// Tool 7 must save an Underline whose left quad points sit at x 20 on the third line, from
		// y 321 down to the baseline at 312.
		view.setTool(7);
		drag(25, 84, 60, 84);                   // along "Gulls cried over the harbour."
		view.save();
		try (PDDocument saved = Loader.loadPDF(file)) {
			PDAnnotationTextMarkup underline = (PDAnnotationTextMarkup) saved.getPage(0).getAnnotations().get(0);
			assertEquals("Underline", underline.getSubtype());
			assertArrayEquals(new float[]{20, 321, 20, 312}, new float[]{underline.getQuadPoints()[0], underline.getQuadPoints()[1],
					underline.getQuadPoints()[4], underline.getQuadPoints()[5]}, 1f);
		}
	}

	@Test
	public void aSearchHighlightsItsMatchesAndScrollsToTheCurrentOne() throws Exception {
		open("The gulls came back.");
		ViewGroup scroll = (ViewGroup) view.getParent();
		// Expected total 2 shows the search ignores case: "GULLS" finds "Gulls" on page 1 and
		// "gulls" on page 2.
		view.search("GULLS");
		assertEquals("callbackAction 101 {find_curIdx=0, find_total=2} null", ReaderHostActivityTest.last(host, "callbackAction 101 "));
		// (30, 84) lies inside "Gulls" on the third line, just above its baseline at 88.
		PointF first = host.getPageMapper().pageToScreen(0, 30, 84);
		int current = drawn().getPixel((int) first.x, (int) first.y);
		assertTrue(Integer.toHexString(current), Color.red(current) > Color.blue(current) + 50);   // the current match's colour
		view.nextMatch();
		assertEquals("callbackAction 101 {find_curIdx=1, find_total=2} null", ReaderHostActivityTest.last(host, "callbackAction 101 "));
		// (60, 36) on the second page falls inside "gulls" on that page's single line. nextMatch
		// must scroll the parent so that this y is inside the visible window.
		PointF second = host.getPageMapper().pageToScreen(1, 60, 36);
		assertTrue(scroll.getScrollY() + " " + second.y, scroll.getScrollY() < second.y && second.y < scroll.getScrollY() + scroll.getHeight());
		Bitmap bitmap = drawn();
		assertTrue(Color.red(bitmap.getPixel((int) second.x, (int) second.y)) > Color.blue(bitmap.getPixel((int) second.x, (int) second.y)) + 50);
		int other = bitmap.getPixel((int) first.x, (int) first.y);
		assertTrue(Integer.toHexString(other), Color.blue(other) > Color.red(other));               // the others' colour
		// Stepping back to the first match must scroll up again, leaving its y below the scroll
		// top.
		view.previousMatch();
		assertTrue(scroll.getScrollY() + " " + first.y, scroll.getScrollY() < first.y);
	}

	@Test
	public void aMovedCropBoxAndARotatedPageShowOnThePage() throws Exception {
		open();
		FitWidthPageMapper mapper = host.getPageMapper();
		view.setTool(PDFView.TOOL_CROP);
		// Under the crop tool, this drag from (150, 200) to (180, 230) is expected to shift the
		// whole crop box by (30, 30).
		drag(150, 200, 180, 230);
		Bitmap bitmap = drawn();
		int left = Math.round(mapper.pageToScreen(0, 30, 0).x);
		int dashes = 0;
		// Counts dashed-grey pixels down the column at the moved left edge. The dashes leave gaps,
		// so more than 100 is enough.
		for (int y = 0; y < bitmap.getHeight(); y++) {
			dashes += bitmap.getPixel(left, y) == 0xFF666666 ? 1 : 0;
		}
		assertTrue(dashes > 100);                                          // the box's left edge, moved by 30

		// The green point's screen position is taken before the rotation, then turned 90 degrees
		// about the crop box's centre with an android Matrix to find where green should appear.
		PointF green = mapper.pageToScreen(0, 80, 280);
		view.rotatePage(0);
		// the page turns about the crop box's centre, (150, 200) moved by (30, 30)
		PointF centre = mapper.pageToScreen(0, 180, 230);
		Matrix turn = new Matrix();
		turn.setRotate(90, centre.x, centre.y);
		float[] turned = {green.x, green.y};
		turn.mapPoints(turned);
		bitmap = drawn();
		assertEquals(GREEN, bitmap.getPixel((int) turned[0], (int) turned[1]));
		assertNotEquals(GREEN, bitmap.getPixel((int) green.x, (int) green.y));
	}

	@Test
	public void aDragOnTheCropBoxCornerHandleResizesTheBox() throws Exception {
		open();
		view.setTool(PDFView.TOOL_CROP);
		// The drag starts at the page's bottom-right corner and ends 60 and 80 pt in, which is one
		// fifth of 300 and of 400.
		drag(300, 400, 240, 320);                                          // the bottom-right handle, a fifth in
		Bitmap bitmap = drawn();
		PointF corner = host.getPageMapper().pageToScreen(0, 240, 320);
		assertEquals(0xFF136CE9, bitmap.getPixel((int) corner.x, (int) corner.y));  // the blue handle, at the new corner
		int dashes = 0;
		// The column scan stops 20 px above the corner so the handle's own pixels are not counted
		// as dashes.
		for (int y = 0; y < corner.y - 20; y++) {
			dashes += bitmap.getPixel(Math.round(corner.x), y) == 0xFF666666 ? 1 : 0;
		}
		assertTrue(dashes > 100);                                          // the box's right edge
	}

	@Test
	public void aTouchWithNoToolChosenChangesNothing() throws Exception {
		open();
		Bitmap before = drawn();
		drag(160, 220, 280, 300);
		// Bitmap.sameAs compares size, config and every pixel, so any change at all would fail.
		assertTrue(before.sameAs(drawn()));
	}

	@Test
	public void releasingTheViewClosesEachPageItLoaded() throws Exception {
		open("The gulls came back.");
		List<Long> closed = new ArrayList<>();
		// The subclass records each page handle passed to closePage before delegating, so the test
		// can count the closes.
		PDFium pdfium = new PDFium() {
			@Override
			public void closePage(long page) {
				closed.add(page);
				super.closePage(page);
			}
		};
		long doc = pdfium.openDocument(file.getPath(), null);
		// A second PDFView is built directly on its own handle to the two-page file. Releasing it
		// must close one page per loaded page, two here.
		new PDFView(host, pdfium, doc, 300).release();
		pdfium.closeDocument(doc);
		assertEquals(2, closed.size());
	}
}
