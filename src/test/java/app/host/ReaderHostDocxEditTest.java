package app.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.docx.controller.DocxController;
import app.docx.layout.DocContext;
import app.editor.column.LayoutNode;
import app.editor.column.PageController;
import app.reader.PageView;
import app.reader.ReaderView;

/**
 * The host drives the .docx reader on its laid-out pages: a drag selects and copies, a search's
 * matches are drawn, a replaced word and an inserted picture show and are exported, a comment's
 * note is marked on its page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderHostDocxEditTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ReaderHostActivity host;
	private DocxController docx;
	private PageView pages;

	private static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A paragraph, a long one that wraps, and one with a comment. */
	private File document() throws Exception {
		StringBuilder body = new StringBuilder(ReaderHostDocxTest.p("", ReaderHostDocxTest.r("", "The quick brown fox jumps over the lazy dog.")));
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < 30; i++) words.append("wrapping words ");
		body.append(ReaderHostDocxTest.p("", ReaderHostDocxTest.r("", words.toString().trim())));
		body.append(ReaderHostDocxTest.p("", "<w:commentRangeStart w:id=\"4\"/>" + ReaderHostDocxTest.r("", "A noted fox.")
				+ "<w:commentRangeEnd w:id=\"4\"/><w:r><w:commentReference w:id=\"4\"/></w:r>"));
		String comments = "<w:comments" + ReaderHostDocxTest.NS + "><w:comment w:id=\"4\"><w:p><w:r><w:t>Check this</w:t></w:r></w:p></w:comment></w:comments>";
		return ReaderHostDocxTest.zip(tmp.newFile("edit.docx"),
				"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"></Types>",
				"word/document.xml", "<w:document" + ReaderHostDocxTest.NS + "><w:body>" + body + "</w:body></w:document>",
				"word/comments.xml", comments);
	}

	private DocContext doc() {
		return docx.getDocContext();
	}

	/** Where the view shows the text of the body at [offset, offset + length): its first line's rectangle. */
	private RectF at(int offset, int length) {
		PageController controller = new PageController(doc().getDocument());
		controller.attach(doc().getLayer(0));
		LayoutNode from = doc().caretAt(offset), to = doc().caretAt(offset + length);
		ReaderView reader = ReflectionHelpers.getField(pages, "reader");
		return doc().toView(reader.getCoordinateMapper(), controller.collectRects(from, to, null, 0).get(0));
	}

	private RectF word(String word) {
		return at(doc().getText().toString().indexOf(word), word.length());
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		pages.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A drag from (x0, y0) to (x1, y1) while selecting. */
	private void drag(float x0, float y0, float x1, float y1) {
		docx.startSelecting();
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	/** The page view as drawn now (at its scroll). */
	private Bitmap drawn(String name) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Bitmap bitmap = Bitmap.createBitmap(pages.getWidth(), pages.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-pages.getScrollX(), -pages.getScrollY());
		pages.draw(canvas);
		return bitmap;
	}

	/** Pixels in rect (shrunk by a pixel) whose colour passes the test. */
	private static int count(Bitmap bitmap, RectF rect, java.util.function.IntPredicate test) {
		int n = 0;
		for (int y = Math.max(0, (int) rect.top + 1); y < Math.min(bitmap.getHeight(), (int) rect.bottom - 1); y++) {
			for (int x = Math.max(0, (int) rect.left + 1); x < Math.min(bitmap.getWidth(), (int) rect.right - 1); x++) {
				if (test.test(bitmap.getPixel(x, y))) n++;
			}
		}
		return n;
	}

	private static boolean bluish(int c) {
		return Color.blue(c) > Color.red(c) + 20 && Color.blue(c) > 150;
	}

	private static boolean yellowish(int c) {
		return Color.red(c) > 240 && Color.green(c) > 150 && Color.blue(c) > 60 && Color.blue(c) < 170;
	}

	private void open(String path) throws Exception {
		host = ReaderHostActivityTest.start(path);
		ReaderHostActivityTest.idle(host, "callbackAction 330 ");
		docx = ReflectionHelpers.getField(host, "docx");
		ViewGroup frame = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
		pages = (PageView) frame.getChildAt(0);
		ReaderHostActivityTest.window(host);
	}

	@Test
	public void theHostSelectsSearchesEditsNotesAndExportsOnTheLaidOutPages() throws Exception {
		open(document().getPath());

		// a drag over "quick brown" selects those words: drawn, and copied
		RectF quick = word("quick"), brown = word("brown");
		drag(quick.left + 1, quick.centerY(), brown.right - 1, brown.centerY());
		docx.copySelection();
		ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("quick brown", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		Bitmap selected = drawn("selected");
		assertTrue(count(selected, new RectF(quick.left, quick.top, brown.right, brown.bottom), ReaderHostDocxEditTest::bluish) > 50);

		// a wrapped line starts with its word, not with the space before it
		String text = doc().getText().toString();
		int second = text.indexOf("wrapping", text.indexOf("\n"));
		RectF line = at(second, 1);
		for (int i = second; at(i, 1).top == line.top; i++) second = i;
		RectF start = at(second + 1, 1);
		drag(start.left + 1, start.centerY(), start.left + start.width() * 8, start.centerY());
		assertTrue(docx.getSelectedText(), docx.getSelectedText().startsWith("wrapping") || docx.getSelectedText().startsWith("words"));

		// the comment's note is marked on its page, in the right margin
		Bitmap noted = drawn("noted");
		RectF margin = new RectF(pages.getWidth() * 0.9f, 0, pages.getWidth(), pages.getHeight() / 3f);
		assertTrue(count(noted, margin, c -> Color.red(c) > 200 && Color.green(c) > 150 && Color.blue(c) < 60) > 4);

		// a search draws its matches; an absent word finds none and draws none
		docx.search("fox");
		ReaderHostActivityTest.idle(host, "callbackAction 101 ");
		Bitmap found = drawn("found");
		assertTrue(count(found, word("fox"), ReaderHostDocxEditTest::yellowish) > 5);
		docx.search("zebra");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(ReaderHostActivityTest.last(host, "callbackAction 101 "), ReaderHostActivityTest.last(host, "callbackAction 101 ").contains("find_total=0"));
		assertEquals(0, count(drawn("absent"), new RectF(0, 0, pages.getWidth() * 0.85f, pages.getHeight()), ReaderHostDocxEditTest::yellowish));

		// "quick" replaced by "slow" is laid out on the page
		RectF quick2 = word("quick");
		drag(quick2.left + 1, quick2.centerY(), quick2.right - 1, quick2.centerY());
		assertEquals("quick", docx.getSelectedText());
		docx.getEditManager().setReplaceText("slow");
		docx.commitEdits();
		assertTrue(doc().getPageDescription(0), doc().getPageDescription(0).startsWith("The slow brown fox jumps"));

		// a picture put in at the caret (a tap before "brown") stands on that row
		RectF before = word("brown");
		drag(before.left + 1, before.centerY(), before.left + 1, before.centerY());
		File picture = tmp.newFile("dot.png");
		Files.write(picture.toPath(), png(Color.GREEN));
		assertTrue(docx.getEditManager().insertPicture(picture.getPath()) != null);
		Bitmap edited = drawn("edited");
		RectF slow = word("slow"), green = new RectF(pages.getWidth(), pages.getHeight(), 0, 0);
		for (int y = 0; y < edited.getHeight(); y++) {
			for (int x = 0; x < edited.getWidth(); x++) if (edited.getPixel(x, y) == Color.GREEN) green.union(x, y);
		}
		assertTrue(green.toString(), green.left >= slow.right && green.width() > 20 && Math.abs(green.bottom - slow.bottom) < slow.height());

		// the export holds the word and the picture; it opens again as it was shown
		File out = new File(tmp.getRoot(), "out.docx");
		docx.exportDocument(out.getPath(), "docx", false);
		try (ZipFile zip = new ZipFile(out)) {
			String xml = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(xml, xml.contains(">The slow </w:t>") && !xml.contains("quick") && xml.contains("r:embed=\"rIdImage1\""));
			String rels = new String(zip.getInputStream(zip.getEntry("word/_rels/document.xml.rels")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(rels, rels.contains("Id=\"rIdImage1\"") && rels.contains("Target=\"/dot.png\""));
			assertArrayEquals(Files.readAllBytes(picture.toPath()), zip.getInputStream(zip.getEntry("dot.png")).readAllBytes());
			assertTrue(new String(zip.getInputStream(zip.getEntry("[Content_Types].xml")).readAllBytes(), StandardCharsets.UTF_8).contains("Extension=\"png\""));
		}
		docx.exportDocument(new File(tmp.getRoot(), "out.pdf").getPath(), "pdf", false);
		ReaderHostActivityTest.idle(host, "callbackAction 226 ");
		assertFalse(new File(tmp.getRoot(), "out.pdf").exists());
		open(out.getPath());
		assertTrue(doc().getPageDescription(0), doc().getPageDescription(0).startsWith("The slow"));
		assertTrue(count(drawn("reopened"), new RectF(0, 0, pages.getWidth(), pages.getHeight()), c -> c == Color.GREEN) > 100);
	}

	/** A text box's mc:Fallback copy before an edited paragraph is not counted: the edit is saved in place of its own paragraph. */
	@Test
	public void anEditAfterATextBoxWithAFallbackIsSavedInItsParagraph() throws Exception {
		open(ReaderHostDocxTest.zip(tmp.newFile("box.docx"), "word/document.xml", "<w:document" + ReaderHostDocxTest.NS + "><w:body>"
				+ "<w:p><w:r><mc:AlternateContent xmlns:mc=\"mc\"><mc:Choice Requires=\"wps\"/><mc:Fallback><w:pict><w:txbxContent>"
				+ ReaderHostDocxTest.p("", ReaderHostDocxTest.r("", "Boxed")) + "</w:txbxContent></w:pict></mc:Fallback></mc:AlternateContent></w:r></w:p>"
				+ ReaderHostDocxTest.p("", ReaderHostDocxTest.r("", "The quick fox.")) + "</w:body></w:document>").getPath());
		RectF quick = word("quick");
		drag(quick.left + 1, quick.centerY(), quick.right - 1, quick.centerY());
		docx.getEditManager().setReplaceText("slow");
		docx.commitEdits();
		File out = new File(tmp.getRoot(), "out.docx");
		docx.exportDocument(out.getPath(), "docx", false);
		try (ZipFile zip = new ZipFile(out)) {
			String xml = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(xml, xml.contains(">Boxed<") && xml.contains(">The slow ") && !xml.contains("quick"));
		}
	}

	/** A finger drags the pages up to page 2, whose text shows; a search for a word there brings page 2 into view. */
	@Test
	public void aDragAndASearchBringPageTwoIntoView() throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < 100; i++) body.append(ReaderHostDocxTest.p("", ReaderHostDocxTest.r("", (i == 60 ? "Zephyr " : "Line ") + i)));
		open(ReaderHostDocxTest.zip(tmp.newFile("long.docx"), "word/document.xml", "<w:document" + ReaderHostDocxTest.NS + "><w:body>" + body + "</w:body></w:document>").getPath());
		assertTrue(doc().getPageDescription(1), doc().getPageDescription(1).contains("Zephyr"));
		for (int drag = 0; drag < 2; drag++) {
			// a slow drag up by 300 pixels, held still before the finger lifts
			long t = SystemClock.uptimeMillis();
			float x = pages.getWidth() / 2f, y = pages.getHeight() - 10;
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 10; i++) pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y - 300, 0));
		}
		assertTrue(ReaderHostActivityTest.last(host, "callbackAction 315 ").contains("currentPage=1"));
		RectF zephyr = word("Zephyr");
		assertTrue(zephyr.toString(), zephyr.top >= 0 && zephyr.bottom <= pages.getHeight());
		assertTrue(count(drawn("dragged"), zephyr, c -> c != Color.WHITE) > 10);

		pages.scrollTo(0, 0);
		assertTrue(ReaderHostActivityTest.last(host, "callbackAction 315 ").contains("currentPage=0"));
		docx.search("zephyr");
		assertTrue(ReaderHostActivityTest.last(host, "callbackAction 315 ").contains("currentPage=1"));
		assertTrue(count(drawn("found"), word("Zephyr"), ReaderHostDocxEditTest::yellowish) > 5);
	}

	/** A touch in a table's second cell puts the caret in that cell's text, not in the first cell's beside it. */
	@Test
	public void aDragInATablesSecondCellSelectsItsText() throws Exception {
		String cells = "<w:tbl><w:tr><w:tc>" + ReaderHostDocxTest.p("", ReaderHostDocxTest.r("", "Alpha")) + "</w:tc><w:tc>"
				+ ReaderHostDocxTest.p("", ReaderHostDocxTest.r("", "Beta")) + "</w:tc></w:tr></w:tbl>";
		open(ReaderHostDocxTest.zip(tmp.newFile("t.docx"), "word/document.xml", "<w:document" + ReaderHostDocxTest.NS + "><w:body>" + cells + "</w:body></w:document>").getPath());
		RectF beta = word("Beta");
		drag(beta.left + 1, beta.centerY(), beta.right - 1, beta.centerY());
		assertEquals("Beta", docx.getSelectedText());
	}
}
