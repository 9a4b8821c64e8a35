/*
 * Drives the example host activity under Robolectric with native graphics. Each test writes a book
 * (plain text or an EPUB zip), starts the host on it, sends reader actions through doAction, and
 * checks the report lines the host collects, the rendered window, or both. The static helpers are
 * shared with EpubImageTest: start launches the host and waits for layout, reported, last and idle
 * search the report list or wait on it, page waits for a page report, window renders the decor
 * view, and inked counts pixels that are not white. Every wait loop advances the paused main
 * looper in 10 ms steps, sleeps briefly between steps, and gives up after a bounded number of
 * rounds.
 */
package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.graphics.Rect;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.external.reader.IReaderNote;
import com.tencent.mttreader.CharPosition;
import com.tencent.mttreader.ReaderView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The example host opens a book with the book reader, turns a page and shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderHostActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Starts the host on a file and waits until the reader reports it laid out (callback 49). */
	static ReaderHostActivity start(String path) throws InterruptedException {
		// Passes no password, for books that are not locked.
		return start(path, null);
	}

	static ReaderHostActivity start(String path, String password) throws InterruptedException {
		Intent intent = new Intent().putExtra(ReaderHostActivity.EXTRA_PATH, path).putExtra(ReaderHostActivity.EXTRA_PASSWORD, password);
		// setup takes the activity through its create, start and resume steps before the wait
		// begins.
		ActivityController<ReaderHostActivity> controller = Robolectric.buildActivity(ReaderHostActivity.class, intent).setup();
		ReaderHostActivity host = controller.get();
		// Files ending in xlsx, csv, htm or html must also report "sheet opened" before the wait
		// ends.
		boolean sheet = path.matches(".*\\.(xlsx|csv|html?)");
		// The loop keeps waiting while a reader exists and has not yet reported 49, or while a
		// sheet is not yet open. A host without a reader skips the first condition. After 1000
		// rounds it returns anyway and leaves the failure to the caller's assertions.
		for (int i = 0; i < 1000 && (host.getReader() != null && !reported(host, "callbackAction 49 ")
				|| sheet && !reported(host, "sheet opened")); i++) {
			// idleFor runs the main looper's queued tasks across 10 ms of its clock; the real
			// sleep gives any work on other threads time to post its results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
		return host;
	}

	static boolean reported(ReaderHostActivity host, String prefix) {
		// Iterates over a copy, so a report appended during the search does not disturb the loop.
		for (String line : new ArrayList<String>(host.getReports())) {
			if (line.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	static void idle(ReaderHostActivity host, String prefix) throws InterruptedException {
		for (int i = 0; i < 400 && !reported(host, prefix); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
		// After about 400 rounds without the prefix, the test fails with the whole report list as
		// its message.
		assertTrue(host.getReports().toString(), reported(host, prefix));
	}

	static String last(ReaderHostActivity host, String prefix) {
		// Keeps overwriting found, so the latest matching line wins; the result is null when no
		// line matches.
		String found = null;
		for (String line : new ArrayList<String>(host.getReports())) {
			if (line.startsWith(prefix)) {
				found = line;
			}
		}
		return found;
	}

	/** The window as drawn, after the page-turn animation has run. */
	static Bitmap window(ReaderHostActivity host) {
		// Three seconds of looper time let the page-turn animation finish before the window is
		// drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		View decor = host.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Pixels that are not the page's white background. */
	static int inked(Bitmap bitmap) {
		int count = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// The mask drops alpha, so only pure white RGB counts as background and every
				// other colour counts as ink.
				if ((bitmap.getPixel(x, y) & 0xFFFFFF) != 0xFFFFFF) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void aTextBookOpensPagesAndTurns() throws Exception {
		File book = folder.newFile("story.txt");
		StringBuilder text = new StringBuilder("第一章 开端\n");
		for (int i = 1; i <= 60; i++) {
			text.append("第").append(i).append("段：春天来了，小草探出头来。The quick brown fox jumps over the lazy dog.\n");
		}
		// The book is written in GBK rather than UTF-8, and it is still expected to open and lay
		// out.
		Files.write(book.toPath(), text.toString().getBytes("GBK"));

		ReaderHostActivity host = start(book.getPath());
		// A callbackAction 19 report ending in "null 0" marks a successful open; the broken-EPUB
		// test checks that it is absent.
		assertTrue(reported(host, "callbackAction 19 null 0"));
		String first = last(host, "callbackAction 6 ");
		assertTrue(first, first.contains("ChapterId=1") && first.contains("PageId=1"));
		// PageCount is read out of the page report with a regex that keeps only its digits.
		int pages = Integer.parseInt(first.replaceAll(".*PageCount=(\\d+).*", "$1"));
		assertTrue(first, pages > 3);
		// the table of contents holds the chapter heading, not the numbered paragraphs
		String menu = last(host, "callbackAction 35 ");
		// The heading line must appear as a title, while the numbered paragraphs, which all
		// contain 段, must not.
		assertTrue(menu, menu.contains("Title=第一章 开端") && !menu.contains("段"));
		Bundle paragraph = new Bundle();
		paragraph.putInt("ChapterId", 1);
		paragraph.putInt("ParaId", 2);
		Bundle content = new Bundle();
		// The content reply for ParaId 2 is expected to start with the line numbered 2.
		host.getReader().doAction(41, paragraph, content);
		assertTrue(content.getString("Content").startsWith("第2段：春天来了"));
		Bitmap page1 = window(host);
		// More than 2000 non-white pixels show that text was drawn on the page.
		assertTrue(inked(page1) > 2000);

		// After action 50 the page report must show the same page count with PageId=2.
		host.getReader().doAction(50, null, null);
		String turned = last(host, "callbackAction 6 ");
		assertTrue(turned, turned.contains("PageCount=" + pages + ", PageId=2"));
		Bundle position = new Bundle();
		host.getReader().doAction(8, null, position);
		assertTrue(position.getInt("Position") > 0);
		Bitmap page2 = window(host);
		assertTrue(inked(page2) > 2000);
		// The two renders must differ, so the new page was really drawn.
		assertFalse(page1.sameAs(page2));
	}

	/** Writes a zip of the entries given as name, text, name, text... */
	static void zip(File file, String... entries) throws java.io.IOException {
		// Entries are strings only, each written as UTF-8; EpubImageTest has its own loop for
		// binary entries.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes("UTF-8"));
			}
		}
	}

	@Test
	public void anEpubOpensAtItsFirstSpineItemAndReadsOnIntoTheNext() throws Exception {
		File book = folder.newFile("book.epub");
		// The manifest lists b before a, but the spine puts a first, so the book opening at a and
		// reading on into b shows that spine order is followed.
		String[] entries = {
				"mimetype", "application/epub+zip",
				"META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles>"
						+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>",
				"OEBPS/content.opf", "<package><metadata><dc:title>Two Tales</dc:title><dc:creator>A. Writer</dc:creator></metadata>"
						+ "<manifest><item id=\"b\" href=\"b.xhtml\" media-type=\"application/xhtml+xml\"/>"
						+ "<item id=\"a\" href=\"a.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
						+ "<spine><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>",
				"OEBPS/a.xhtml", "<html><head><title>A</title></head><body><h1>First tale</h1><p>Once &amp; again.</p></body></html>",
				"OEBPS/b.xhtml", "<html><body><h1>Second tale</h1><p>The end.</p></body></html>"};
		zip(book, entries);

		ReaderHostActivity host = start(book.getPath());
		assertTrue(last(host, "callbackAction 6 "), last(host, "callbackAction 6 ").contains("ChapterId=1, PageCount=1, PageId=1"));
		Bundle info = new Bundle();
		Bundle request = new Bundle();
		request.putBoolean("GetCover", true);
		// Action 47 with GetCover set fills info with the title and author from the package's
		// metadata.
		host.getReader().doAction(47, request, info);
		assertEquals("Two Tales", info.getString("Title"));
		assertEquals("A. Writer", info.getString("Author"));
		assertTrue(inked(window(host)) > 500);

		host.getReader().doAction(50, null, null);
		// Turning past chapter 1's only page loads chapter 2, so this loop waits for its page
		// report rather than expecting it at once.
		for (int i = 0; i < 400 && !last(host, "callbackAction 6 ").contains("ChapterId=2"); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
		assertTrue(reported(host, "callbackAction 10 2 "));
		assertTrue(last(host, "callbackAction 6 "), last(host, "callbackAction 6 ").contains("ChapterId=2, PageCount=1, PageId=1"));
	}

	@Test
	public void anEpubWithoutItsPackageIsReportedAsFailedAndNotAsOpened() throws Exception {
		File book = folder.newFile("broken.epub");
		// The zip holds only the mimetype, with no container or package.
		zip(book, "mimetype", "application/epub+zip");

		// Built directly rather than through start, whose wait would run all its rounds, since a
		// failed open never reports 49; idle waits for the 19 report instead.
		ReaderHostActivity host = Robolectric.buildActivity(ReaderHostActivity.class,
				new Intent().putExtra(ReaderHostActivity.EXTRA_PATH, book.getPath())).setup().get();
		idle(host, "callbackAction 19 ");
		// A 19 report arrives, but not the "null 0" of a successful open.
		assertFalse(host.getReports().toString(), reported(host, "callbackAction 19 null 0"));
	}

	@Test
	public void anEpubsChapterTitlesComeFromItsNavigationBeforeItsHeadings() throws Exception {
		File book = folder.newFile("nav.epub");
		// Chapter a is titled only in the NCX, whose #top fragment still matches its file. Chapter
		// b is in both the NCX and the nav document, and the nav's title wins with its markup and
		// entity flattened. Chapter c is in neither, so it falls back to its h1.
		zip(book, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OPS/c.opf\"/></rootfiles></container>",
				"OPS/c.opf", "<package><manifest><item id=\"a\" href=\"Text/a.xhtml\"/><item id=\"b\" href=\"Text/b.xhtml\"/>"
						+ "<item id=\"c\" href=\"Text/c.xhtml\"/><item id=\"n\" href=\"toc.ncx\"/><item id=\"v\" href=\"Nav/nav.xhtml\" properties=\"nav\"/>"
						+ "</manifest><spine toc=\"n\"><itemref idref=\"a\"/><itemref idref=\"b\"/><itemref idref=\"c\"/></spine></package>",
				"OPS/toc.ncx", "<ncx><navMap><navPoint><navLabel><text>NCX One</text></navLabel><content src=\"Text/a.xhtml#top\"/></navPoint>"
						+ "<navPoint><navLabel><text>NCX Two</text></navLabel><content src=\"Text/b.xhtml\"/></navPoint></navMap></ncx>",
				"OPS/Nav/nav.xhtml", "<html><body><nav epub:type=\"toc\"><ol><li><a href=\"../Text/b.xhtml\">Nav <b>Two</b> &amp; more</a></li></ol></nav></body></html>",
				"OPS/Text/a.xhtml", "<html><body><h1>Heading one</h1><p>One.</p></body></html>",
				"OPS/Text/b.xhtml", "<html><body><h1>Heading two</h1><p>Two.</p></body></html>",
				"OPS/Text/c.xhtml", "<html><body><h1>Heading three</h1><p>Three.</p></body></html>");
		ReaderHostActivity host = start(book.getPath());
		idle(host, "callbackAction 35 ");
		String menu = last(host, "callbackAction 35 ");
		assertTrue(menu, menu.contains("ChapterId=1, Title=NCX One}") && menu.contains("ChapterId=2, Title=Nav Two & more}")
				&& menu.contains("ChapterId=3, Title=Heading three}"));
	}

	/** Waits until the reader reports the page given ("ChapterId=c, PageCount=n, PageId=p" or a part of it). */
	static String page(ReaderHostActivity host, String page) throws InterruptedException {
		// Waits up to about 400 rounds for the latest page report to contain the text given, then
		// asserts it and returns that report.
		for (int i = 0; i < 400 && !last(host, "callbackAction 6 ").contains(page); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
		assertTrue(last(host, "callbackAction 6 "), last(host, "callbackAction 6 ").contains(page));
		return last(host, "callbackAction 6 ");
	}

	@Test
	public void anEpubTurnsBackIntoTheLastPageOfTheChapterBeforeAndShowsHotNotePoints() throws Exception {
		File book = folder.newFile("two.epub");
		String[] entries = {
				"META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"c.opf\"/></rootfiles></container>",
				"c.opf", "<package><manifest><item id=\"a\" href=\"a.xhtml\"/><item id=\"b\" href=\"b.xhtml\"/></manifest>"
						+ "<spine><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>",
				"a.xhtml", "<html><body><h1>One</h1>" + "<p>The quick brown fox jumps over the lazy dog.</p>".repeat(40) + "</body></html>",
				"b.xhtml", "<html><body><h1>Two</h1><p>The end.</p></body></html>"};
		zip(book, entries);
		ReaderHostActivity host = start(book.getPath());
		int pages = Integer.parseInt(page(host, "ChapterId=1").replaceAll(".*PageCount=(\\d+).*", "$1"));
		assertTrue(pages > 2);
		Bundle info = new Bundle();
		// An empty request still returns the chapter count among the book's details.
		host.getReader().doAction(47, new Bundle(), info);
		assertEquals(2, info.getInt("ChapterCount"));

		Bundle at = new Bundle();
		at.putInt("ChapterId", 2);
		// Action 42 jumps to the chapter named in the bundle, at its first page.
		host.getReader().doAction(42, at, null);
		page(host, "ChapterId=2, PageCount=1, PageId=1");
		// Going back from chapter 2's first page lands on chapter 1's last page, not its first.
		host.getReader().doAction(51, null, null);
		page(host, "ChapterId=1, PageCount=" + pages + ", PageId=" + pages);

		// Back one more page gives pages - 1; two forward turns then pass chapter 1's last page
		// and reach chapter 2 again.
		host.getReader().doAction(51, null, null);
		page(host, "ChapterId=1, PageCount=" + pages + ", PageId=" + (pages - 1));
		host.getReader().doAction(50, null, null);
		host.getReader().doAction(50, null, null);
		page(host, "ChapterId=2, PageCount=1, PageId=1");
		at.putInt("ChapterId", 1);
		host.getReader().doAction(42, at, null);
		page(host, "ChapterId=1, PageCount=" + pages + ", PageId=1");

		// a hot-note point on "brown" in paragraph 1, noted by 7 readers
		Bundle marks = new Bundle();
		marks.putParcelableArray("HotNoteList", new Parcelable[] {note("h1", 1, 10, 5)});
		host.getReader().doAction(34, marks, null);
		Bitmap window = window(host);
		int hot = 0;
		int hotX = 0;
		int hotY = 0;
		for (int x = 0; x < window.getWidth(); x++) {
			for (int y = 0; y < window.getHeight(); y++) {
				// Exact match on the hot-note colour; the last pixel found is kept as the point to
				// tap.
				if (window.getPixel(x, y) == 0xFFE53935) {
					hot++;
					hotX = x;
					hotY = y;
				}
			}
		}
		assertTrue("hot-note pixels: " + hot, hot > 20);

		// a tap on the point tells the host which points lie there
		View view = ((FrameLayout) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		int[] origin = new int[2];
		view.getLocationInWindow(origin);
		long now = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, hotX - origin[0], hotY - origin[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, hotX - origin[0], hotY - origin[1], 0));
		// The tap must produce a callbackAction 53 report that carries the hot-note list.
		assertTrue(host.getReports().toString(), reported(host, "callbackAction 53 {HotNoteList=["));
	}

	@Test
	public void aNovelsNextChapterIsAskedOfTheHostAndShownWhenItArrives() throws Exception {
		// The empty text file is replaced by a chapter the test supplies. Reports are cleared
		// first, so idle only sees the page report that follows it.
		ReaderHostActivity host = start(folder.newFile("novel.txt").getPath());
		Bundle chapter = new Bundle();
		chapter.putString("ChapterName", "第一章");
		chapter.putString("Content", "春天来了。");
		chapter.putInt("ChapterID", 1);
		chapter.putInt("TotalChapter", 2);
		host.getReports().clear();
		host.getReader().doAction(19, chapter, null);
		idle(host, "callbackAction 6 {ChapterId=1, PageCount=1, PageId=1}");

		host.getReader().doAction(50, null, null);
		// Turning past chapter 1's only page asks the host for chapter 2 through callbackAction
		// 15, with preCache false.
		assertEquals("callbackAction 15 {ChapterId=2, preCache=false} null", last(host, "callbackAction 15 "));
		Bundle next = new Bundle();
		next.putInt("ChapterID", 2);
		next.putBoolean("State", true);
		next.putString("ChapterName", "第二章");
		next.putString("Content", "夏天到了。");
		// Action 20 delivers the requested chapter with State true, after which its page is shown.
		host.getReader().doAction(20, next, null);
		idle(host, "callbackAction 6 {ChapterId=2, PageCount=1, PageId=1}");
		assertTrue(reported(host, "callbackAction 10 2 "));
	}

	@Test
	public void aLongPressSelectsTheWordUnderTheFingerAndANoteIsUnderlined() throws Exception {
		File book = folder.newFile("words.txt");
		Files.write(book.toPath(), "Hello brave new world\n".getBytes("UTF-8"));
		ReaderHostActivity host = start(book.getPath());
		host.getReader().doAction(2, "true", null);
		FrameLayout frame = (FrameLayout) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
		View page = frame.getChildAt(0);
		Rect word = new Rect();
		// The bundle's offset 7 falls inside "brave", which starts at offset 6; hitTest fills word
		// with that character's rectangle on the page.
		assertTrue(((ReaderView) page).hitTest(new CharPosition(1, 0, 0, 7), word));
		long now = android.os.SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, word.centerX(), word.centerY(), 0));
		// One second of looper time between down and up makes the touch a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, word.centerX(), word.centerY(), 0));
		String selected = last(host, "callbackAction 20 ");
		// The selection covers the whole word and the space after it.
		assertTrue(selected, selected.contains("Startpos=6") && selected.contains("selectContent=brave "));
		Bundle selection = new Bundle();
		host.getReader().doAction(32, selection, null);
		assertEquals("brave ", selection.getString("selectContent"));
		// the handle at the selection's end (a red box while the host sends no picture) drags that end
		window(host);
		Rect space = new Rect();
		Rect end = new Rect();
		// Offset 11 is the space after "brave" and offset 20 the final d of "world". The end
		// handle is grabbed 10 px below the space's bottom right corner and dragged to that last
		// character.
		assertTrue(((ReaderView) page).hitTest(new CharPosition(1, 0, 0, 11), space));
		assertTrue(((ReaderView) page).hitTest(new CharPosition(1, 0, 0, 20), end));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_DOWN, space.right, space.bottom + 10, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 2100, MotionEvent.ACTION_MOVE, end.centerX(), end.centerY(), 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 2200, MotionEvent.ACTION_UP, end.centerX(), end.centerY(), 0));
		assertTrue(last(host, "callbackAction 20 ").contains("selectContent=brave new world"));
		host.getReader().doAction(33, null, null);

		Bundle marks = new Bundle();
		// Offset 12 in paragraph 0 is where "new" begins, and the length of 3 covers that word.
		marks.putParcelableArray("NoteList", new Parcelable[] {note("n1", 0, 12, 3)});
		host.getReader().doAction(34, marks, null);
		// the note's three characters, "new", are underlined
		Bitmap window = window(host);
		int underline = 0;
		for (int x = 0; x < window.getWidth(); x++) {
			for (int y = 0; y < window.getHeight(); y++) {
				underline += window.getPixel(x, y) == 0xFFFF8800 ? 1 : 0;
			}
		}
		assertTrue(underline > 10);
	}

	@Test
	public void aDragTurnsThePageWhenItGoesFarEnoughAndElseTakesTheTurnBack() throws Exception {
		File book = folder.newFile("drag.txt");
		Files.write(book.toPath(), "The quick brown fox jumps over the lazy dog.\n".repeat(40).getBytes("UTF-8"));
		ReaderHostActivity host = start(book.getPath());
		FrameLayout frame = (FrameLayout) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
		View page = frame.getChildAt(0);

		// A 50 px drag leaves page 1 showing and reports callbackAction 34; the 150 px drag below
		// turns to page 2 and reports 25.
		drag(page, 1000, 250, 230, 200);
		window(host);
		assertTrue(reported(host, "callbackAction 34 "));
		assertTrue(last(host, "callbackAction 6 ").contains("PageId=1"));

		drag(page, 10000, 250, 230, 100);
		window(host);
		assertTrue(reported(host, "callbackAction 25 "));
		assertTrue(last(host, "callbackAction 6 ").contains("PageId=2"));
	}

	/** A slow drag from one x to another; the page is drawn once on the way, as a device does. */
	private static void drag(View page, long at, int from, int via, int to) {
		// The offset at keeps the two drags' event times apart.
		long t = android.os.SystemClock.uptimeMillis() + at;
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, via, 200, 0));
		// The page is drawn between the two moves, in the middle of the drag.
		page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
		// A full second between the moves and two more before the up make the drag slow.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, to, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 3100, MotionEvent.ACTION_UP, to, 200, 0));
	}

	/** A note of the host: state 0 adds it; type 0 is a line under the text. */
	private static IReaderNote note(String id, int paragraph, int offset, int length) {
		return new IReaderNote() {
			public int getType() { return 0; }
			public int getState() { return 0; }
			public String getContent() { return ""; }
			public String getId() { return id; }
			// The paragraph index is returned as the start offset and the character offset as the
			// end offset; every note reports a count of 7.
			public int getStartOffset() { return paragraph; }
			public int getEndOffset() { return offset; }
			public int getLength() { return length; }
			public int getCount() { return 7; }
			public int describeContents() { return 0; }
			public void writeToParcel(android.os.Parcel dest, int flags) { }
		};
	}
}
