/*
 * Builds a one-chapter EPUB in a temporary folder, opens it in the example host, and inspects the
 * chapter the reader laid out. open writes the zip, starts the host and stores it in the host
 * field, which later assertions read for the cache directory and the window. paragraphs turns each
 * laid-out segment into either its image element or its text, so one list can be compared. The
 * tests check a picture's size and cache path, a wide picture fitted to the text column, a broken
 * src leaving the text as it was, a rule drawn as a bar, and the heading, emphasis and list
 * styles.
 */
package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.mttreader.LoadState;
import com.tencent.mttreader.ReaderBridge;
import com.tencent.mttreader.ReaderItem;
import com.tencent.mttreader.ReaderParagraph;
import com.tencent.mttreader.TextChapter;
import com.tencent.mttreader.c0.ImageElement;
import com.tencent.mttreader.d0.a.i.TextStyle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** An EPUB chapter's img becomes a picture on the page, read from the package; its hr a bar; its headings, emphasis and list items their styles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpubImageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static byte[] png(int width, int height) {
		// A solid red bitmap compressed as PNG at quality 100, so the drawn picture's pixels can
		// be matched exactly against Color.RED.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Opens in the example host a book whose chapter OEBPS/Text/ch.xhtml has the body given, with a red picture beside it. */
	private TextChapter open(String body, int width, int height) throws Exception {
		File book = folder.newFile("book.epub");
		// Names and contents alternate. A content is either a String, written as UTF-8, or the PNG
		// bytes. The image's name holds a space, which a chapter's src must write as %20 to reach
		// it.
		Object[] entries = {"mimetype", "application/epub+zip",
				"META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>",
				"OEBPS/content.opf", "<package><manifest><item id=\"c\" href=\"Text/ch.xhtml\"/></manifest><spine><itemref idref=\"c\"/></spine></package>",
				"OEBPS/Text/ch.xhtml", "<html><body><h1>Pictures</h1><p>Before.</p>" + body + "<p>After.</p></body></html>",
				"OEBPS/Images/red dot.png", png(width, height)};
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				// instanceof chooses between text and raw bytes, which lets one Object array mix
				// both kinds of entry.
				zip.write(entries[i + 1] instanceof String ? ((String) entries[i + 1]).getBytes("UTF-8") : (byte[]) entries[i + 1]);
			}
		}
		// start returns only once the reader reports its layout, or its wait runs out, so the
		// chapter is ready to read.
		host = ReaderHostActivityTest.start(book.getPath());
		// The book's only spine item is fetched as chapter 1.
		return ((ReaderBridge) host.getReader()).controller.getChapter(1);
	}

	private ReaderHostActivity host;

	private static ArrayList<Object> paragraphs(TextChapter chapter) {
		ArrayList<Object> found = new ArrayList<Object>();
		for (ReaderParagraph paragraph : chapter.getSegments()) {
			// Only a segment's first character decides. A segment starting with an image element
			// is kept as that element; any other is kept as its text, which the expected lists
			// show to be the whole paragraph.
			ReaderItem first = paragraph.getChars()[0];
			found.add(first instanceof ImageElement ? first : paragraph.getTextRange(0, -1));
		}
		return found;
	}

	@Test
	public void aPictureIsDrawnOnThePageAtItsSize() throws Exception {
		TextChapter chapter = open("<p><img alt=\"dot\" src=\"../Images/red%20dot.png\"/></p>", 40, 30);

		ArrayList<Object> found = paragraphs(chapter);
		// Index 2 is the picture's own paragraph, between Before. and After., so the text check
		// skips it.
		assertEquals("[Pictures, Before., After.]", "[" + found.get(0) + ", " + found.get(1) + ", " + found.get(3) + "]");
		ImageElement image = (ImageElement) found.get(2);
		assertNotNull(image.getBitmap());
		assertEquals(40, image.getBitmap().getWidth());
		// The picture is read from the package unpacked under the cache directory, with the %20 in
		// the src turned back into a space.
		assertEquals(new File(host.getCacheDir(), "reader/epubtmp/OEBPS/Images/red dot.png").getPath(), image.getSourcePath());
		Bitmap window = ReaderHostActivityTest.window(host);
		int red = 0;
		for (int y = 0; y < window.getHeight(); y++) {
			for (int x = 0; x < window.getWidth(); x++) {
				red += window.getPixel(x, y) == Color.RED ? 1 : 0;
			}
		}
		// The 40 by 30 picture drawn at its own size gives at most 1200 red pixels; the lower
		// bound of 38 by 28 allows one row or column to be lost at each edge.
		assertTrue("red pixels: " + red, red >= 38 * 28 && red <= 40 * 30);
	}

	@Test
	public void aPictureWiderThanThePageIsFittedToItsWidth() throws Exception {
		// At 4000 by 100 the picture is far wider than any page; this src uses single quotes and
		// an unclosed img tag.
		TextChapter chapter = open("<img src='../Images/red%20dot.png'>", 4000, 100);

		ImageElement image = (ImageElement) paragraphs(chapter).get(2);
		LoadState reader = ((ReaderBridge) host.getReader()).controller;
		// The fitted width is the page width less a 16 dp margin on each side, the width of the
		// text column.
		assertEquals(reader.pageRect.width() - 2 * reader.dpToPx(16), image.measureItem(null), 0.5F);
		// The height keeps the 40:1 aspect, so it is the fitted width divided by 40, within one
		// pixel.
		assertEquals(image.measureItem(null) / 40, image.getHeight(), 1F);
	}

	@Test
	public void aMissingPictureLeavesTheTextAsItWas() throws Exception {
		// Without the ../Images/ prefix the src matches no entry, and the img's paragraph is
		// absent from the result.
		TextChapter chapter = open("<p><img src=\"red dot.png\"/></p>", 4, 4);

		assertEquals("[Pictures, Before., After.]", paragraphs(chapter).toString());
	}

	@Test
	public void aRuleIsABarAcrossTheTextColumnBetweenTheTexts() throws Exception {
		open("<hr/>", 4, 4);

		LoadState reader = ((ReaderBridge) host.getReader()).controller;
		int column = reader.pageRect.width() - 2 * reader.dpToPx(16);
		Bitmap window = ReaderHostActivityTest.window(host);
		// rows inked along the whole column (not the action bar's whole width): the bar's, with text above and below
		ArrayList<Integer> bar = new ArrayList<Integer>();
		int firstInk = -1, lastInk = -1;
		for (int y = 0; y < window.getHeight(); y++) {
			// Each one-pixel row is cut out and its ink counted. Rows inked across the whole
			// window are skipped, rows inked for at least a column's width are the bar's, and any
			// other inked row is text, whose first and last y are kept.
			int inked = ReaderHostActivityTest.inked(Bitmap.createBitmap(window, 0, y, window.getWidth(), 1));
			if (inked == window.getWidth()) {
				continue;
			} else if (inked >= column) {
				bar.add(y);
			} else if (inked > 0) {
				firstInk = firstInk < 0 ? y : firstInk;
				lastInk = y;
			}
		}
		// 5 px thick, a sixth row where its edges fall between pixels
		int last = bar.isEmpty() ? -1 : bar.get(bar.size() - 1);
		// The bar's rows must also be contiguous, so the last minus the first equals the count
		// less one.
		assertTrue(bar.toString(), bar.size() >= 5 && bar.size() <= 6 && last - bar.get(0) == bar.size() - 1);
		assertTrue(bar + " in " + firstInk + ".." + lastInk, firstInk < bar.get(0) && lastInk > last);
	}

	@Test
	public void headingsEmphasisAndListItemsTakeTheirStyles() throws Exception {
		// The newlines inside the paragraph and before the list item's p disappear from the text,
		// as the expected list shows, and list items gain a bullet or number prefix.
		TextChapter chapter = open("<p>An <em>italic</em> and\n<strong>bold</strong> word, <span style=\"font-style: italic\">a span</span>.</p>"
				+ "<ul><li>\n<p>One</p></li><li>Two</li></ul><ol><li>Three</li></ol>", 4, 4);

		assertEquals("[Pictures, Before., An italic and bold word, a span., \u2022 One, \u2022 Two, 1. Three, After.]", paragraphs(chapter).toString());
		TextStyle heading = chapter.getSegment(0).getRenderer();
		// The h1 text is twice the size of the body paragraph after it, within half a pixel.
		assertEquals(2 * chapter.getSegment(1).getRenderer().getPaint().getTextSize(), heading.getPaint().getTextSize(), 0.5F);
		assertTrue(heading.getPaint().getTypeface().isBold());
		String faces = "";
		// Builds one style digit for each character of the third segment, reading the paint of the
		// page context's line at that character's index.
		for (ReaderItem item : chapter.getSegment(2).getChars()) {
			faces += chapter.pageContext.getLine(item.getIndex()).getPaint().getTypeface().getStyle();
		}
		// Typeface styles: 0 normal, 2 italic, 1 bold
		assertEquals("00022222200000111100000002222220", faces);
	}
}
