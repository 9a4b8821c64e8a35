/*
 * Writes a minimal 4:3 PresentationML deck as a zip, using PptxSlideLoaderTest's XML helpers, then
 * loads it through PptxSlideLoader and renders slide 0 onto a white 400 x 300 bitmap for pixel
 * checks. Positions are given in page pixels times PX. writeDeck supplies the presentation,
 * master, layout and table styles, while each test supplies the slide and any extra parts. render
 * wires host, loader and context together and sets a work folder before loading. Colour checks use
 * exact values where edges are not involved and near() elsewhere.
 */
package app.office.pptx.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pptx.render.slide.PptxSlideLoaderTest.NS;
import static pptx.render.slide.PptxSlideLoaderTest.frame;
import static pptx.render.slide.PptxSlideLoaderTest.rels;
import static pptx.render.slide.PptxSlideLoaderTest.shape;
import static pptx.render.slide.PptxSlideLoaderTest.slide;
import static pptx.render.slide.PptxSlideLoaderTest.xfrm;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.document.util.AndroidHost;
import app.office.pptx.context.PptxContext;
import app.office.pptx.view.SlideResult;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pptx.render.slide.PptxSlideLoader;
import pptx.render.slide.PptxSlideLoaderTest;

/** A slide part rendered through PptxSlideLoader.renderSlidePart: shapes, text, SmartArt and a table on a 400 x 300 page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideRendererTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 1 px of the page in EMU (9144000 / 400). */
	static final int PX = 22860;

	/**
	 * Wraps a six-digit hex colour in a solid fill element.
	 */
	static String fill(String rgb) {
		return "<a:solidFill><a:srgbClr val=\"" + rgb + "\"/></a:solidFill>";
	}

	/**
	 * A 4:3 deck of one slide and the parts it names, more; the deck's table styles define style S:
	 * blue text, and 6 pt cyan lines between rows.
	 */
	File writeDeck(String slide, String[]... more) throws Exception {
		String tree = "<p:cSld><p:spTree/></p:cSld>";
		// 76200 EMU at 12700 EMU per point is 6 pt, the width of style S's cyan lines between
		// rows.
		String line = "<a:ln w=\"76200\">" + fill("00FFFF") + "</a:ln>";
		String[][] parts = {
			{"_rels/.rels", rels("rId1", "officeDocument", "ppt/presentation.xml")},
			{"ppt/presentation.xml", "<p:presentation" + NS + "><p:sldMasterIdLst><p:sldMasterId id=\"2147483648\" r:id=\"rId1\"/>"
					+ "</p:sldMasterIdLst><p:sldIdLst><p:sldId id=\"256\" r:id=\"rId2\"/></p:sldIdLst><p:sldSz cx=\"9144000\" cy=\"6858000\"/>"
					+ "</p:presentation>"},
			{"ppt/_rels/presentation.xml.rels", rels("rId1", "slideMaster", "slideMasters/slideMaster1.xml", "rId2", "slide", "slides/slide1.xml",
					"rId3", "tableStyles", "tableStyles.xml")},
			{"ppt/tableStyles.xml", "<a:tblStyleLst" + NS + "><a:tblStyle styleId=\"S\"><a:wholeTbl><a:tcTxStyle><a:srgbClr val=\"0000FF\"/>"
					+ "</a:tcTxStyle><a:tcStyle><a:tcBdr><a:insideH>" + line + "</a:insideH></a:tcBdr></a:tcStyle></a:wholeTbl></a:tblStyle></a:tblStyleLst>"},
			{"ppt/slideMasters/slideMaster1.xml", "<p:sldMaster" + NS + ">" + tree + "</p:sldMaster>"},
			{"ppt/slideMasters/_rels/slideMaster1.xml.rels", rels("rId1", "slideLayout", "../slideLayouts/slideLayout1.xml")},
			{"ppt/slideLayouts/slideLayout1.xml", "<p:sldLayout" + NS + ">" + tree + "</p:sldLayout>"},
			{"ppt/slideLayouts/_rels/slideLayout1.xml.rels", rels("rId1", "slideMaster", "../slideMasters/slideMaster1.xml")},
			{"ppt/slides/slide1.xml", slide},
		};
		java.util.List<String[]> all = new java.util.ArrayList<>(java.util.Arrays.asList(parts));
		all.addAll(java.util.Arrays.asList(more));
		// The default slide relationships are added only when no extra parts are given, so a
		// caller passing parts must supply them itself.
		if (more.length == 0) {
			all.add(new String[] {"ppt/slides/_rels/slide1.xml.rels", rels("rId1", "slideLayout", "../slideLayouts/slideLayout1.xml")});
		}
		// tmp.newFile gives each deck its own file name.
		return PptxSlideLoaderTest.zip(tmp.newFile(), all.toArray(new String[0][]));
	}

	/** The deck's slide rendered through the loader into a white 400 x 300 page. */
	Bitmap render(File deck) throws Exception {
		AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
		PptxSlideLoader loader = new PptxSlideLoader(host);
		PptxContext context = new PptxContext(loader);
		// The loader and the context refer to each other, so the context is set on the loader
		// after it is built.
		loader.setParseContext(context);
		File work = tmp.newFolder();
		// The work folder is set before load, and the same path is later passed to
		// renderSlidePart.
		loader.setWorkDir(work.getPath());
		loader.load(deck.getPath());
		SlideResult slide = loader.generateSlide(0);
		Bitmap page = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		page.eraseColor(Color.WHITE);
		// The white page is erased before drawing, so any pixel the slide leaves untouched reads
		// as Color.WHITE.
		assertTrue(loader.renderSlidePart(slide.name, new RenderContext(context, slide, page, host), 0, work.getPath(), null));
		return page;
	}

	File writeDeck() throws Exception {
		// Angle 0 runs the gradient left to right, from yellow at 0 to blue at 100000, the full
		// length.
		String gradient = "<a:gradFill><a:gsLst><a:gs pos=\"0\"><a:srgbClr val=\"FFFF00\"/></a:gs><a:gs pos=\"100000\"><a:srgbClr val=\"0000FF\"/>"
				+ "</a:gs></a:gsLst><a:lin ang=\"0\"/></a:gradFill>";
		// marL 342900 with indent -342900 hangs the bullet 342900 / 22860 = 15 px left of the
		// text.
		String text = "<p:txBody><a:bodyPr/><a:p><a:pPr marL=\"342900\" indent=\"-342900\"><a:buChar char=\"&#8226;\"/></a:pPr><a:r>"
				+ "<a:rPr sz=\"2400\">" + fill("FF0000") + "</a:rPr><a:t>Sales grew in every region of the country</a:t></a:r></a:p></p:txBody>";
		// One 80 px column and one 40 px row, filled magenta.
		String table = "table\"><a:tbl><a:tblGrid><a:gridCol w=\"" + 80 * PX + "\"/></a:tblGrid><a:tr h=\"" + 40 * PX + "\"><a:tc><a:txBody>"
				+ "<a:bodyPr/><a:p/></a:txBody><a:tcPr>" + fill("FF00FF") + "</a:tcPr></a:tc></a:tr></a:tbl>";
		// The diagram's relationships point at the data part, which names the drawing through
		// rId7, and the drawing holds a single green rectangle.
		String diagram = "diagram\"><dgm:relIds xmlns:dgm=\"urn:dgm\" r:dm=\"rId3\" r:lo=\"rId4\" r:qs=\"rId5\" r:cs=\"rId6\"/>";
		// The replace calls swap the frame's position and size values for the given pixel values
		// in EMU.
		return writeDeck(slide(shape("Gradient", xfrm("a:xfrm", 20 * PX, 20 * PX, 160 * PX, 100 * PX)
					+ "<a:prstGeom prst=\"roundRect\"/>" + gradient + "<a:ln w=\"76200\">" + fill("000000") + "</a:ln>", "")
					+ shape("Text", xfrm("a:xfrm", 200 * PX, 20 * PX, 160 * PX, 100 * PX) + "<a:prstGeom prst=\"rect\"/><a:noFill/>", text)
					+ frame("8", diagram).replace("100000", String.valueOf(20 * PX)).replace("200000", String.valueOf(160 * PX))
					+ frame("9", table).replace("100000", String.valueOf(200 * PX)).replace("200000", String.valueOf(160 * PX))),
			new String[] {"ppt/slides/_rels/slide1.xml.rels", rels("rId1", "slideLayout", "../slideLayouts/slideLayout1.xml", "rId3", "diagramData",
					"../diagrams/data1.xml").replace("</R", "<Relationship Id=\"rId7\" Type=\"http://schemas.microsoft.com/office/2007/"
					+ "relationships/diagramDrawing\" Target=\"../diagrams/drawing1.xml\"/></R")},
			new String[] {"ppt/diagrams/data1.xml", "<dgm:dataModel xmlns:dgm=\"urn:dgm\" xmlns:a=\"urn:a\"><dgm:ptLst/><dgm:extLst><a:ext uri=\"x\">"
					+ "<dsp:dataModelExt xmlns:dsp=\"urn:dsp\" relId=\"rId7\"/></a:ext></dgm:extLst></dgm:dataModel>"},
			new String[] {"ppt/diagrams/drawing1.xml", "<dsp:drawing xmlns:dsp=\"urn:dsp\" xmlns:a=\"urn:a\"><dsp:spTree><dsp:sp><dsp:spPr>"
					+ xfrm("a:xfrm", 0, 0, 80 * PX, 40 * PX) + "<a:prstGeom prst=\"rect\"/>" + fill("00FF00") + "</dsp:spPr></dsp:sp>"
					+ "</dsp:spTree></dsp:drawing>"});
	}

	/**
	 * Each channel must be within 39 of the target, allowing for blending at edges and in
	 * gradients.
	 */
	static boolean near(int pixel, int color) {
		return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
	}

	@Test
	public void drawsGradientsOutlineWidthsWrappedTextSmartArtAndTables() throws Exception {
		Bitmap page = render(writeDeck());
		// the gradient runs from yellow on the left to blue on the right, inside a 6 pt (3.3 px) outline
		assertTrue(near(page.getPixel(28, 70), Color.YELLOW));
		// The shape spans x 20 to 180, so x 28 is near its yellow start and x 172 near its blue
		// end.
		assertTrue(near(page.getPixel(172, 70), Color.BLUE));
		// A 6 pt outline is 76200 / 22860 = 3.3 px wide, centred on x 20, so about 18.3 to 21.7: x
		// 19 is black and x 17 is white.
		assertEquals(Color.BLACK, page.getPixel(19, 70));
		assertEquals(Color.WHITE, page.getPixel(17, 70));
		// the bullet paragraph wraps in its box: red text below its first line, none past the box
		int below = 0;
		int outside = 0;
		for (int y = 20; y < 120; y++) {
			for (int x = 200; x < 400; x++) {
				boolean red = near(page.getPixel(x, y), Color.RED);
				below += red && y > 45 ? 1 : 0;
				// The box spans x 200 to 360. At 24 pt (about 13 px), red below y 45 can only come
				// from a wrapped second line, and red at x 360 or beyond would mean text ran past
				// the box.
				outside += red && x >= 360 ? 1 : 0;
			}
		}
		assertTrue("wrapped text pixels " + below, below > 30);
		assertEquals(0, outside);
		// the SmartArt drawing's shape and the table's cell, each in its frame
		assertEquals(Color.GREEN, page.getPixel(60, 180));
		// The SmartArt frame shows the drawing's green shape, and the table frame shows its
		// magenta cell.
		assertEquals(Color.MAGENTA, page.getPixel(240, 180));
	}

	/** A table of two 50 px rows in style S at (20, 20), 160 px wide: its first cell with its own 6 pt red left line. */
	@Test
	public void tableCellsDrawTheirOwnAndTheirTableStylesLinesAndTextColour() throws Exception {
		String cell = "<a:tc><a:txBody><a:bodyPr/><a:p><a:r><a:rPr sz=\"2400\"/><a:t>Cell</a:t></a:r></a:p></a:txBody><a:tcPr>%s</a:tcPr></a:tc>";
		String row = "<a:tr h=\"" + 50 * PX + "\">%s</a:tr>";
		String table = "table\"><a:tbl><a:tblPr><a:tableStyleId>S</a:tableStyleId></a:tblPr><a:tblGrid><a:gridCol w=\"" + 160 * PX
				+ "\"/></a:tblGrid>" + String.format(row, String.format(cell, "<a:lnL w=\"76200\">" + fill("FF0000") + "</a:lnL>"))
				+ String.format(row, String.format(cell, "")) + "</a:tbl>";
		Bitmap page = render(writeDeck(slide(frame("9", table).replace("100000", String.valueOf(20 * PX)).replace("200000", String.valueOf(20 * PX)))));
		// The frame is at (20, 20), so the first row spans y 20 to 70; its own red left line lies
		// on x 20.
		assertEquals(Color.RED, page.getPixel(20, 45));
		// y 95 falls in the second row, which has no left line of its own.
		assertEquals(Color.WHITE, page.getPixel(20, 95));
		// y 70 is the boundary between the rows, where style S's cyan inside line is drawn.
		assertEquals(Color.CYAN, page.getPixel(100, 70));
		int blue = 0;
		for (int y = 22; y < 68; y++) {
			for (int x = 22; x < 178; x++) {
				blue += near(page.getPixel(x, y), Color.BLUE) ? 1 : 0;
			}
		}
		// The cell text gives no colour, so blue can only come from style S.
		assertTrue("blue text pixels " + blue, blue > 20);
	}

	/** The lowest row of dark pixels between x and x + 120. */
	static int textBottom(Bitmap page, int x) {
		int bottom = -1;
		for (int y = 0; y < page.getHeight(); y++) {
			for (int i = x; i < x + 120; i++) {
				// bottom is overwritten on every dark pixel, so it ends as the greatest y with
				// one; it stays -1 if there is none.
				bottom = Color.red(page.getPixel(i, y)) < 100 ? y : bottom;
			}
		}
		return bottom;
	}

	@Test
	public void paragraphsTakeTheirSpacingBeforeAndTheirLineSpacing() throws Exception {
		StringBuilder shapes = new StringBuilder();
		String[] second = {"", "<a:spcBef><a:spcPts val=\"3600\"/></a:spcBef>", "<a:lnSpc><a:spcPct val=\"200000\"/></a:lnSpc>"};
		for (int i = 0; i < 3; i++) {
			String p = "<a:p><a:pPr>%s</a:pPr><a:r><a:rPr sz=\"2400\"/><a:t>Ab</a:t></a:r></a:p>";
			// Three boxes at x 10, 140 and 270: the first has plain paragraphs, the second 36 pt
			// before its second paragraph, and the third double spacing on both paragraphs.
			shapes.append(shape("Text", xfrm("a:xfrm", (10 + 130 * i) * PX, 10 * PX, 120 * PX, 280 * PX) + "<a:prstGeom prst=\"rect\"/>",
					"<p:txBody><a:bodyPr/>" + String.format(p, i == 2 ? second[2] : "") + String.format(p, second[i]) + "</p:txBody>"));
		}
		Bitmap page = render(writeDeck(slide(shapes.toString())));
		// 36 pt on a 720 pt wide page drawn 400 px wide is 36 * 400 / 720 = 20 px, allowed 3 px
		// either way.
		int plain = textBottom(page, 10);
		// 36 pt before the second paragraph is 20 px; double spacing adds a line's height to each paragraph
		assertTrue(plain + " " + textBottom(page, 140), Math.abs(textBottom(page, 140) - plain - 20) <= 3);
		assertTrue(plain + " " + textBottom(page, 270), textBottom(page, 270) - plain > 12);
	}

	@Test
	public void presetShapesTakeTheSlidesAdjustValues() throws Exception {
		// a rounded rectangle whose corners are half its height (the preset's are a sixth)
		Bitmap page = render(writeDeck(slide(shape("Round", xfrm("a:xfrm", 20 * PX, 20 * PX, 160 * PX, 100 * PX)
				+ "<a:prstGeom prst=\"roundRect\"><a:avLst><a:gd name=\"adj\" fmla=\"val 50000\"/></a:avLst></a:prstGeom>" + fill("FF0000"), ""))));
		// adj 50000 is half the shorter side, so with a 100 px height the corners have a 50 px
		// radius.
		assertEquals(Color.RED, page.getPixel(70, 70));
		// (26, 26) lies 6 px inside the corner. With a 50 px radius it is 62 px from the arc's
		// centre, outside, so white; with the preset's 16.7 px it would be 15.1 px away, inside.
		assertEquals(Color.WHITE, page.getPixel(26, 26));
	}

	@Test
	public void aGradientBackgroundIsDrawnThroughItsStops() throws Exception {
		String bg = "<p:bg><p:bgPr><a:gradFill><a:gsLst><a:gs pos=\"0\"><a:srgbClr val=\"FFFF00\"/></a:gs><a:gs pos=\"100000\"><a:srgbClr "
				+ "val=\"0000FF\"/></a:gs></a:gsLst><a:lin ang=\"0\"/></a:gradFill><a:effectLst/></p:bgPr></p:bg>";
		// The background is inserted at the start of an empty slide's content.
		Bitmap page = render(writeDeck(slide("").replace("<p:cSld>", "<p:cSld>" + bg)));
		assertTrue(near(page.getPixel(5, 150), Color.YELLOW));
		// x 5 and x 395 sit at the two ends of the left to right gradient.
		assertTrue(near(page.getPixel(395, 150), Color.BLUE));
	}
	/** A slide of one box of two bullet paragraphs, a Wingdings and a Symbol bullet, each char given. */
	File writeBullets(String wingdings, String symbol) throws Exception {
		// The hanging indent is 457200 / 22860 = 20 px, so each bullet sits in x 20 to 40.
		String p = "<a:p><a:pPr marL=\"457200\" indent=\"-457200\"><a:buFont typeface=\"%s\"/><a:buChar char=\"%s\"/></a:pPr><a:r>"
				+ "<a:rPr sz=\"4000\"/><a:t>A</a:t></a:r><a:endParaRPr sz=\"4000\"/></a:p>";
		return writeDeck(slide(shape("Text", xfrm("a:xfrm", 20 * PX, 20 * PX, 200 * PX, 200 * PX) + "<a:prstGeom prst=\"rect\"/>",
				"<p:txBody><a:bodyPr/>" + String.format(p, "Wingdings", wingdings) + String.format(p, "Symbol", symbol) + "</p:txBody>")));
	}

	@Test
	public void symbolFontBulletsAreDrawnAsTheCharactersTheyStandFor() throws Exception {
		Bitmap page = render(writeBullets("&#xF06C;", "&#xF02D;"));
		int dark = 0;
		for (int y = 20; y < 120; y++) {
			for (int x = 20; x < 38; x++) {
				// Only bullets can darken x 20 to 37, since the text starts 20 px further right.
				dark += Color.red(page.getPixel(x, y)) < 100 ? 1 : 0;
			}
		}
		assertTrue("bullet pixels " + dark, dark > 20);
		// Wingdings' U+F06C is a black circle, Symbol's U+F02D a minus sign
		assertTrue(page.sameAs(render(writeBullets("\u25CF", "\u2212"))));
	}

	@Test
	public void aLinesEndsAreDrawnAtItsEndsPointingOutOfIt() throws Exception {
		// a 6 pt black line from (20, 150) to (380, 150), a triangle at each end: its tip at the end, its base on the line
		Bitmap page = render(writeDeck(slide(shape("Line", xfrm("a:xfrm", 20 * PX, 150 * PX, 360 * PX, 0) + "<a:prstGeom prst=\"line\"/>"
				+ "<a:ln w=\"76200\">" + fill("000000") + "<a:headEnd type=\"triangle\"/><a:tailEnd type=\"triangle\"/></a:ln>", ""))));
		// The line's 3.3 px width reaches only about 1.7 px from y 150, so black at y 146 comes
		// from the arrowheads near each end.
		assertTrue(near(page.getPixel(27, 146), Color.BLACK));
		assertTrue(near(page.getPixel(373, 146), Color.BLACK));
		// White just past each end shows the tips stop at the line's ends.
		assertTrue(near(page.getPixel(14, 150), Color.WHITE));
		assertTrue(near(page.getPixel(386, 150), Color.WHITE));
		// The middle of the line has no arrowhead, so 4 px above it is white.
		assertTrue(near(page.getPixel(200, 146), Color.WHITE));
	}
}
