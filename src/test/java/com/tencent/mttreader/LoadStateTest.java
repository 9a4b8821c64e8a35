/*
 * Each test writes a plain-text book into a temporary folder, opens it through ReaderBridge in a
 * Robolectric activity, and polls until the chapter is laid out and a page is current. The tests
 * then inspect LoadState's chapters, pages and lines directly. Actions go through doAction with a
 * numeric code plus a bundle or string; the helpers open and page build those bundles.
 * ReaderBridge.cacheRoot is static, so setUp points it at a fresh folder before every test.
 */
package com.tencent.mttreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** How the book reader splits a book into lines and pages, and finds its place again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadStateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private FrameLayout frame;
	private File book;

	@Before
	public void setUp() throws Exception {
		// The activity is fully set up, so the frame that hosts the reader is attached to a
		// window.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		frame = new FrameLayout(activity);
		activity.setContentView(frame);
		ReaderBridge.cacheRoot = folder.newFolder("cache").getPath();
		StringBuilder text = new StringBuilder();
		// Twelve paragraphs, each ending in a line feed, mix Latin words, a hyphen and a semicolon
		// with Chinese text and full-width punctuation, so both kinds of break rule occur in each
		// paragraph.
		for (int i = 0; i < 12; i++) {
			text.append("Paragraph ").append(i).append(" tells of well-known foxes that jump over lazy dogs; ")
					.append("春天来了，小草探出头来，河水慢慢地流着。Then it goes on for a while longer.\n");
		}
		book = folder.newFile("book.txt");
		Files.write(book.toPath(), text.toString().getBytes("UTF-8"));
	}

	private ReaderBridge open(Bundle position) throws InterruptedException {
		ReaderBridge bridge = new ReaderBridge();
		bridge.setRootView(frame);
		// The stored position is handed over before openBook, so the book opens at it rather than
		// at the start.
		if (position != null) {
			bridge.doAction(7, position, null);
		}
		bridge.openBook(book.getPath(), "txt");
		waitFor(bridge);
		return bridge;
	}

	/** Lets the worker split the pages and the main thread show one. */
	private static void waitFor(ReaderBridge bridge) throws InterruptedException {
		// The loop runs at most 1000 rounds of 10 ms on the paused main looper plus a 5 ms sleep
		// for the worker. If the layout is not ready by then, it returns anyway and the caller's
		// asserts fail.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			TextChapter chapter = bridge.controller.getChapter(1);
			// The layout counts as ready once the book's single chapter, fetched as chapter 1,
			// exists with its dirty flag set and a current page has been chosen.
			if (chapter != null && chapter.dirty && bridge.controller.currentPage() != null) {
				// A last idle runs whatever the final step posted to the main thread before the
				// test reads the page.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			Thread.sleep(5);
		}
	}

	@Test
	public void linesAndPagesEndAtBreakOpportunitiesAndEachPageStartsWhereTheLastEnded() throws Exception {
		LoadState reader = open(null).controller;
		TextChapter chapter = reader.getChapter(1);
		// This is the text column: the page width less a 16 dp margin on each side.
		int width = reader.pageRect.width() - 2 * reader.dpToPx(16);
		assertTrue(chapter.marks.size() > 3);
		assertEquals(new TextPosition(1, 0, 0), chapter.marks.get(0).getContentRange());
		for (int k = 0; k < chapter.marks.size(); k++) {
			ReaderPage page = chapter.marks.get(k);
			if (k > 0) {
				// A page's visible range is where the next page begins, so consecutive pages
				// neither overlap nor skip lines.
				assertEquals(chapter.marks.get(k - 1).getVisibleRange(), page.getContentRange());
			}
			TextLine[] lines = page.getParagraphs();
			TextLine last = lines[lines.length - 1];
			assertTrue(last.top + last.ascent + last.bottom <= reader.pageRect.height() - reader.paddingBottom);
			for (TextLine line : lines) {
				byte[] breaks = line.paragraph.getBreaks();
				boolean paragraphEnd = line.endIndex == line.paragraph.getLength();
				// A line ends either at its paragraph's end or after a char whose break code is 0
				// or 1; code 2 there would mean a cut inside an unbreakable run.
				assertTrue(line.toText(), paragraphEnd || breaks[line.endIndex - 1] == 0 || breaks[line.endIndex - 1] == 1);
				// a space may hang over the margin
				int end = line.endIndex - (line.paragraph.getChars()[line.endIndex - 1].getChar() == ' ' ? 1 : 0);
				// widths is cumulative and indexed by the char count from the line start, so
				// widths.get(n) is the width of the first n chars.
				assertTrue(line.widths.get(end - line.startIndex) <= width);
			}
		}
		// The last page's visible range points one past the last paragraph.
		assertEquals(chapter.getSegmentCount(), chapter.marks.lastElement().getVisibleRange().paragraphIndex);
		for (ReaderParagraph paragraph : chapter.getSegments()) {
			TextLine[] lines = paragraph.getLines();
			assertEquals(0, lines[0].startIndex);
			for (int i = 1; i < lines.length; i++) {
				assertEquals(lines[i - 1].endIndex, lines[i].startIndex);
			}
			assertEquals(paragraph.getLength(), lines[lines.length - 1].endIndex);
		}
	}

	@Test
	public void aWordWiderThanTheLineIsCutWhereItOverflows() throws Exception {
		// The book is overwritten with a single 201-char word (an x followed by ten letters
		// repeated 20 times) that has no break opportunity, followed by " end".
		Files.write(book.toPath(), ("x" + "abcdefghij".repeat(20) + " end\n").getBytes("UTF-8"));
		LoadState reader = open(null).controller;
		TextLine[] lines = reader.getChapter(1).getSegment(0).getLines();
		assertTrue(lines.length > 2);
		int width = reader.pageRect.width() - 2 * reader.dpToPx(16);
		float next = lines[1].widths.get(1) - lines[1].widths.get(0);
		assertTrue(lines[0].widths.get(lines[0].endIndex) <= width);
		assertTrue(lines[0].widths.get(lines[0].endIndex) + next > width);
	}

	@Test
	public void theStoredPositionReopensOnItsPageFromTheCacheFile() throws Exception {
		ReaderBridge first = open(null);
		// Action 7 with a Page of 4 shows the page whose 0-based index is 3, so the Page value
		// counts from 1.
		first.doAction(7, page(4), null);
		Bundle position = new Bundle();
		// Action 8 writes the current place into the bundle under "Position", and only that int is
		// carried to the second open.
		first.doAction(8, null, position);
		ReaderPage shown = first.controller.currentPage();
		assertEquals(3, shown.getPageIndex());
		// A cache file ending in ".reader" is already in cacheRoot; the second open reads its
		// pages from it.
		assertTrue(new File(ReaderBridge.cacheRoot).list()[0].endsWith(".reader"));
		int pages = first.controller.getChapter(1).marks.size();
		first.toFinish();

		Bundle restore = new Bundle();
		restore.putInt("Position", position.getInt("Position"));
		ReaderBridge second = open(restore);
		// the pages were read back from the cache file, with the same ranges
		assertEquals(pages, second.controller.getChapter(1).marks.size());
		assertEquals(shown.getContentRange(), second.controller.currentPage().getContentRange());
		assertEquals(shown.getVisibleRange(), second.controller.currentPage().getVisibleRange());
	}

	/**
	 * Builds the bundle for actions that take a page, with the number under "Page".
	 */
	private static Bundle page(int page) {
		Bundle bundle = new Bundle();
		bundle.putInt("Page", page);
		return bundle;
	}

	@Test
	public void aLargerTextSizeMakesMorePagesAndKeepsThePlace() throws Exception {
		ReaderBridge bridge = open(null);
		int pages = bridge.controller.getChapter(1).marks.size();
		bridge.doAction(7, page(3), null);
		TextLine first = bridge.controller.currentPage().getParagraphs()[0];
		int paragraph = bridge.controller.currentPage().getContentRange().paragraphIndex;
		// Action 9 with "28" changes the text size, which lays the chapter out again, so the test
		// waits a second time.
		bridge.doAction(9, "28", null);
		waitFor(bridge);
		assertTrue(bridge.controller.getChapter(1).marks.size() > pages);
		// the page shown now holds the line with the first character of the page shown before
		TextLine[] lines = first.paragraph.getLines();
		int line = 0;
		while (line + 1 < lines.length && lines[line + 1].startIndex <= first.startIndex) {
			line++;
		}
		assertTrue(bridge.controller.currentPage().containsRange(new TextPosition(1, paragraph, line)));
	}

	@Test
	public void aPageIsRenderedIntoTheHostsBitmap() throws Exception {
		ReaderBridge bridge = open(null);
		Bitmap bitmap = Bitmap.createBitmap(160, 240, Bitmap.Config.ARGB_8888);
		// Action 28 draws the page with a Page of 2 into the host's 160×240 bitmap.
		bridge.doAction(28, page(2), bitmap);
		int inked = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// Masking off alpha counts every pixel that is not white as ink.
				inked += (bitmap.getPixel(x, y) & 0xFFFFFF) != 0xFFFFFF ? 1 : 0;
			}
		}
		// The corner pixel is opaque white, so the page background, not ink, reaches the bitmap's
		// edge there.
		assertEquals(0xFFFFFFFF, bitmap.getPixel(0, 0));
		assertTrue(inked > 500);
	}
}
