/*
 * Builds presentations inside the test, opens each in the host activity, and checks both what the
 * window draws and the host's reports. .pptx packages are zip parts of hand-written XML, and .ppt
 * files are made through POI's HSLF. Slides are laid out down the page view at its full width,
 * with a 10 px gap above each. Tests therefore scale EMUs or points by that width to find pixel
 * positions. Drawing can land after setup, so most checks poll: draw the window, test it, sleep 20
 * ms, and repeat up to 200 times.
 */
package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.IntPredicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.hslf.usermodel.HSLFAutoShape;
import org.apache.poi.hslf.usermodel.HSLFPictureShape;
import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextBox;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.sl.usermodel.ShapeType;

import com.Zalratec.text.RotatedText;
import reader.pptx.PptxReaderTest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The example host opens a .pptx through PptxReader and shows its first slide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderHostPptxTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Namespace declarations for DrawingML (a), relationships (r) and PresentationML (p), with a
	 * leading space so they can follow a root element's name.
	 */
	static final String NS = " xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\""
			+ " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\""
			+ " xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"";

	/**
	 * Takes flat triples of id, type and target, and appends each type to the office relationships
	 * base URI. An argument count that is not a multiple of three throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static String rels(String... idTypeTarget) {
		StringBuilder sb = new StringBuilder("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
		for (int i = 0; i < idTypeTarget.length; i += 3) {
			sb.append("<Relationship Id=\"").append(idTypeTarget[i]).append("\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/")
					.append(idTypeTarget[i + 1]).append("\" Target=\"").append(idTypeTarget[i + 2]).append("\"/>");
		}
		return sb.append("</Relationships>").toString();
	}

	/**
	 * A shape at (x, y) of size (cx, cy) in EMUs, with preset geometry prst and the raw fill XML
	 * after it. It holds one run of text at sz 4000, which DrawingML reads in hundredths of a
	 * point, so 40 pt. Every shape gets cNvPr id 5 and name S.
	 */
	static String shape(int x, int y, int cx, int cy, String prst, String fill, String text) {
		return "<p:sp><p:nvSpPr><p:cNvPr id=\"5\" name=\"S\"/><p:cNvSpPr/><p:nvPr/></p:nvSpPr><p:spPr><a:xfrm><a:off x=\"" + x + "\" y=\""
				+ y + "\"/><a:ext cx=\"" + cx + "\" cy=\"" + cy + "\"/></a:xfrm><a:prstGeom prst=\"" + prst + "\"/>" + fill + "</p:spPr><p:txBody>"
				+ "<a:bodyPr/><a:p><a:r><a:rPr sz=\"4000\"/><a:t>" + text + "</a:t></a:r></a:p></p:txBody></p:sp>";
	}

	/** A 4:3 deck of one slide: a red diamond (a preset geometry) on the left half, a line of text on the right. */
	public static File writeDeck(File file) throws Exception {
		return writeDeck(file, new String[0][]);
	}

	/**
	 * The opening of a shape tree with its group properties. Callers append shapes and close it
	 * with </p:spTree></p:cSld>.
	 */
	static final String TREE = "<p:cSld><p:spTree><p:nvGrpSpPr><p:cNvPr id=\"1\" name=\"\"/><p:cNvGrpSpPr/><p:nvPr/></p:nvGrpSpPr><p:grpSpPr/>";

	/** The deck, with the parts given ({name, content}) added or put in place of its own. */
	static File writeDeck(File file, String[]... more) throws Exception {
		String tree = TREE;
		// The slide size 9144000 x 6858000 EMU is 10 x 7.5 inches at 914400 EMU per inch, so 4:3.
		// The red diamond fills the left half at 4572000 wide and full height. The unfilled text
		// box takes the top-right quarter.
		String[][] parts = {
			{"_rels/.rels", rels("rId1", "officeDocument", "ppt/presentation.xml")},
			{"ppt/presentation.xml", "<p:presentation" + NS + "><p:sldMasterIdLst><p:sldMasterId id=\"2147483648\" r:id=\"rId1\"/>"
					+ "</p:sldMasterIdLst><p:sldIdLst><p:sldId id=\"256\" r:id=\"rId2\"/></p:sldIdLst>"
					+ "<p:sldSz cx=\"9144000\" cy=\"6858000\"/></p:presentation>"},
			{"ppt/_rels/presentation.xml.rels", rels("rId1", "slideMaster", "slideMasters/slideMaster1.xml", "rId2", "slide",
					"slides/slide1.xml", "rId4", "theme", "theme/theme1.xml")},
			{"ppt/theme/theme1.xml", "<a:theme" + NS + " name=\"T\"><a:themeElements><a:clrScheme name=\"T\"><a:dk1><a:srgbClr val=\"000000\"/>"
					+ "</a:dk1><a:lt1><a:srgbClr val=\"FFFFFF\"/></a:lt1></a:clrScheme></a:themeElements></a:theme>"},
			{"ppt/slideMasters/slideMaster1.xml", "<p:sldMaster" + NS + ">" + tree + "</p:spTree></p:cSld>"
					+ "<p:clrMap bg1=\"lt1\" tx1=\"dk1\"/></p:sldMaster>"},
			{"ppt/slideMasters/_rels/slideMaster1.xml.rels", rels("rId1", "slideLayout", "../slideLayouts/slideLayout1.xml",
					"rId2", "theme", "../theme/theme1.xml")},
			{"ppt/slideLayouts/slideLayout1.xml", "<p:sldLayout" + NS + ">" + tree + "</p:spTree></p:cSld></p:sldLayout>"},
			{"ppt/slideLayouts/_rels/slideLayout1.xml.rels", rels("rId1", "slideMaster", "../slideMasters/slideMaster1.xml")},
			{"ppt/slides/slide1.xml", "<p:sld" + NS + ">" + tree
					+ shape(0, 0, 4572000, 6858000, "diamond", "<a:solidFill><a:srgbClr val=\"FF0000\"/></a:solidFill>", "")
					+ shape(4572000, 0, 4572000, 3429000, "rect", "<a:noFill/>", "Quarterly report") + "</p:spTree></p:cSld></p:sld>"},
			{"ppt/slides/_rels/slide1.xml.rels", rels("rId1", "slideLayout", "../slideLayouts/slideLayout1.xml")},
		};
		// The LinkedHashMap keeps the default parts in order. A name given in more replaces the
		// content in its existing slot, while a new name is added at the end.
		java.util.Map<String, String> all = new java.util.LinkedHashMap<>();
		for (String[] part : parts) {
			all.put(part[0], part[1]);
		}
		for (String[] part : more) {
			all.put(part[0], part[1]);
		}
		// Each entry becomes a zip entry of its UTF-8 bytes. Closing the stream in
		// try-with-resources finishes the archive.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (java.util.Map.Entry<String, String> part : all.entrySet()) {
				zip.putNextEntry(new ZipEntry(part.getKey()));
				zip.write(part.getValue().getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	static ReaderHostActivity open(File file) {
		return open(file, null);
	}

	/**
	 * A null password is still put in as an extra. setup() drives the activity through creation,
	 * so its reports exist by the time it returns.
	 */
	static ReaderHostActivity open(File file, String password) {
		Intent intent = new Intent().putExtra(ReaderHostActivity.EXTRA_PATH, file.getPath())
				.putExtra(ReaderHostActivity.EXTRA_PASSWORD, password);
		return Robolectric.buildActivity(ReaderHostActivity.class, intent).setup().get();
	}

	/**
	 * Idles the main looper for 100 ms of fake time so queued work runs, then draws the whole
	 * decor view. Positions from getLocationInWindow can then index the bitmap directly.
	 */
	static Bitmap window(ReaderHostActivity host) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View decor = host.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void aPptxOpensAndItsFirstSlideIsDrawnAtTheWindowWidth() throws Exception {
		ReaderHostActivity host = open(writeDeck(folder.newFile("deck.pptx")));
		ReaderHostActivityTest.idle(host, "callbackAction 19 ");
		assertEquals("callbackAction 19 {errcode=0, realtype=pptx} 0", ReaderHostActivityTest.last(host, "callbackAction 19 "));
		View pages = host.findViewById(android.R.id.content);
		int[] at = new int[2];
		pages.getLocationInWindow(at);
		int width = pages.getWidth();
		// the slide fills the width, 4:3, below a 10 px gap: red on its left half, text on its right
		int top = at[1] + 10;
		// 0.75 is 6858000 / 9144000, the slide's height over its width.
		int height = Math.round(width * 0.75f);
		Bitmap window = null;
		// Polls until the centre of the left half turns pure red. The assert after the loop
		// repeats the check, so a timeout fails on the last bitmap drawn.
		for (int i = 0; i < 200; i++) {
			window = window(host);
			if (window.getPixel(at[0] + width / 4, top + height / 2) == 0xFFFF0000) {
				break;
			}
			Thread.sleep(20);
		}
		assertEquals(0xFFFF0000, window.getPixel(at[0] + width / 4, top + height / 2));
		// the diamond leaves its frame's corners white
		assertEquals(0xFFFFFFFF, window.getPixel(at[0] + width / 32, top + height / 16));
		// This point is in the right half below the text box, which covers only the top half. No
		// shape reaches it, so it must be white.
		assertEquals(0xFFFFFFFF, window.getPixel(at[0] + width * 3 / 4, top + height * 3 / 4));
		// Counts non-white pixels, with alpha masked off, in the top-right quarter. Starting 2 px
		// right of the centre line keeps out anti-aliasing from the diamond's right tip, which
		// reaches the centre line at mid-height.
		int text = 0;
		for (int y = top; y < top + height / 2; y++) {
			for (int x = at[0] + width / 2 + 2; x < at[0] + width; x++) {
				text += (window.getPixel(x, y) & 0xFFFFFF) != 0xFFFFFF ? 1 : 0;
			}
		}
		assertTrue("text pixels " + text, text > 200);
	}

	/** A binary deck (POI HSLF), 720 x 540 pt: a blue rectangle with a red 6 pt outline and a green ellipse with magenta text; a text box and a picture. */
	static File writePpt(File file) throws Exception {
		HSLFSlideShow show = new HSLFSlideShow();
		HSLFSlide first = show.createSlide();
		HSLFAutoShape rect = new HSLFAutoShape(ShapeType.RECT);
		rect.setAnchor(new java.awt.Rectangle(60, 120, 280, 180));
		rect.setFillColor(new java.awt.Color(0x33, 0x66, 0xCC));
		rect.setLineColor(java.awt.Color.RED);
		rect.setLineWidth(6);
		first.addShape(rect);
		HSLFAutoShape oval = new HSLFAutoShape(ShapeType.ELLIPSE);
		oval.setAnchor(new java.awt.Rectangle(380, 120, 280, 180));
		oval.setFillColor(java.awt.Color.GREEN);
		oval.setText("Oval text");
		oval.getTextParagraphs().get(0).getTextRuns().get(0).setFontSize(28.0);
		oval.getTextParagraphs().get(0).getTextRuns().get(0).setFontColor(java.awt.Color.MAGENTA);
		first.addShape(oval);
		HSLFSlide second = show.createSlide();
		HSLFTextBox box = second.createTextBox();
		box.setAnchor(new java.awt.Rectangle(40, 40, 300, 200));
		box.setText("A text box on the second slide");
		box.getTextParagraphs().get(0).getTextRuns().get(0).setFontSize(28.0);
		box.getTextParagraphs().get(0).getTextRuns().get(0).setFontColor(java.awt.Color.MAGENTA);
		Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.YELLOW);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The PNG is registered with the show first, and the picture shape then refers to that
		// data. It is anchored at 380..660 x 60..270 pt on the second slide.
		HSLFPictureShape picture = new HSLFPictureShape(show.addPicture(png.toByteArray(), PictureData.PictureType.PNG));
		picture.setAnchor(new java.awt.Rectangle(380, 60, 280, 210));
		second.addShape(picture);
		try (FileOutputStream out = new FileOutputStream(file)) {
			show.write(out);
		}
		return file;
	}

	@Test
	public void aPptOpensAndBothSlidesAreDrawn() throws Exception {
		ReaderHostActivity host = open(writePpt(folder.newFile("deck.ppt")));
		ReaderHostActivityTest.idle(host, "callbackAction 19 ");
		assertEquals("callbackAction 19 {errcode=0, realtype=ppt} 0", ReaderHostActivityTest.last(host, "callbackAction 19 "));
		View pages = host.findViewById(android.R.id.content);
		int[] at = new int[2];
		pages.getLocationInWindow(at);
		// points to window pixels: the slides fill the width, one under the other with 10 px gaps
		float pt = pages.getWidth() / 720f;
		int x0 = at[0];
		int y1 = at[1] + 10;
		// The second slide's top is the first slide's top, plus 540 pt scaled to pixels, plus the
		// 10 px gap.
		int y2 = y1 + Math.round(540 * pt) + 10;
		Bitmap window = null;
		// Waits until both the second slide's picture and the first slide's ellipse are drawn.
		for (int i = 0; i < 200; i++) {
			window = window(host);
			if (window.getPixel(x0 + Math.round(520 * pt), y2 + Math.round(120 * pt)) == Color.YELLOW
					&& window.getPixel(x0 + Math.round(520 * pt), y1 + Math.round(210 * pt)) == Color.GREEN) {
				break;
			}
			Thread.sleep(20);
		}
		// (200, 210) is inside the 60..340 x 120..300 rectangle, so it shows the fill 0x3366CC.
		// (60, 210) lies on the rectangle's left edge under the 6 pt red line. (520, 210) is the
		// ellipse's centre. (384, 124) is inside the ellipse's frame but outside its curve, so it
		// stays white.
		assertEquals(0xFF3366CC, window.getPixel(x0 + Math.round(200 * pt), y1 + Math.round(210 * pt)));
		assertEquals(Color.RED, window.getPixel(x0 + Math.round(60 * pt), y1 + Math.round(210 * pt)));
		assertEquals(Color.GREEN, window.getPixel(x0 + Math.round(520 * pt), y1 + Math.round(210 * pt)));
		assertEquals(Color.WHITE, window.getPixel(x0 + Math.round(384 * pt), y1 + Math.round(124 * pt)));
		assertEquals(Color.YELLOW, window.getPixel(x0 + Math.round(520 * pt), y2 + Math.round(120 * pt)));
		// the oval's text starts in its inscribed rectangle (421, 146 pt), not at its frame's corner
		int inOval = 0;
		int outside = 0;
		// An ellipse's inscribed rectangle is inset by (1 - 1/sqrt 2) / 2, about 0.146, of each
		// side. Thus 380 + 280 x 0.146 ≈ 421 and 120 + 180 x 0.146 ≈ 146. The outside test uses
		// 420 for a pixel of slack and must count 0.
		for (int y = y1 + Math.round(120 * pt); y < y1 + Math.round(300 * pt); y++) {
			for (int x = x0 + Math.round(380 * pt); x < x0 + Math.round(660 * pt); x++) {
				int p = window.getPixel(x, y);
				boolean magenta = Color.red(p) > 128 && Color.blue(p) > 128 && Color.green(p) < 100;
				inOval += magenta ? 1 : 0;
				outside += magenta && (x < x0 + 420 * pt || y < y1 + 146 * pt) ? 1 : 0;
			}
		}
		assertTrue("oval text pixels " + inOval, inOval > 20);
		assertEquals(0, outside);
		int text = 0;
		// Scans the second slide's text box, 40..340 x 40..240 pt, for its magenta text.
		for (int y = y2 + Math.round(40 * pt); y < y2 + Math.round(240 * pt); y++) {
			for (int x = x0 + Math.round(40 * pt); x < x0 + Math.round(340 * pt); x++) {
				int p = window.getPixel(x, y);
				text += Color.red(p) > 128 && Color.blue(p) > 128 && Color.green(p) < 100 ? 1 : 0;
			}
		}
		assertTrue("text pixels " + text, text > 50);
	}

	/** A .ppt slide over a master with an orange bar (720 x 540 pt): a text box that shows a yellow picture, with magenta text. */
	@Test
	public void aPptSlideDrawsItsMastersShapesAndAPictureShapesTextInItsFrame() throws Exception {
		HSLFSlideShow show = new HSLFSlideShow();
		HSLFSlide slide = show.createSlide();
		HSLFAutoShape bar = new HSLFAutoShape(ShapeType.RECT);
		// The bar across the bottom 60 pt is added to the master sheet, not the slide, so it shows
		// only if master shapes are drawn.
		bar.setAnchor(new java.awt.Rectangle(0, 480, 720, 60));
		bar.setFillColor(java.awt.Color.ORANGE);
		slide.getMasterSheet().addShape(bar);
		Bitmap image = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.YELLOW);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		HSLFTextBox box = slide.createTextBox();
		box.setAnchor(new java.awt.Rectangle(360, 200, 300, 200));
		box.setText("Picture caption");
		box.getTextParagraphs().get(0).getTextRuns().get(0).setFontSize(40.0);
		box.getTextParagraphs().get(0).getTextRuns().get(0).setFontColor(java.awt.Color.MAGENTA);
		// Sets Escher property 260 on the text box to the added picture's index. The poll below
		// waits for yellow inside the box's frame.
		box.setEscherProperty((short) 260, show.addPicture(png.toByteArray(), PictureData.PictureType.PNG).getIndex());
		File file = folder.newFile("master.ppt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			show.write(out);
		}
		ReaderHostActivity host = open(file);
		ReaderHostActivityTest.idle(host, "callbackAction 19 ");
		View pages = host.findViewById(android.R.id.content);
		int[] at = new int[2];
		pages.getLocationInWindow(at);
		float pt = pages.getWidth() / 720f;
		int y0 = at[1] + 10;
		Bitmap window = null;
		// Polls until (400, 380) pt, inside the box's frame at 360..660 x 200..400, turns yellow.
		for (int i = 0; i < 200 && (window == null || window.getPixel(at[0] + Math.round(400 * pt), y0 + Math.round(380 * pt)) != Color.YELLOW); i++) {
			window = window(host);
			Thread.sleep(20);
		}
		// 0xFFFFC800 is java.awt.Color.ORANGE (255, 200, 0). (360, 510) is the middle of the
		// master's bar.
		assertEquals(0xFFFFC800, window.getPixel(at[0] + Math.round(360 * pt), y0 + Math.round(510 * pt)));
		int inFrame = 0;
		int corner = 0;
		// Magenta in the frame's area, from x 360 and y 200, counts as caption text. Any magenta
		// above y 200 would mean text drawn above the frame, and that count must be 0.
		for (int y = y0; y < y0 + Math.round(400 * pt); y++) {
			for (int x = at[0]; x < at[0] + Math.round(660 * pt); x++) {
				int p = window.getPixel(x, y);
				boolean magenta = Color.red(p) > 128 && Color.blue(p) > 128 && Color.green(p) < 100;
				inFrame += magenta && x >= at[0] + 360 * pt && y >= y0 + 200 * pt ? 1 : 0;
				corner += magenta && y < y0 + 200 * pt ? 1 : 0;
			}
		}
		assertTrue("text pixels " + inFrame, inFrame > 50);
		assertEquals(0, corner);
	}

	/**
	 * The slide of a .ppt (720 x 540 pt) as the window shows it: a title placeholder whose paragraph has flags of its own
	 * (POI 3.17 then reads no alignment), and a text box with a Wingdings and a Symbol bullet, each char given.
	 */
	Bitmap pptBullets(char wingdings, char symbol) throws Exception {
		HSLFSlideShow show = new HSLFSlideShow();
		HSLFSlide slide = show.createSlide();
		slide.addTitle().setText("Title");
		slide.getTextParagraphs().get(0).get(0).setBullet(false);
		HSLFTextBox box = slide.createTextBox();
		box.setAnchor(new java.awt.Rectangle(40, 200, 300, 200));
		// "\r" splits HSLF text into paragraphs, giving the two paragraphs that the loop then
		// bullets.
		box.setText("One\rTwo");
		for (int i = 0; i < 2; i++) {
			box.getTextParagraphs().get(i).setBullet(true);
			box.getTextParagraphs().get(i).setBulletChar(i == 0 ? wingdings : symbol);
			box.getTextParagraphs().get(i).setBulletFont(i == 0 ? "Wingdings" : "Symbol");
		}
		// The file is named after the symbol's char code, so the two calls in one test make
		// different files; newFile throws if the name exists.
		File file = folder.newFile((int) symbol + ".ppt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			show.write(out);
		}
		ReaderHostActivity host = open(file);
		ReaderHostActivityTest.idle(host, "callbackAction 19 ");
		View pages = host.findViewById(android.R.id.content);
		int[] at = new int[2];
		pages.getLocationInWindow(at);
		Bitmap page = null;
		// Polls until the cropped slide has any dark pixel. The crop starts 10 px below the view's
		// top and spans the width by 3/4 of it, which is one 4:3 slide.
		for (int i = 0; i < 200 && (page == null || dark(page, 0, page.getWidth(), 0, page.getHeight()) == 0); i++) {
			Thread.sleep(20);
			page = Bitmap.createBitmap(window(host), at[0], at[1] + 10, pages.getWidth(), pages.getWidth() * 3 / 4);
		}
		return page;
	}

	/**
	 * Counts pixels in the half-open rectangle [left, right) x [top, bottom) whose red channel is
	 * below 128.
	 */
	static int dark(Bitmap page, int left, int right, int top, int bottom) {
		int dark = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				dark += Color.red(page.getPixel(x, y)) < 128 ? 1 : 0;
			}
		}
		return dark;
	}

	@Test
	public void aPptTitleTakesItsMastersAlignmentAndSymbolFontBulletsTheCharactersTheyStandFor() throws Exception {
		Bitmap page = pptBullets('\uF06C', '\uF02D');
		// the title is centred in its placeholder (54 to 666 pt across, 48 to 138 pt down): no text in its left third
		float pt = page.getWidth() / 720f;
		int top = Math.round(48 * pt);
		int bottom = Math.round(138 * pt);
		// The placeholder is 612 pt wide, so its left third ends at 54 + 204 = 258. The span
		// 54..250 lies inside that third, and 250..470 lies across the middle.
		assertEquals(0, dark(page, Math.round(54 * pt), Math.round(250 * pt), top, bottom));
		assertTrue(dark(page, Math.round(250 * pt), Math.round(470 * pt), top, bottom) > 20);
		// Wingdings' U+F06C is a black circle, Symbol's U+F02D a minus sign
		assertTrue(page.sameAs(pptBullets('\u25CF', '\u2212')));
	}

	@Test
	public void anEncryptedDeckOpensWithTheIntentsPasswordAndAWrongOneIsRefused() throws Exception {
		// PptxReaderTest.encrypt writes an encrypted copy of the plain deck. The test expects
		// "secret" to open it and "wrong" to be refused.
		File locked = PptxReaderTest.encrypt(writeDeck(folder.newFile("plain.pptx")), folder.newFile("locked.pptx"));
		ReaderHostActivity host = open(locked, "wrong");
		ReaderHostActivityTest.idle(host, "callbackAction 220 ");
		assertEquals("callbackAction 220 {validpass=false} null", ReaderHostActivityTest.last(host, "callbackAction 220 "));
		host = open(locked, "secret");
		// Waits for a successful open, then checks that the password report earlier in the list
		// said valid.
		ReaderHostActivityTest.idle(host, "callbackAction 19 {errcode=0");
		assertTrue(host.getReports().toString(), ReaderHostActivityTest.reported(host, "callbackAction 220 {validpass=true} null"));
	}

	@Test
	public void aSlideChartIsDrawnInTheThemeAccentsWithItsLegendOnTheRight() throws Exception {
		String uri = "http://schemas.openxmlformats.org/drawingml/2006/chart";
		String c = " xmlns:c=\"" + uri + "\"";
		StringBuilder pie = new StringBuilder("<c:chartSpace" + c + NS + "><c:chart><c:plotArea><c:pieChart><c:varyColors val=\"1\"/>"
				+ "<c:ser><c:idx val=\"0\"/><c:order val=\"0\"/>");
		StringBuilder accents = new StringBuilder();
		String[] rgb = {"C00000", "00B050", "7030A0"};
		// Each data point takes scheme colour accent1 to accent3, and the replacement theme
		// defines those accents as C00000, 00B050 and 7030A0. Slices can then be matched by exact
		// colour.
		for (int i = 0; i < 3; i++) {
			pie.append("<c:dPt><c:idx val=\"" + i + "\"/><c:spPr><a:solidFill><a:schemeClr val=\"accent" + (i + 1) + "\"/></a:solidFill></c:spPr></c:dPt>");
			accents.append("<a:accent" + (i + 1) + "><a:srgbClr val=\"" + rgb[i] + "\"/></a:accent" + (i + 1) + ">");
		}
		pie.append("<c:cat><c:strRef><c:strCache><c:pt idx=\"0\"><c:v>Apples</c:v></c:pt><c:pt idx=\"1\"><c:v>Pears</c:v></c:pt>"
				+ "<c:pt idx=\"2\"><c:v>Plums</c:v></c:pt></c:strCache></c:strRef></c:cat><c:val><c:numRef><c:numCache><c:pt idx=\"0\">"
				+ "<c:v>50</c:v></c:pt><c:pt idx=\"1\"><c:v>30</c:v></c:pt><c:pt idx=\"2\"><c:v>20</c:v></c:pt></c:numCache></c:numRef></c:val>"
				+ "</c:ser></c:pieChart></c:plotArea><c:legend><c:legendPos val=\"r\"/></c:legend></c:chart></c:chartSpace>");
		String tree = "<p:cSld><p:spTree><p:nvGrpSpPr><p:cNvPr id=\"1\" name=\"\"/><p:cNvGrpSpPr/><p:nvPr/></p:nvGrpSpPr><p:grpSpPr/>";
		// The replacement theme1.xml is written whole, with only the three accents in its colour
		// scheme.
		File deck = writeDeck(folder.newFile("pie.pptx"),
				new String[] {"ppt/theme/theme1.xml", "<a:theme" + NS + "><a:themeElements><a:clrScheme>" + accents
						+ "</a:clrScheme></a:themeElements></a:theme>"},
				new String[] {"ppt/slides/slide1.xml", "<p:sld" + NS + ">" + tree + "<p:graphicFrame><p:nvGraphicFramePr><p:cNvPr id=\"4\""
						+ " name=\"Chart\"/><p:cNvGraphicFramePr/><p:nvPr/></p:nvGraphicFramePr><p:xfrm><a:off x=\"0\" y=\"0\"/><a:ext"
						+ " cx=\"9144000\" cy=\"6858000\"/></p:xfrm><a:graphic><a:graphicData uri=\"" + uri
						+ "\"><c:chart" + c + " r:id=\"rId2\"/></a:graphicData></a:graphic></p:graphicFrame></p:spTree></p:cSld></p:sld>"},
				new String[] {"ppt/slides/_rels/slide1.xml.rels", rels("rId1", "slideLayout", "../slideLayouts/slideLayout1.xml",
						"rId2", "chart", "../charts/chart1.xml")},
				new String[] {"ppt/charts/chart1.xml", pie.toString()});
		ReaderHostActivity host = open(deck);
		ReaderHostActivityTest.idle(host, "callbackAction 19 ");
		View pages = host.findViewById(android.R.id.content);
		int[] at = new int[2];
		pages.getLocationInWindow(at);
		int top = at[1] + 10;
		int height = Math.round(pages.getWidth() * 0.75f);
		java.util.Map<Integer, Integer> colours = new java.util.HashMap<>();
		// Each pass makes a histogram of every slide pixel by exact colour. retainAll then keeps
		// only the three accent colours, so the size tells how many slices appear.
		for (int i = 0; i < 200 && colours.size() < 3; i++) {
			Thread.sleep(20);
			colours.clear();
			Bitmap window = window(host);
			for (int y = top; y < top + height; y++) {
				for (int x = at[0]; x < at[0] + pages.getWidth(); x++) {
					colours.merge(window.getPixel(x, y), 1, Integer::sum);
				}
			}
			colours.keySet().retainAll(java.util.Arrays.asList(0xFFC00000, 0xFF00B050, 0xFF7030A0));
		}
		// three slices, the largest (50) in accent1, the smallest (20) in accent3
		assertEquals(3, colours.size());
		// The values 50, 30 and 20 make slice areas in that order, so the pixel counts must fall
		// strictly.
		assertTrue(colours.toString(), colours.get(0xFFC00000) > colours.get(0xFF00B050) && colours.get(0xFF00B050) > colours.get(0xFF7030A0));
	}

	@Test
	public void aFileThatIsNoPresentationIsReportedAsTheWrongFormat() throws Exception {
		File file = folder.newFile("notes.pptx");
		Files.write(file.toPath(), "plain text".getBytes(StandardCharsets.UTF_8));
		ReaderHostActivity host = open(file);
		// Plain text under a .pptx name is expected to report code 50001 with the file name, and
		// an empty realtype.
		assertTrue(host.getReports().toString(), ReaderHostActivityTest.reported(host, "callbackAction 210 {errcode=50001, errmsg=open:notes.pptx}"));
		assertTrue(ReaderHostActivityTest.last(host, "callbackAction 19 ").endsWith("realtype=} 50001"));

		// an OLE2 file that holds neither a presentation nor an encrypted package
		File other = folder.newFile("memo.pptx");
		// An OLE2 container holding only a 600-byte stream named WordDocument.
		try (POIFSFileSystem fs = new POIFSFileSystem(); FileOutputStream out = new FileOutputStream(other)) {
			fs.createDocument(new ByteArrayInputStream(new byte[600]), "WordDocument");
			fs.writeFilesystem(out);
		}
		host = open(other);
		ReaderHostActivityTest.idle(host, "callbackAction 19 ");
		assertTrue(host.getReports().toString(), ReaderHostActivityTest.reported(host, "callbackAction 210 {errcode=50001, errmsg=OFFICE_OTHER_memo.pptx}"));

		// a missing file has no type yet; the .ppt engine cannot read an OLE2 file without slides
		host = open(new File(folder.getRoot(), "gone.pptx"));
		assertTrue(ReaderHostActivityTest.last(host, "callbackAction 19 ").endsWith("realtype=} -102"));
		File ppt = new File(folder.getRoot(), "memo.ppt");
		// The same bytes under a .ppt name go to the .ppt engine, which is expected to report
		// realtype ppt with code -101.
		Files.copy(other.toPath(), ppt.toPath());
		host = open(ppt);
		ReaderHostActivityTest.idle(host, "callbackAction 19 ");
		assertTrue(ReaderHostActivityTest.last(host, "callbackAction 19 ").endsWith("realtype=ppt} -101"));
	}

	/**
	 * A one-column table frame at x, 4000000 x 2000000 EMU, with two empty rows 1000000 high and
	 * firstRow and bandRow on. tableStyleId is spliced raw into tblPr, with the empty string
	 * meaning no style.
	 */
	static String table(int x, String tableStyleId) {
		String row = "<a:tr h=\"1000000\"><a:tc><a:txBody><a:bodyPr/><a:p/></a:txBody><a:tcPr/></a:tc></a:tr>";
		return "<p:graphicFrame><p:nvGraphicFramePr><p:cNvPr id=\"7\" name=\"T\"/><p:cNvGraphicFramePr/><p:nvPr/></p:nvGraphicFramePr>"
				+ "<p:xfrm><a:off x=\"" + x + "\" y=\"0\"/><a:ext cx=\"4000000\" cy=\"2000000\"/></p:xfrm><a:graphic><a:graphicData "
				+ "uri=\"http://schemas.openxmlformats.org/drawingml/2006/table\"><a:tbl><a:tblPr firstRow=\"1\" bandRow=\"1\">" + tableStyleId
				+ "</a:tblPr><a:tblGrid><a:gridCol w=\"4000000\"/></a:tblGrid>" + row + row + "</a:tbl></a:graphicData></a:graphic></p:graphicFrame>";
	}

	@Test
	public void tablesWithNoStyleOfTheirOwnOrAnUndefinedOneTakeTheDefaultTableStyle() throws Exception {
		// as PowerPoint writes a deck: an empty style list naming its default, which it does not define
		File file = writeDeck(folder.newFile("tables.pptx"));
		java.util.Map<String, String> parts = new java.util.LinkedHashMap<>();
		// Reads every part of the written deck into an ordered map, so parts can be edited as
		// strings and then written back.
		try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
			for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
				parts.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		String id = "{5C22544A-7EE6-4342-B048-85BDC9FD1C3A}";
		// A style list whose def attribute names an id that the list itself never defines.
		parts.put("ppt/tableStyles.xml", "<a:tblStyleLst" + NS + " def=\"" + id + "\"/>");
		// rels() builds a whole Relationships document. Stripping its opening tag leaves the new
		// Relationship plus a closing tag, which together replace the old closing tag.
		parts.compute("ppt/_rels/presentation.xml.rels", (k, v) -> v.replace("</Relationships>",
				rels("rId5", "tableStyles", "tableStyles.xml").replaceFirst("<Relationships[^>]*>", "")));
		// Adds accent1 4472C4 to the colour scheme, the colour the header rows are expected in.
		parts.compute("ppt/theme/theme1.xml", (k, v) -> v.replace("</a:clrScheme>", "<a:accent1><a:srgbClr val=\"4472C4\"/></a:accent1></a:clrScheme>"));
		// The greedy .* spans from the first shape to the end of the tree, so both default shapes
		// go. The first table has no style; the second names the undefined id.
		parts.compute("ppt/slides/slide1.xml", (k, v) -> v.replaceFirst("<p:sp>.*</p:spTree>",
				table(0, "") + table(4572000, "<a:tableStyleId>" + id + "</a:tableStyleId>") + "</p:spTree>"));
		// Overwrites the deck file in place with the edited parts.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (java.util.Map.Entry<String, String> part : parts.entrySet()) {
				zip.putNextEntry(new ZipEntry(part.getKey()));
				zip.write(part.getValue().getBytes(StandardCharsets.UTF_8));
			}
		}
		ReaderHostActivity host = open(file);
		ReaderHostActivityTest.idle(host, "callbackAction 19 ");
		View pages = host.findViewById(android.R.id.content);
		int[] at = new int[2];
		pages.getLocationInWindow(at);
		// Pixels per EMU at the view's width.
		float scale = pages.getWidth() / 9144000f;
		// 500000 EMU down is the middle of the first row. Another 1000000 is the middle of the
		// second row, the first band.
		int header = at[1] + 10 + Math.round(500000 * scale);
		Bitmap window = null;
		for (int i = 0; i < 200 && (window == null || window.getPixel(at[0] + 20, header) != 0xFF4472C4); i++) {
			window = window(host);
			Thread.sleep(20);
		}
		// 2000000 and 6572000 are the two tables' centres: 0 + 4000000/2 and 4572000 + 4000000/2.
		for (int x : new int[] {2000000, 6572000}) {
			// the first row in accent 1, the first band in its 40% tint
			assertEquals(0xFF4472C4, window.getPixel(at[0] + Math.round(x * scale), header));
			int band = window.getPixel(at[0] + Math.round(x * scale), header + Math.round(1000000 * scale));
			// A 40% tint of 4472C4 is a light blue, so red rises above 0x90 while blue stays
			// higher.
			assertTrue(Integer.toHexString(band), Color.red(band) > 0x90 && Color.blue(band) > Color.red(band));
		}
	}

	/** The reader's page view, laid out. */
	static View pageView(ReaderHostActivity host) {
		// window() is called for its idle and draw, which leave the views laid out; its bitmap is
		// dropped.
		window(host);
		return ((ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/** The pixels in the page view's rectangle that pass the test, once there are any. */
	static int pixels(ReaderHostActivity host, int left, int top, int right, int bottom, IntPredicate test) throws Exception {
		// The rectangle is in page-view coordinates and half-open. The view's window location is
		// read again on each pass. The count comes from the first pass that finds any pixel, or is
		// 0 after 200 passes; the sleep runs after each pass.
		int found = 0;
		for (int i = 0; i < 200 && found == 0; i++, Thread.sleep(20)) {
			int[] at = new int[2];
			pageView(host).getLocationInWindow(at);
			Bitmap window = window(host);
			for (int y = top; y < bottom; y++) {
				for (int x = left; x < right; x++) {
					found += test.test(window.getPixel(at[0] + x, at[1] + y)) ? 1 : 0;
				}
			}
		}
		return found;
	}

	/**
	 * Takes flat key, value pairs, where keys must be Strings. Integer values go in with putInt,
	 * and any other value goes in as its String.valueOf text.
	 */
	static Bundle bundle(Object... keyValue) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < keyValue.length; i += 2) {
			Object value = keyValue[i + 1];
			if (value instanceof Integer) {
				bundle.putInt((String) keyValue[i], (Integer) value);
			} else {
				bundle.putString((String) keyValue[i], String.valueOf(value));
			}
		}
		return bundle;
	}

	@Test
	public void aSearchCountsTheDecksMatchesMarksThemAndStepsThroughThemToTheirSlides() throws Exception {
		// The overriding presentation lists two slides and no master list. "Quarterly report" on
		// slide 1 and "REPORT, report" on slide 2 give three matches only if the case is ignored.
		File deck = writeDeck(folder.newFile("find.pptx"),
				new String[] {"ppt/presentation.xml", "<p:presentation" + NS + "><p:sldIdLst><p:sldId id=\"256\" r:id=\"rId2\"/>"
						+ "<p:sldId id=\"257\" r:id=\"rId3\"/></p:sldIdLst><p:sldSz cx=\"9144000\" cy=\"6858000\"/></p:presentation>"},
				new String[] {"ppt/_rels/presentation.xml.rels", rels("rId1", "slideMaster", "slideMasters/slideMaster1.xml", "rId2", "slide",
						"slides/slide1.xml", "rId3", "slide", "slides/slide2.xml", "rId4", "theme", "theme/theme1.xml")},
				new String[] {"ppt/slides/slide2.xml", "<p:sld" + NS + ">" + TREE + shape(0, 0, 9144000, 3429000, "rect", "", "REPORT, report")
						+ "</p:spTree></p:cSld></p:sld>"},
				new String[] {"ppt/slides/_rels/slide2.xml.rels", rels("rId1", "slideLayout", "../slideLayouts/slideLayout1.xml")});
		ReaderHostActivity host = open(deck);
		ReaderHostActivityTest.idle(host, "callbackAction 315 ");
		host.getReader().doAction(321, bundle("find_text", "Report"), null);
		ReaderHostActivityTest.idle(host, "callbackAction 101 {find_curIdx=0, find_total=3}");
		// the current match orange over white (the first slide's text box on the right), the others yellow
		int width = pageView(host).getWidth();
		IntPredicate orange = p -> Color.red(p) > 200 && Color.green(p) > 150 && Color.green(p) < 215 && Color.blue(p) < 130;
		IntPredicate yellow = p -> Color.red(p) > 240 && Color.green(p) > 225 && Color.blue(p) > 130 && Color.blue(p) < 175;
		// The first slide's right half, from the 10 px gap down to 10 + width x 3/8. That band is
		// the text box's half of a slide width x 3/4 high.
		assertTrue(pixels(host, width / 2, 10, width, 10 + width * 3 / 8, orange) > 20);
		// After this action the report's current index is expected to move to 1, the first match
		// on the second slide.
		host.getReader().doAction(323, null, null);
		ReaderHostActivityTest.idle(host, "callbackAction 101 {find_curIdx=1");
		// the second slide comes into view: its first match the current one
		View view = pageView(host);
		// Slide 2's top in view pixels: the 10 px gap, slide 1's height of width x 3/4 and another
		// gap, less the scroll. The full-width text starts at the left, so REPORT falls in the
		// left quarter and report in the next.
		int top = 10 + width * 3 / 4 + 10 - view.getScrollY();
		assertTrue(view.getScrollY() > 0);
		assertTrue(pixels(host, 0, top, width / 4, top + 30, orange) > 20);
		assertTrue(pixels(host, width / 4, top, width / 2, top + 30, yellow) > 20);
		// Starting from index 1, these two calls are expected to leave the current index at 2 of
		// the three matches.
		host.getReader().doAction(322, null, null);
		host.getReader().doAction(322, null, null);
		ReaderHostActivityTest.idle(host, "callbackAction 101 {find_curIdx=2");
		// An empty search text must reset the report to no matches.
		host.getReader().doAction(321, bundle("find_text", ""), null);
		ReaderHostActivityTest.idle(host, "callbackAction 101 {find_curIdx=0, find_total=0}");
	}

	@Test
	public void theHostGoesToASlideAndHearsWhichSlideIsShown() throws Exception {
		HSLFSlideShow show = new HSLFSlideShow();
		for (int i = 0; i < 4; i++) {
			// Only the fourth slide has text, so searching "summary" finds exactly one match.
			show.createSlide().createTextBox().setText(i == 3 ? "Summary" : "");
		}
		File file = folder.newFile("four.ppt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			show.write(out);
		}
		ReaderHostActivity host = open(file);
		ReaderHostActivityTest.idle(host, "callbackAction 315 ");
		assertTrue(ReaderHostActivityTest.reported(host, "callbackAction 1 {cur_page=0, enable_seek=true, page_count=4} null"));
		// The reports fit percent = (currentPage + 1) x 10000 / totalPage. That gives 2500 for
		// page 0 of 4, 5000 for page 1 and 10000 for page 3.
		assertEquals("callbackAction 315 {currentPage=0, percent=2500, totalPage=4} null", ReaderHostActivityTest.last(host, "callbackAction 315 "));
		// A Page of 3 is expected to report currentPage 2. The scroll is then two slide pitches of
		// width x 3/4 + 10 px, allowing 1 px.
		host.getReader().doAction(7, bundle("Page", 3), null);
		ReaderHostActivityTest.idle(host, "callbackAction 315 {currentPage=2");
		View view = pageView(host);
		assertEquals(2 * (view.getWidth() * 3 / 4 + 10), view.getScrollY(), 1);
		// the last slide can't scroll to the top: at the end of the scroll it is the one shown
		host.getReader().doAction(50, null, null);
		ReaderHostActivityTest.idle(host, "callbackAction 315 {currentPage=3, percent=10000");
		host.getReader().doAction(51, null, null);
		host.getReader().doAction(51, null, null);
		ReaderHostActivityTest.idle(host, "callbackAction 315 {currentPage=1, percent=5000");
		host.getReader().doAction(321, bundle("find_text", "summary"), null);
		ReaderHostActivityTest.idle(host, "callbackAction 101 {find_curIdx=0, find_total=1}");
	}

	@Test
	public void theViewTakesTheHostsSizeTitleHeightAndWatermark() throws Exception {
		ReaderHostActivity host = open(writeDeck(folder.newFile("deck.pptx")));
		ReaderHostActivityTest.idle(host, "callbackAction 19 ");
		Bundle supported = new Bundle();
		// The reader writes extra_supported into the second bundle, which the test reads back.
		host.getReader().doAction(58, bundle("extra_title_height", 40, "extra_scroll_query_support", "x"), supported);
		assertTrue(supported.getBoolean("extra_supported"));
		Bundle mark = bundle("waterMarkText", "DRAFT", "waterMarkColor", Color.BLUE, "waterMarkSize", 40, "waterMarkRotation", 0);
		mark.putBoolean("waterMarkShow", true);
		host.getReader().doAction(11041, mark, null);
		// Resizes the page view to 200 x 300 px, so the slide becomes 200 x 150.
		host.getReader().doAction(3, bundle("Width", 200, "Height", 300), null);
		assertEquals(200, pageView(host).getWidth());
		assertEquals(300, pageView(host).getHeight());
		// the slide (200 x 150) below the title and a 10 px gap, under the watermark
		assertEquals(200, pixels(host, 40, 120, 60, 130, p -> p == Color.RED));
		// Every pixel of the top 50 rows, covering the 40 px title height and the 10 px gap, must
		// be 0xFFE0E0E0.
		assertEquals(200 * 50, pixels(host, 0, 0, 200, 50, p -> p == 0xFFE0E0E0));
		assertTrue(pixels(host, 0, 50, 200, 200, p -> p == Color.BLUE) > 50);
	}

	@Test
	public void theWatermarkIsBold() throws Exception {
		ReaderHostActivity host = open(writeDeck(folder.newFile("deck.pptx")));
		ReaderHostActivityTest.idle(host, "callbackAction 19 ");
		Bundle mark = bundle("waterMarkText", "DRAFT", "waterMarkColor", Color.BLUE, "waterMarkSize", 40, "waterMarkRotation", 0);
		mark.putBoolean("waterMarkShow", true);
		host.getReader().doAction(11041, mark, null);
		host.getReader().doAction(3, bundle("Width", 200, "Height", 300), null);
		// thicker strokes than the same word in the regular weight
		Bitmap regular = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		// A reference: the same word, colour, size and rotation drawn by RotatedText with both
		// flags false into the slide-sized box. Its exact-blue count is the baseline.
		new RotatedText("DRAFT", Color.BLUE, 40, 0, false, false).draw(new Canvas(regular), new RectF(0, 0, 200, 150), 1f);
		int strokes = 0;
		for (int y = 0; y < 150; y++) {
			for (int x = 0; x < 200; x++) {
				strokes += regular.getPixel(x, y) == Color.BLUE ? 1 : 0;
			}
		}
		int bold = pixels(host, 0, 0, 200, 300, p -> p == Color.BLUE);
		// The host's watermark must cover at least 20% more exact-blue pixels than the reference.
		assertTrue(bold + " against " + strokes, bold > strokes * 1.2);
	}

	@Test
	public void aTiledWatermarkIsTiledAgainForALargerPage() {
		// The same RotatedText is drawn first at 50 x 50 and then at 400 x 400. Any tiling worked
		// out for the first size must be redone for the second.
		RotatedText mark = new RotatedText("DRAFT", Color.BLUE, 10, 0, false, true);
		mark.draw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)), new RectF(0, 0, 50, 50), 1f);
		Bitmap large = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		mark.draw(new Canvas(large), new RectF(0, 0, 400, 400), 1f);
		// the row at half the page's diagonal (y 282) runs on to its right edge
		int strokes = 0;
		// The 400 px diagonal is about 565.7, half of which is about 282.8. Rows 262..286 at x
		// 320..400 are the right end of that row, and any pixel with nonzero alpha counts.
		for (int y = 262; y < 286; y++) {
			for (int x = 320; x < 400; x++) {
				strokes += Color.alpha(large.getPixel(x, y)) > 0 ? 1 : 0;
			}
		}
		assertTrue(strokes > 0);
	}
}
