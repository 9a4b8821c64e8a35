/*
 * Builds a small two-slide presentation package from XML strings in a temporary folder, loads it
 * with PptxSlideLoader, and checks the shape trees that generateSlide returns. The static helpers
 * compose XML fragments: rels makes relationship parts, xfrm makes offsets and sizes, placeholder,
 * shape and frame make shapes, and slide wraps them in a shape tree. writePackage lists every
 * part, and zip writes those parts plus one fixed picture entry. load sets the parse context and a
 * fresh work directory on the loader before loading the file path. The tests cover what a slide
 * takes from its master, layout, theme and table style, how group children are mapped, chart and
 * diagram frames, rendering a single slide part into a directory, and the errors reported for
 * missing or non-zip files.
 */
package pptx.render.slide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.chart.series.ChartModel;
import app.document.util.AndroidHost;
import app.document.util.DocError;
import app.document.util.DocException;
import app.office.model.shape.GroupShape;
import app.office.pptx.context.PptxContext;
import app.office.pptx.render.RenderContext;
import app.office.pptx.view.SlideResult;
import app.ooxml.names.TreeNode;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PptxSlideLoaderTest {
	/**
	 * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so packages and
	 * work directories never leak between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The leading space lets the declarations be appended directly after a root tag name, as in
	 * "<p:sld" + NS.
	 */
	public static final String NS = " xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\""
			+ " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\""
			+ " xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"";
	/**
	 * rels() appends short type names to this prefix, so "slide" becomes the full slide
	 * relationship type.
	 */
	static final String REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
	/**
	 * Written as ppt/media/image1.png and later compared byte for byte with the file the loader
	 * extracts.
	 */
	static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};

	/**
	 * Arguments come in triples of id, type and target. For example, rels("rId1", "slide",
	 * "slides/slide1.xml") gives one Relationship. A count that is not a multiple of three throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String rels(String... idTypeTarget) {
		StringBuilder sb = new StringBuilder("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
		for (int i = 0; i < idTypeTarget.length; i += 3) {
			sb.append("<Relationship Id=\"").append(idTypeTarget[i]).append("\" Type=\"").append(REL).append(idTypeTarget[i + 1])
					.append("\" Target=\"").append(idTypeTarget[i + 2]).append("\"/>");
		}
		return sb.append("</Relationships>").toString();
	}

	/**
	 * The tag is a parameter so the same helper can build a:xfrm inside spPr and p:xfrm for
	 * graphic frames.
	 */
	public static String xfrm(String tag, int x, int y, int cx, int cy) {
		return "<" + tag + "><a:off x=\"" + x + "\" y=\"" + y + "\"/><a:ext cx=\"" + cx + "\" cy=\"" + cy + "\"/></" + tag + ">";
	}

	/**
	 * idx is emitted only when non-null. An empty spPr leaves the geometry to be inherited from
	 * the layout or master.
	 */
	static String placeholder(String type, String idx, String spPr, String body) {
		return "<p:sp><p:nvSpPr><p:cNvPr id=\"2\" name=\"" + type + "\"/><p:cNvSpPr/><p:nvPr><p:ph type=\"" + type + "\""
				+ (idx == null ? "" : " idx=\"" + idx + "\"") + "/></p:nvPr></p:nvSpPr><p:spPr>" + spPr + "</p:spPr>" + body + "</p:sp>";
	}

	/**
	 * Has no ph element, so nothing is inherited from the layout or master by placeholder type.
	 */
	public static String shape(String name, String spPr, String body) {
		return "<p:sp><p:nvSpPr><p:cNvPr id=\"5\" name=\"" + name + "\"/><p:cNvSpPr/><p:nvPr/></p:nvSpPr><p:spPr>" + spPr + "</p:spPr>"
				+ body + "</p:sp>";
	}

	public static String slide(String shapes) {
		return "<p:sld" + NS + "><p:cSld><p:spTree><p:nvGrpSpPr><p:cNvPr id=\"1\" name=\"\"/><p:cNvGrpSpPr/><p:nvPr/></p:nvGrpSpPr>"
				+ "<p:grpSpPr/>" + shapes + "</p:spTree></p:cSld></p:sld>";
	}

	/**
	 * The uri attribute is opened but not closed, so data must supply the rest of the uri, the
	 * closing quote and '>', and the inner element. For example, "chart\"><c:chart .../>" gives
	 * uri="chart">. The frame is always placed at 100000,200000 with size 300000x400000.
	 */
	public static String frame(String id, String data) {
		return "<p:graphicFrame><p:nvGraphicFramePr><p:cNvPr id=\"" + id + "\" name=\"Frame\"/><p:cNvGraphicFramePr/><p:nvPr/>"
				+ "</p:nvGraphicFramePr>" + xfrm("p:xfrm", 100000, 200000, 300000, 400000) + "<a:graphic><a:graphicData uri=\"" + data
				+ "</a:graphicData></a:graphic></p:graphicFrame>";
	}

	/** Two slides on one layout; the master gives the title's style, the layout its place. */
	File writePackage() throws Exception {
		File file = tmp.newFile("deck.pptx");
		// Each row is {entry path, content}. The master's title bounds (1,2,3,4) differ from the
		// layout's, so the title assertions show that the layout wins. slide2's rels are patched
		// with replace("</R", ...) to add rId7, whose type lies outside the REL prefix. The
		// diagram data's relId="rId7" reaches drawing1.xml through that relationship.
		String[][] parts = {
			{"_rels/.rels", rels("rId1", "officeDocument", "ppt/presentation.xml")},
			{"ppt/presentation.xml", "<p:presentation" + NS + "><p:sldMasterIdLst><p:sldMasterId id=\"2147483648\" r:id=\"rId1\"/>"
					+ "</p:sldMasterIdLst><p:sldIdLst><p:sldId id=\"256\" r:id=\"rId2\"/><p:sldId id=\"257\" r:id=\"rId3\"/></p:sldIdLst>"
					+ "<p:sldSz cx=\"9144000\" cy=\"6858000\"/></p:presentation>"},
			{"ppt/_rels/presentation.xml.rels", rels("rId1", "slideMaster", "slideMasters/slideMaster1.xml", "rId2", "slide",
					"slides/slide1.xml", "rId3", "slide", "slides/slide2.xml", "rId4", "theme", "theme/theme1.xml", "rId5", "tableStyles",
					"tableStyles.xml")},
			{"ppt/tableStyles.xml", "<a:tblStyleLst" + NS + " def=\"{S}\"><a:tblStyle styleId=\"{S}\" styleName=\"S\">"
					+ "<a:wholeTbl><a:tcStyle><a:fill><a:solidFill><a:schemeClr val=\"bg1\"/></a:solidFill></a:fill></a:tcStyle></a:wholeTbl>"
					+ "<a:band1H><a:tcStyle><a:fill><a:solidFill><a:srgbClr val=\"CCCCCC\"/></a:solidFill></a:fill></a:tcStyle></a:band1H>"
					+ "<a:firstRow><a:tcStyle><a:fillRef idx=\"1\"><a:schemeClr val=\"accent1\"/></a:fillRef></a:tcStyle></a:firstRow>"
					+ "</a:tblStyle></a:tblStyleLst>"},
			{"ppt/theme/theme1.xml", "<a:theme" + NS + " name=\"T\"><a:themeElements><a:clrScheme name=\"T\">"
					+ "<a:dk1><a:srgbClr val=\"1F1F1F\"/></a:dk1><a:lt1><a:srgbClr val=\"FAFAFA\"/></a:lt1>"
					+ "<a:accent1><a:srgbClr val=\"4472C4\"/></a:accent1></a:clrScheme><a:fmtScheme name=\"T\">"
					+ "<a:fillStyleLst><a:solidFill><a:schemeClr val=\"phClr\"/></a:solidFill><a:noFill/></a:fillStyleLst>"
					+ "<a:lnStyleLst><a:ln w=\"9525\"><a:solidFill><a:schemeClr val=\"phClr\"/></a:solidFill></a:ln></a:lnStyleLst>"
					+ "<a:bgFillStyleLst><a:solidFill><a:schemeClr val=\"phClr\"/></a:solidFill></a:bgFillStyleLst>"
					+ "</a:fmtScheme></a:themeElements></a:theme>"},
			{"ppt/slideMasters/slideMaster1.xml", "<p:sldMaster" + NS + "><p:cSld><p:bg><p:bgRef idx=\"1001\"><a:schemeClr val=\"bg1\"/>"
					+ "</p:bgRef></p:bg><p:spTree>" + placeholder("title", null, xfrm("a:xfrm", 1, 2, 3, 4), "")
					+ placeholder("body", "1", xfrm("a:xfrm", 457200, 1600200, 8229600, 4525963), "") + "</p:spTree></p:cSld>"
					+ "<p:clrMap bg1=\"lt1\" tx1=\"dk1\" bg2=\"lt2\" tx2=\"dk2\" accent1=\"accent1\"/><p:txStyles><p:titleStyle>"
					+ "<a:lvl1pPr><a:defRPr sz=\"4400\"><a:solidFill><a:schemeClr val=\"tx1\"/></a:solidFill></a:defRPr></a:lvl1pPr>"
					+ "</p:titleStyle><p:bodyStyle><a:lvl1pPr><a:buChar char=\"&#8226;\"/></a:lvl1pPr></p:bodyStyle></p:txStyles></p:sldMaster>"},
			{"ppt/slideMasters/_rels/slideMaster1.xml.rels", rels("rId1", "slideLayout", "../slideLayouts/slideLayout1.xml",
					"rId2", "theme", "../theme/theme1.xml")},
			{"ppt/slideLayouts/slideLayout1.xml", "<p:sldLayout" + NS + "><p:cSld><p:spTree>"
					+ placeholder("title", null, xfrm("a:xfrm", 457200, 274638, 8229600, 1143000), "") + "</p:spTree></p:cSld></p:sldLayout>"},
			{"ppt/slideLayouts/_rels/slideLayout1.xml.rels", rels("rId1", "slideMaster", "../slideMasters/slideMaster1.xml")},
			{"ppt/slides/slide1.xml", slide(placeholder("title", null, "", "<p:txBody><a:bodyPr/><a:p><a:r><a:t>Quarterly report</a:t>"
					+ "</a:r></a:p></p:txBody>")
					+ shape("TextBox 3", xfrm("a:xfrm", 500000, 1500000, 4000000, 2000000) + "<a:prstGeom prst=\"rect\"/><a:noFill/>",
							"<p:txBody><a:bodyPr/><a:p><a:pPr><a:buChar char=\"-\"/></a:pPr><a:r><a:rPr sz=\"1800\"/><a:t>First</a:t></a:r>"
							+ "</a:p><a:p><a:pPr lvl=\"1\"><a:buChar char=\"-\"/></a:pPr><a:r><a:t>Sec</a:t></a:r><a:r><a:t>ond</a:t></a:r></a:p></p:txBody>")
					+ shape("Rectangle 4", xfrm("a:xfrm", 5000000, 1500000, 3000000, 1000000) + "<a:prstGeom prst=\"rect\"/>"
							+ "<a:solidFill><a:schemeClr val=\"accent1\"/></a:solidFill>", "<p:style><a:lnRef idx=\"1\"><a:schemeClr val=\"tx1\"/>"
							+ "</a:lnRef><a:fillRef idx=\"1\"><a:srgbClr val=\"FF0000\"/></a:fillRef></p:style>")
					+ "<p:pic><p:nvPicPr><p:cNvPr id=\"6\" name=\"Picture 5\"/><p:cNvPicPr/><p:nvPr/></p:nvPicPr><p:blipFill>"
					+ "<a:blip r:embed=\"rId2\"/></p:blipFill><p:spPr>" + xfrm("a:xfrm", 5000000, 3000000, 2000000, 1500000) + "</p:spPr></p:pic>")},
			{"ppt/slides/_rels/slide1.xml.rels", rels("rId1", "slideLayout", "../slideLayouts/slideLayout1.xml", "rId2", "image",
					"../../ppt/media/image1.png")},
			{"ppt/slides/slide2.xml", slide("<p:graphicFrame><p:nvGraphicFramePr><p:cNvPr id=\"7\" name=\"Table 6\"/><p:cNvGraphicFramePr/>"
					+ "<p:nvPr/></p:nvGraphicFramePr>" + xfrm("p:xfrm", 600000, 700000, 6000000, 740000) + "<a:graphic>"
					+ "<a:graphicData uri=\"http://schemas.openxmlformats.org/drawingml/2006/table\"><a:tbl><a:tblPr firstRow=\"1\" bandRow=\"1\"><a:tableStyleId>{S}</a:tableStyleId></a:tblPr><a:tblGrid><a:gridCol w=\"2000000\"/>"
					+ "<a:gridCol w=\"4000000\"/></a:tblGrid><a:tr h=\"370000\"><a:tc><a:txBody><a:bodyPr/><a:p><a:r><a:t>Name</a:t></a:r>"
					+ "</a:p></a:txBody><a:tcPr><a:solidFill><a:srgbClr val=\"00FF00\"/></a:solidFill></a:tcPr></a:tc><a:tc><a:txBody>"
					+ "<a:bodyPr/><a:p><a:r><a:t>Value</a:t></a:r></a:p></a:txBody><a:tcPr/></a:tc></a:tr><a:tr h=\"370000\"><a:tc gridSpan=\"2\">"
					+ "<a:txBody><a:bodyPr/><a:p><a:r><a:t>Total</a:t></a:r></a:p></a:txBody><a:tcPr/></a:tc><a:tc hMerge=\"1\"><a:txBody>"
					+ "<a:bodyPr/><a:p/></a:txBody><a:tcPr/></a:tc></a:tr><a:tr h=\"370000\"><a:tc><a:txBody><a:bodyPr/><a:p/></a:txBody></a:tc>"
					+ "</a:tr></a:tbl></a:graphicData></a:graphic></p:graphicFrame>"
					+ "<p:grpSp><p:nvGrpSpPr><p:cNvPr id=\"8\" name=\"Group 7\"/><p:cNvGrpSpPr/><p:nvPr/></p:nvGrpSpPr><p:grpSpPr><a:xfrm>"
					+ "<a:off x=\"1000000\" y=\"4000000\"/><a:ext cx=\"2000000\" cy=\"1000000\"/><a:chOff x=\"100\" y=\"200\"/>"
					+ "<a:chExt cx=\"4000000\" cy=\"2000000\"/></a:xfrm></p:grpSpPr>"
					+ shape("Oval 8", xfrm("a:xfrm", 100, 200, 2000000, 2000000) + "<a:prstGeom prst=\"ellipse\"/>"
							+ "<a:solidFill><a:srgbClr val=\"FF0000\"/></a:solidFill>", "")
					+ shape("Oval 9", xfrm("a:xfrm", 2000100, 200, 2000000, 2000000) + "<a:prstGeom prst=\"ellipse\"/>"
							+ "<a:solidFill><a:schemeClr val=\"tx1\"><a:lumMod val=\"50000\"/></a:schemeClr></a:solidFill>", "")
					+ "</p:grpSp>" + frame("8", "chart\"><c:chart xmlns:c=\"urn:c\" r:id=\"rId2\"/>")
					+ frame("9", "diagram\"><dgm:relIds xmlns:dgm=\"urn:dgm\" r:dm=\"rId3\" r:lo=\"rId4\" r:qs=\"rId5\" r:cs=\"rId6\"/>"))},
			{"ppt/slides/_rels/slide2.xml.rels", rels("rId1", "slideLayout", "../slideLayouts/slideLayout1.xml", "rId2", "chart",
					"../charts/chart1.xml", "rId3", "diagramData", "../diagrams/data1.xml").replace("</R", "<Relationship Id=\"rId7\" "
					+ "Type=\"http://schemas.microsoft.com/office/2007/relationships/diagramDrawing\" Target=\"../diagrams/drawing1.xml\"/></R")},
			{"ppt/charts/chart1.xml", "<c:chartSpace xmlns:c=\"urn:c\"><c:chart/></c:chartSpace>"},
			{"ppt/diagrams/data1.xml", "<dgm:dataModel xmlns:dgm=\"urn:dgm\" xmlns:a=\"urn:a\"><dgm:ptLst/><dgm:extLst><a:ext uri=\"x\">"
					+ "<dsp:dataModelExt xmlns:dsp=\"urn:dsp\" relId=\"rId7\"/></a:ext></dgm:extLst></dgm:dataModel>"},
			{"ppt/diagrams/drawing1.xml", "<dsp:drawing xmlns:dsp=\"urn:dsp\" xmlns:a=\"urn:a\"><dsp:spTree><dsp:nvGrpSpPr/><dsp:grpSpPr/>"
					+ "<dsp:sp><dsp:nvSpPr><dsp:cNvPr id=\"0\" name=\"\"/></dsp:nvSpPr><dsp:spPr>" + xfrm("a:xfrm", 10, 20, 30, 40) + "</dsp:spPr>"
					+ "<dsp:txBody><a:p><a:r><a:t>Step</a:t></a:r></a:p></dsp:txBody></dsp:sp></dsp:spTree></dsp:drawing>"},
		};
		return zip(file, parts);
	}

	/** The parts, and the picture ppt/media/image1.png, zipped into file. */
	public static File zip(File file, String[][] parts) throws Exception {
		// Closing the stream writes the zip's central directory, so the file is a valid archive
		// only after this block ends.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (String[] part : parts) {
				zip.putNextEntry(new ZipEntry(part[0]));
				zip.write(part[1].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			// Added after every part, at the path that slide1's "../../ppt/media/image1.png"
			// resolves to from ppt/slides.
			zip.putNextEntry(new ZipEntry("ppt/media/image1.png"));
			zip.write(PICTURE);
			zip.closeEntry();
		}
		return file;
	}

	/**
	 * The loader has to exist before its PptxContext, which takes it as an argument. Each call
	 * gets its own work directory for extracted files.
	 */
	PptxSlideLoader load(File file) throws Exception {
		PptxSlideLoader loader = new PptxSlideLoader(new AndroidHost(RuntimeEnvironment.getApplication()));
		loader.setParseContext(new PptxContext(loader));
		loader.setWorkDir(tmp.newFolder().getPath());
		loader.load(file.getPath());
		return loader;
	}

	/**
	 * All four values are compared as one string, so a failure shows the whole box at once,
	 * labelled with the node name.
	 */
	static void assertBounds(TreeNode shape, long x, long y, long cx, long cy) {
		assertEquals(shape.name, x + "," + y + "," + cx + "," + cy, shape.getAttribute("x") + "," + shape.getAttribute("y") + ","
				+ shape.getAttribute("cx") + "," + shape.getAttribute("cy"));
	}

	@Test
	public void loadsSlidesWithShapesTextFillsAndPicture() throws Exception {
		PptxSlideLoader loader = load(writePackage());
		assertEquals(2, loader.partManager.getPresentationRelations().getSlideList().children.size());

		SlideResult first = loader.generateSlide(0);
		assertEquals("ppt/slides/slide1.xml", first.name);
		// The width and height come from the presentation's sldSz, not from any shape.
		assertEquals(9144000, first.width);
		assertEquals(6858000, first.height);
		// The master's background: bgRef 1001 fills bgFillStyleLst[0] with its colour, bg1 -> lt1.
		assertEquals("#fffafafa", first.background);
		GroupShape shapes = first.shapes;
		// Children keep document order: title, text box, rectangle, picture.
		assertEquals(4, shapes.children.size());

		// The title takes its place from the layout (not the master) and its colour from the master's title style (tx1 -> dk1).
		TreeNode title = shapes.getChildAt(0);
		assertEquals("title", title.getAttribute("ph"));
		assertBounds(title, 457200, 274638, 8229600, 1143000);
		assertEquals("Quarterly report", title.getAttribute("text"));
		// The colour sits on the first run of the first paragraph.
		assertEquals("#ff1f1f1f", title.getChildAt(0).getChildAt(0).getAttribute("color"));
		assertEquals("4400", title.getChildAt(0).getChildAt(0).getAttribute("size"));
		// The body style's bullet is not applied to a title placeholder.
		assertNull(title.getChildAt(0).getAttribute("bullet"));

		TreeNode box = shapes.getChildAt(1);
		assertEquals("TextBox 3", box.getAttribute("name"));
		assertBounds(box, 500000, 1500000, 4000000, 2000000);
		assertEquals("none", box.getAttribute("fill"));
		// Runs in a paragraph are joined without a separator ("Sec" + "ond"), and paragraphs are
		// joined with "\n".
		assertEquals("First\nSecond", box.getAttribute("text"));
		assertEquals(2, box.children.size());
		assertEquals("-", box.getChildAt(1).getAttribute("bullet"));
		assertEquals("1", box.getChildAt(1).getAttribute("level"));
		// The run's own sz survives on the first paragraph's first run.
		assertEquals("1800", box.getChildAt(0).getChildAt(0).getAttribute("size"));

		// The shape's own fill wins over its style's fillRef; the line comes from lnStyleLst with phClr = tx1.
		TreeNode rect = shapes.getChildAt(2);
		assertEquals("rect", rect.getAttribute("prst"));
		assertBounds(rect, 5000000, 1500000, 3000000, 1000000);
		assertEquals("#ff4472c4", rect.getAttribute("fill"));
		assertEquals("#ff1f1f1f", rect.getAttribute("line"));

		TreeNode pic = shapes.getChildAt(3);
		assertEquals("pic", pic.name);
		assertBounds(pic, 5000000, 3000000, 2000000, 1500000);
		String image = pic.getAttribute("image");
		assertArrayEquals(PICTURE, Files.readAllBytes(new File(image.substring("file://".length())).toPath()));
		// A picture is extracted once.
		assertSame(image, loader.partManager.getImagePath("ppt/media/image1.png"));

		SlideResult second = loader.generateSlide(1);
		// Slide indices are zero-based.
		assertEquals(1, second.index);
		TreeNode frame = second.shapes.getChildAt(0);
		assertBounds(frame, 600000, 700000, 6000000, 740000);
		TreeNode table = frame.getChild("tbl");
		// The grid column widths are joined with commas in order.
		assertEquals("2000000,4000000", table.getAttribute("cols"));
		// The third row keeps its single cell; it is not padded to the grid.
		assertEquals(3, table.children.size());
		TreeNode header = table.getChildAt(0);
		assertEquals("Name", header.getChildAt(0).getAttribute("text"));
		// A fill in the cell's own tcPr beats every table-style fill.
		assertEquals("#ff00ff00", header.getChildAt(0).getAttribute("fill"));
		assertEquals("Value", header.getChildAt(1).getAttribute("text"));
		// Cells without a fill of their own take the table style's: header row (a theme fill style
		// with phClr = accent1), first band, then the whole table (bg1 -> lt1).
		assertEquals("#ff4472c4", header.getChildAt(1).getAttribute("fill"));
		assertEquals("#ffcccccc", table.getChildAt(1).getChildAt(0).getAttribute("fill"));
		assertEquals("#fffafafa", table.getChildAt(2).getChildAt(0).getAttribute("fill"));
		// gridSpan and hMerge are carried over as attributes, and the merged cell is still listed.
		assertEquals("2", table.getChildAt(1).getChildAt(0).getAttribute("gridSpan"));
		assertEquals("1", table.getChildAt(1).getChildAt(1).getAttribute("hMerge"));

		// Group children are mapped from the group's child space (chOff, chExt) onto the slide.
		TreeNode group = second.shapes.getChildAt(1);
		assertEquals("grpSp", group.name);
		assertBounds(group, 1000000, 4000000, 2000000, 1000000);
		assertEquals(2, group.children.size());
		// The scale is ext/chExt: 2000000/4000000 = 0.5 across and 1000000/2000000 = 0.5 down.
		// Oval 8 maps to x = 1000000 + (100 − 100) × 0.5 = 1000000 and size 2000000 × 0.5 =
		// 1000000.
		assertBounds(group.getChildAt(0), 1000000, 4000000, 1000000, 1000000);
		assertEquals("#ffff0000", group.getChildAt(0).getAttribute("fill"));
		// x = 1000000 + (2000100 − 100) × 0.5 = 2000000.
		assertBounds(group.getChildAt(1), 2000000, 4000000, 1000000, 1000000);
		assertEquals("ellipse", group.getChildAt(1).getAttribute("prst"));
		// tx1 maps to dk1 (1F1F1F), and lumMod 50000 halves its luminance, giving 0F0F0F.
		assertEquals("#ff0f0f0f", group.getChildAt(1).getAttribute("fill"));

		// A chart frame holds the parsed chart part, a SmartArt frame the saved drawing, placed in the frame.
		assertTrue(second.shapes.getChildAt(2).getChild("chart") instanceof ChartModel);
		TreeNode diagram = second.shapes.getChildAt(3).getChild("diagram");
		// The drawing's 10,20 is offset by the frame's 100000,200000, and its 30x40 size is kept.
		assertBounds(diagram.getChildAt(0), 100010, 200020, 30, 40);
		assertEquals("Step", diagram.getChildAt(0).getAttribute("text"));

		// An index past the last slide gives null rather than an exception.
		assertNull(loader.generateSlide(2));
	}

	@Test
	public void rendersSlidePartIntoWorkDirAndReportsPathsOutsideIt() throws Exception {
		PptxSlideLoader loader = load(writePackage());
		File work = tmp.newFolder();
		RenderContext rc = new RenderContext(new PptxContext(loader), loader.generateSlide(0), Bitmap.createBitmap(40, 30,
				Bitmap.Config.ARGB_8888), new AndroidHost(RuntimeEnvironment.getApplication()));
		// The leading "/" on the part name is accepted and resolved inside the work directory.
		assertTrue(loader.renderSlidePart("/ppt/slides/slide1.xml", rc, 0, work.getPath(), null));
		// The part is copied beside the rendered slide, which is written in its place.
		assertTrue(new File(work, "ppt/slides/slide1.xml.org").isFile());
		assertTrue(new File(work, "ppt/slides/slide1.xml").isFile());

		DocError[] reported = new DocError[1];
		// A path that climbs out of the work directory is refused. The error goes to the callback,
		// and the one-element array lets the lambda store it.
		assertFalse(loader.renderSlidePart("../slide1.xml", rc, 0, work.getPath(), (error, trace) -> reported[0] = error));
		assertSame(DocError.ERROR_SLIDE_RENDER, reported[0]);
	}

	@Test
	public void missingOrBrokenPackageIsReported() throws Exception {
		try {
			load(new File(tmp.getRoot(), "none.pptx"));
			// fail() throws AssertionError, which is not a DocException, so reaching this line
			// fails the test.
			fail();
		} catch (DocException e) {
			assertSame(DocError.ERROR_FILE_MISSING, e.error);
		}
		File broken = tmp.newFile("broken.pptx");
		// The file exists but is not a zip, which gives a different error from the missing file
		// above.
		Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
		try {
			load(broken);
			fail();
		} catch (DocException e) {
			assertSame(DocError.ERROR_OPEN_FILE, e.error);
		}
	}
}
