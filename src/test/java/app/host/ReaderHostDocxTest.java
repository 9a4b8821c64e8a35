/*
 * Builds small .docx packages by joining WordprocessingML strings, zips them into a temporary file
 * and opens each through ReaderHostActivityTest.start, then waits for the host's reports before
 * checking anything. The results are checked three ways: the page sizes and callbacks the host
 * reports, pixels of the window or of DocContext.renderPage, and page text read from the
 * PageView's content description or from DocContext.getPageDescription. The helpers p, r and item
 * only wrap their arguments in paragraph and run markup, so each caller writes every property
 * element itself. Each test starts its own host on its own file.
 */
package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import android.graphics.Rect;

import app.docx.controller.DocxController;
import app.docx.layout.DocContext;
import app.reader.PageView;
import app.reader.ReaderTheme;
import app.reader.ReaderView;

/** The example host opens a .docx through DocxController: its body is laid out into pages of its sections and drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderHostDocxTest {
	/**
	 * Spliced into each root element so the w: and r: prefixes resolve; the mc:, wp: and a:
	 * prefixes are bound inline where they are used.
	 */
	static final String NS = " xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\""
			+ " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"";

	/**
	 * A fresh folder for each test, so the fixed names a.docx, b.docx and so on never collide.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Always writes a w:pPr ahead of the runs, an empty one when pPr is ""; runs may be "" for a
	 * paragraph with no text.
	 */
	static String p(String pPr, String runs) {
		return "<w:p><w:pPr>" + pPr + "</w:pPr>" + runs + "</w:p>";
	}

	/**
	 * The text is written with xml:space="preserve" so the trailing spaces in "Bold " and "italic
	 * " are kept; it is not escaped, so it must hold no markup characters.
	 */
	static String r(String rPr, String text) {
		return "<w:r><w:rPr>" + rPr + "</w:rPr><w:t xml:space=\"preserve\">" + text + "</w:t></w:r>";
	}

	/**
	 * A level-0 list paragraph of the given w:num id; in document() id 1 maps to roman numerals
	 * and id 2 to bullets.
	 */
	static String item(int numId, String text) {
		return p("<w:numPr><w:ilvl w:val=\"0\"/><w:numId w:val=\"" + numId + "\"/></w:numPr>", r("", text));
	}

	/** Writes a package of name/text pairs (a byte[] is written as it is). */
	static File zip(File file, Object... parts) throws Exception {
		// Parts are read two at a time, so their count must be even and every name must be a
		// String.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < parts.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) parts[i]));
				// A byte[] such as red()'s PNG is written unchanged; anything else is cast to
				// String and written as UTF-8.
				zip.write(parts[i + 1] instanceof byte[] ? (byte[]) parts[i + 1] : ((String) parts[i + 1]).getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	/**
	 * Styled runs, a list in roman numerals and a bulleted one, a 2x2 table and a red picture on
	 * an A4 page, text enough for a second one, and a landscape Letter section.
	 */
	private File document() throws Exception {
		// Paragraph properties come before the runs: the paragraph is centred, and its run is bold
		// at 40 half-points, that is 20 pt.
		StringBuilder body = new StringBuilder(p("<w:jc w:val=\"center\"/>", r("<w:b/><w:sz w:val=\"40\"/>", "Title")));
		body.append(p("", r("<w:b/>", "Bold ") + r("<w:i/>", "italic ") + r("<w:color w:val=\"0000FF\"/>", "blue")));
		// The three items of list 1 are numbered i., ii. and iii.; the item of list 2 gets the
		// bullet label.
		body.append(item(1, "One")).append(item(1, "Two")).append(item(1, "Three")).append(item(2, "Dot"));
		body.append("<w:tbl>");
		for (int row = 1; row <= 2; row++) {
			// Two rows of two cells, which the page description lists one per line in row order.
			body.append("<w:tr><w:tc>").append(p("", r("", "Cell A" + row))).append("</w:tc><w:tc>").append(p("", r("", "Cell B" + row))).append("</w:tc></w:tr>");
		}
		// the picture in the mc:Choice that LibreOffice and Word write, its mc:Fallback passed over
		body.append("</w:tbl><w:p><w:r><mc:AlternateContent xmlns:mc=\"mc\"><mc:Choice Requires=\"wps\"><w:drawing><wp:inline xmlns:wp=\"wp\">"
				+ "<wp:extent cx=\"952500\" cy=\"476250\"/><a:blip xmlns:a=\"a\" r:embed=\"rId5\"/></wp:inline></w:drawing></mc:Choice>"
				+ "<mc:Fallback><w:t>Fallback</w:t></mc:Fallback></mc:AlternateContent></w:r></w:p>");
		// Forty paragraphs with 200 twips (10 pt) after each overflow the first A4 page, which
		// gives the second A4 page the report expects.
		for (int i = 0; i < 40; i++) body.append(p("<w:spacing w:after=\"200\"/>", r("", "Line " + i)));
		// A sectPr in a paragraph's properties ends a section there: 11906 x 16838 twips, at 1440
		// twips and 96 px per inch, round to 794 x 1123 px.
		body.append(p("<w:sectPr><w:pgSz w:w=\"11906\" w:h=\"16838\"/></w:sectPr>", ""));
		body.append(p("", r("", "Landscape")));
		// The body's last sectPr sets the final section: 15840 wide by 12240 high is landscape,
		// 1056 x 816 px.
		body.append("<w:sectPr><w:pgSz w:w=\"15840\" w:h=\"12240\"/></w:sectPr>");
		// Abstract 7 counts from 1 in lowerRoman with the label "%1.", and abstract 8 is a bullet
		// level; w:num ids 1 and 2 point at them.
		String lists = "<w:numbering" + NS + ">"
				+ "<w:abstractNum w:abstractNumId=\"7\"><w:lvl w:ilvl=\"0\"><w:start w:val=\"1\"/><w:numFmt w:val=\"lowerRoman\"/><w:lvlText w:val=\"%1.\"/></w:lvl></w:abstractNum>"
				+ "<w:abstractNum w:abstractNumId=\"8\"><w:lvl w:ilvl=\"0\"><w:numFmt w:val=\"bullet\"/><w:lvlText w:val=\"\uF0B7\"/></w:lvl></w:abstractNum>"
				+ "<w:num w:numId=\"1\"><w:abstractNumId w:val=\"7\"/></w:num><w:num w:numId=\"2\"><w:abstractNumId w:val=\"8\"/></w:num></w:numbering>";
		// The blip's rId5 resolves through document.xml.rels to media/red.png, relative to word/.
		return zip(tmp.newFile("a.docx"), "word/document.xml", "<w:document" + NS + "><w:body>" + body + "</w:body></w:document>",
				"word/numbering.xml", lists,
				"word/_rels/document.xml.rels", "<Relationships><Relationship Id=\"rId5\" Target=\"media/red.png\"/></Relationships>",
				"word/media/red.png", red());
	}

	/** A red 20 x 10 PNG. */
	static byte[] red() {
		// The document's extent of 952500 x 476250 EMU, at 9525 EMU per pixel, draws this bitmap
		// at 100 x 50 px.
		Bitmap red = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so every pixel stays exactly Color.RED for the exact-match counts.
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/**
	 * Gives width x height so that several bitmaps can be compared in one string assertion.
	 */
	private static String size(Bitmap bitmap) {
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	/** The PageView's description once TalkBack's announcer has set the page's. */
	private static String announced(PageView view, String prefix) throws InterruptedException {
		// The description is set asynchronously, so this tries up to 200 rounds of a 5 ms sleep
		// plus 10 ms of main-looper time; on a timeout the current text is returned, and the
		// caller's assertion shows it.
		for (int i = 0; i < 200 && (view.getContentDescription() == null || !view.getContentDescription().toString().startsWith(prefix)); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		// String.valueOf turns a null description into "null" instead of throwing.
		return String.valueOf(view.getContentDescription());
	}

	@Test
	public void aDocxIsLaidOutIntoThePagesOfItsSectionsAndDrawn() throws Exception {
		// Waits for a report starting "callbackAction 330 " before the page reports are read.
		ReaderHostActivity host = ReaderHostActivityTest.start(document().getPath());
		ReaderHostActivityTest.idle(host, "callbackAction 330 ");
		List<String> reports = host.getReports();
		// two A4 pages (pixels at 96 dpi), then the Letter landscape page
		assertTrue(reports.toString(), reports.contains("docx pages 794x1123 794x1123 1056x816"));
		// The last report starting "callbackAction 19 " must carry errcode 0 and the type docx.
		assertEquals("callbackAction 19 {errcode=0, realtype=docx} 0", ReaderHostActivityTest.last(host, "callbackAction 19 "));
		// the ReaderView's theme holds its scale buttons, each a third of its asset (x 48x24, y 24x48, corner 36x36) in dip
		ViewGroup frame = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
		// The reader is a private field of the frame's first child, so it is read by reflection.
		ReaderTheme theme = ((ReaderView) ReflectionHelpers.getField(frame.getChildAt(0), "reader")).getTheme();
		assertEquals("16x8 8x16 12x12 12x12", size(theme.getXButtonOne()) + " " + size(theme.getYButtonTwo()) + " "
				+ size(theme.getCornerButtonThree()) + " " + size(theme.getLeftEdgeBitmap()));

		Bitmap window = ReaderHostActivityTest.window(host);
		int red = 0;
		// Counts exact Color.RED pixels over the whole window; only the picture supplies them.
		for (int y = 0; y < window.getHeight(); y++) {
			for (int x = 0; x < window.getWidth(); x++) if (window.getPixel(x, y) == Color.RED) red++;
		}
		assertTrue("the picture is drawn", red > 10);
		// More inked pixels than red ones shows that text was drawn beside the picture.
		assertTrue(ReaderHostActivityTest.inked(window) > red);

		// TalkBack hears the page shown: its lines, with the list labels and the cells
		PageView pages = (PageView) frame.getChildAt(0);
		String first = announced(pages, "第1页。");
		// The roman labels and the bullet are each followed by a tab, and each table cell stands
		// on its own line.
		assertTrue(first, first.startsWith("第1页。Title\nBold italic blue\ni.\tOne\nii.\tTwo\niii.\tThree\n●\tDot\nCell A1\nCell B1\nCell A2"));
		// The run inside mc:Fallback must not be read.
		assertTrue(first, !first.contains("Fallback"));
		// getPageTop(1) is the second page's top; scrolling 5 px past it makes that page the one
		// shown, so the reader reports currentPage=1.
		pages.scrollTo(0, Math.round(pages.getPageTop(1)) + 5);
		String second = announced(pages, "第2页。");
		assertTrue(second, second.startsWith("第2页。Line "));
		assertTrue(ReaderHostActivityTest.last(host, "callbackAction 315 ").contains("currentPage=1"));

		// a tap on the page is the host's
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point, with no move between them, make a single
		// tap, which the host reports with its coordinates.
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 200, 0));
		assertEquals("onSingleTap 100,200", ReaderHostActivityTest.last(host, "onSingleTap"));
	}

	/**
	 * A title page's header, the even pages' and the default one (odd pages), PAGE and NUMPAGES
	 * fields in the footer showing its page's number and the page count; a page break inside a paragraph; a picture anchored at the
	 * right margin (200 x 100 px) whose paragraph's lines run beside it.
	 */
	@Test
	public void pagesShowTheirHeadersFootersPageBreaksAndAnchoredPictures() throws Exception {
		// The anchor's extent of 1905000 x 952500 EMU is 200 x 100 px. It is aligned to the right
		// margin with square wrap, so text flows on its left. new String(new char[30]) is thirty
		// NUL characters, each replaced by the phrase, which gives enough lines to run down the
		// picture's height.
		StringBuilder body = new StringBuilder("<w:p><w:r><w:drawing><wp:anchor xmlns:wp=\"wp\"><wp:positionH relativeFrom=\"margin\"><wp:align>right</wp:align>"
				+ "</wp:positionH><wp:positionV relativeFrom=\"paragraph\"><wp:posOffset>0</wp:posOffset></wp:positionV><wp:extent cx=\"1905000\" cy=\"952500\"/>"
				+ "<wp:wrapSquare/><a:blip xmlns:a=\"a\" r:embed=\"rId5\"/></wp:anchor></w:drawing></w:r>"
				+ r("", new String(new char[30]).replace("\0", "words beside it ")) + "</w:p>");
		// A page break in the middle of a run puts Before on page 1 and After on page 2.
		body.append("<w:p><w:r><w:t>Before</w:t><w:br w:type=\"page\"/><w:t>After</w:t></w:r></w:p>");
		for (int i = 0; i < 60; i++) body.append(p("", r("", "Line " + i)));
		// Each entry gives the part kind, the reference type and the text; the footer's null text
		// selects the PAGE and NUMPAGES paragraph below.
		String[][] stories = {{"header", "default", "Odd head"}, {"header", "first", "First head"}, {"header", "even", "Even head"}, {"footer", "default", null}};
		StringBuilder sectPr = new StringBuilder("<w:sectPr>"), rels = new StringBuilder("<Relationships><Relationship Id=\"rId5\" Target=\"media/red.png\"/>");
		Object[] parts = new Object[2 * stories.length];
		for (int i = 0; i < stories.length; i++) {
			String[] story = stories[i];
			// Story i is referenced as s<i>, mapped in the rels to s<i>.xml and written as
			// word/s<i>.xml, so one index keeps all three in step.
			sectPr.append("<w:").append(story[0]).append("Reference w:type=\"").append(story[1]).append("\" r:id=\"s").append(i).append("\"/>");
			rels.append("<Relationship Id=\"s").append(i).append("\" Target=\"s").append(i).append(".xml\"/>");
			parts[2 * i] = "word/s" + i + ".xml";
			// Every story, the footer too, is written with a w:hdr root. The footer's stale field
			// results 1 and 9 must give way to each page's number and the page count, so the last
			// page shows "Page 3 of 3".
			parts[2 * i + 1] = "<w:hdr" + NS + ">" + (story[2] != null ? p("", r("", story[2]))
					: "<w:p>" + r("", "Page ") + "<w:fldSimple w:instr=\" PAGE \">" + r("", "1") + "</w:fldSimple>" + r("", " of ")
					+ "<w:r><w:fldChar w:fldCharType=\"begin\"/><w:instrText> NUMPAGES </w:instrText><w:fldChar w:fldCharType=\"separate\"/></w:r>"
					+ r("", "9") + "<w:r><w:fldChar w:fldCharType=\"end\"/></w:r></w:p>") + "</w:hdr>";
		}
		// w:titlePg gives the first page the first header. With evenAndOddHeaders in settings,
		// page 2 takes the even header and page 3 the default one. No first or even footer is
		// given, so only page 3 shows "Page".
		body.append(sectPr).append("<w:titlePg/></w:sectPr>");
		File file = zip(tmp.newFile("b.docx"), "word/document.xml", "<w:document" + NS + "><w:body>" + body + "</w:body></w:document>",
				"word/_rels/document.xml.rels", rels + "</Relationships>", "word/media/red.png", red(),
				"word/settings.xml", "<w:settings" + NS + "><w:evenAndOddHeaders/></w:settings>",
				parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], parts[6], parts[7]);
		ReaderHostActivity host = ReaderHostActivityTest.start(file.getPath());
		ReaderHostActivityTest.idle(host, "callbackAction 330 ");
		DocContext doc = ((DocxController) ReflectionHelpers.getField(host, "docx")).getDocContext();
		// Three pages: Before; then After with the sixty lines; then the lines that overflow onto
		// a third page.
		assertEquals(3, doc.getPageCount());
		String first = doc.getPageDescription(0), second = doc.getPageDescription(1), third = doc.getPageDescription(2);
		assertTrue(first, first.contains("First head") && first.contains("Before") && !first.contains("After") && !first.contains("Page"));
		assertTrue(second, second.contains("Even head") && second.contains("After") && !second.contains("Page"));
		assertTrue(third, third.contains("Odd head") && third.contains("Page 3 of 3"));

		// the picture at the right margin of the Letter page (816 px, 96 px margins), the lines beside it, none over it
		int[] page = new int[816 * 1056];
		doc.renderPage(0, 816, 1056, Color.WHITE).getPixels(page, 0, 816, 0, 0, 816, 1056);
		// The rect starts inverted so that union(x, y) takes its bounds from the red pixels alone.
		// Its right and bottom end on the last red column and row, hence the +1 in the comparison.
		Rect picture = new Rect(816, 1056, 0, 0);
		int text = 0;
		for (int i = 0; i < page.length; i++) if (page[i] == Color.RED) picture.union(i % 816, i / 816);
		// The right edge is 720 = 816 − 96 margin, the left is 520 = 720 − 200 px of width, and
		// the picture is 100 px high.
		assertEquals(new Rect(520, picture.top, 720, picture.top + 100), new Rect(picture.left, picture.top, picture.right + 1, picture.bottom + 1));
		for (int y = picture.top; y < picture.bottom; y++)
			for (int x = 96; x < 510; x++) if ((page[y * 816 + x] & 0xFFFFFF) < 0x808080) text++;
		assertTrue(text > 100);
	}

	/** An empty paragraph is a line of its mark's font: a blank line of the text's size, or of the mark's own (20 pt). */
	@Test
	public void anEmptyParagraphTakesALineOfItsMarksFont() throws Exception {
		// The paragraphs are Above; an empty one with no properties; Mid; an empty one whose mark
		// is 40 half-points (20 pt); Below; and Next.
		String body = p("", r("", "Above")) + "<w:p/>" + p("", r("", "Mid")) + p("<w:rPr><w:sz w:val=\"40\"/></w:rPr>", "")
				+ p("", r("", "Below")) + p("", r("", "Next"));
		ReaderHostActivity host = ReaderHostActivityTest.start(zip(tmp.newFile("c.docx"), "word/document.xml",
				"<w:document" + NS + "><w:body>" + body + "</w:body></w:document>").getPath());
		ReaderHostActivityTest.idle(host, "callbackAction 330 ");
		Bitmap page = ((DocxController) ReflectionHelpers.getField(host, "docx")).getDocContext().renderPage(0, 816, 1056, Color.WHITE);
		// where each line's ink ends (its baseline: no descenders)
		List<Integer> ends = new ArrayList<>();
		boolean inked = false;
		// Scans the rows top to bottom. A row counts as inked when any pixel's RGB, with alpha
		// masked off and compared as one number, is below 0x808080.
		for (int y = 0; y < 1056; y++) {
			boolean row = false;
			for (int x = 0; x < 816 && !row; x++) row = (page.getPixel(x, y) & 0xFFFFFF) < 0x808080;
			// The first uninked row after inked ones closes a line, so ends gets one entry for
			// each text line: Above, Mid, Below and Next.
			if (!row && inked) ends.add(y);
			inked = row;
		}
		// Below to Next is one plain line. Above to Mid spans the blank line plus Mid's own, so
		// two. Mid to Below spans the 20-pt blank, worth two lines, plus Below's, so three.
		float line = ends.get(3) - ends.get(2);
		assertEquals(ends.toString(), 2 * line, ends.get(1) - ends.get(0), 1.5f);
		assertEquals(ends.toString(), 3 * line, ends.get(2) - ends.get(1), 2f);
	}

	/** A second-level label "%1.%2." in roman numerals shows 1.11 as i.xi.: each number is turned whole. */
	@Test
	public void aTwoLevelLabelTurnsEachOfItsNumbersWhole() throws Exception {
		// Level 0 starts at 1 and level 1 at 11, both in lowerRoman; level 1's label repeats level
		// 0's counter ahead of its own.
		String lists = "<w:numbering" + NS + "><w:abstractNum w:abstractNumId=\"7\">"
				+ "<w:lvl w:ilvl=\"0\"><w:start w:val=\"1\"/><w:numFmt w:val=\"lowerRoman\"/><w:lvlText w:val=\"%1.\"/></w:lvl>"
				+ "<w:lvl w:ilvl=\"1\"><w:start w:val=\"11\"/><w:numFmt w:val=\"lowerRoman\"/><w:lvlText w:val=\"%1.%2.\"/></w:lvl>"
				+ "</w:abstractNum><w:num w:numId=\"1\"><w:abstractNumId w:val=\"7\"/></w:num></w:numbering>";
		String body = item(1, "One") + p("<w:numPr><w:ilvl w:val=\"1\"/><w:numId w:val=\"1\"/></w:numPr>", r("", "Eleven"));
		ReaderHostActivity host = ReaderHostActivityTest.start(zip(tmp.newFile("d.docx"), "word/document.xml",
				"<w:document" + NS + "><w:body>" + body + "</w:body></w:document>", "word/numbering.xml", lists).getPath());
		ReaderHostActivityTest.idle(host, "callbackAction 330 ");
		String page = ((DocxController) ReflectionHelpers.getField(host, "docx")).getDocContext().getPageDescription(0);
		// The first item is labelled i.; the level-1 item fills %1 with i and %2 with xi.
		assertTrue(page, page.contains("i.\tOne\ni.xi.\tEleven"));
	}

	@Test
	public void aPackageWithoutItsBodyOrAMissingFileGivesAnOpenError() throws Exception {
		// A package that holds only styles.xml has no word/document.xml and must report errcode
		// -101; a path that does not exist must report -102.
		File empty = zip(tmp.newFile("empty.docx"), "word/styles.xml", "<w:styles" + NS + "/>");
		ReaderHostActivity host = ReaderHostActivityTest.start(empty.getPath());
		ReaderHostActivityTest.idle(host, "callbackAction 19 ");
		assertTrue(ReaderHostActivityTest.last(host, "callbackAction 19 ").contains("errcode=-101"));
		host = ReaderHostActivityTest.start(new File(tmp.getRoot(), "gone.docx").getPath());
		ReaderHostActivityTest.idle(host, "callbackAction 19 ");
		assertTrue(ReaderHostActivityTest.last(host, "callbackAction 19 ").contains("errcode=-102"));
		// The last "docx pages" report carries no sizes, so no pages were laid out for the absent
		// file.
		assertEquals("docx pages", ReaderHostActivityTest.last(host, "docx pages"));
	}
}
