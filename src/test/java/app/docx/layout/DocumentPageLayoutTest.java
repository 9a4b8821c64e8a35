package app.docx.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.doc.shape.AbstractLayoutNode;
import app.doc.shape.LayoutNode;
import app.doc.shape.PageItem;
import app.office.run.RenderItem;
import app.ooxml.names.TreeNode;
import app.reader.ReaderView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentPageLayoutTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static TreeNode node(String name, TreeNode... children) {
        TreeNode node = new TreeNode();
        node.name = name;
        for (TreeNode child : children) {
            node.addChild(child);
            node.putChild(child.name.substring(child.name.indexOf(':') + 1), child);
        }
        return node;
    }

    private static TreeNode p(String text, TreeNode... pPr) {
        TreeNode t = node("w:t");
        t.content = text;
        return pPr.length > 0 ? node("w:p", node("w:pPr", pPr), node("w:r", t)) : node("w:p", node("w:r", t));
    }

    /** A section of width x height twips with 150-twip (10 px) margins. */
    private static TreeNode section(String width, String height) {
        TreeNode size = node("w:pgSz");
        size.putAttribute("w", width);
        size.putAttribute("h", height);
        TreeNode margins = node("w:pgMar");
        for (String side : new String[] {"top", "bottom", "left", "right"}) margins.putAttribute(side, "150");
        return node("w:sectPr", size, margins);
    }

    /**
     * The rows are measured down the pages of their section: a row that does not fit goes to the
     * next page (a long paragraph goes on there), each page is attached at its first row, and the
     * section that a paragraph's properties end is followed by a page of the next one's size.
     */
    @Test
    public void pagesTheBody() throws Exception {
        DocContext context = new DocContext(null, null);
        TreeNode body = node("w:body", node("w:bookmarkStart"));
        for (int i = 0; i < 6; i++) body.addChild(p("Line " + i));
        body.addChild(p(new String(new char[12]).replace("\0", "many words in a long paragraph ")));
        body.addChild(p("End", section("3000", "1500")));
        body.addChild(p("Wide"));
        body.addChild(section("6000", "3000"));
        context.getDocument().setRoot(node("w:document", body));

        DocumentPageLayout layout = new DocumentPageLayout(new ReaderView(), context, "document");
        layout.startLayout();
        assertTrue(layout.accepts(node("w:p")));
        assertFalse(layout.accepts(node("w:sectPr")));
        layout.flush();

        int pages = context.getPageCount();
        assertTrue(pages >= 4);
        assertEquals(200f, context.getPageWidth(0), 0f);
        assertEquals(400f, context.getPageWidth(pages - 1), 0f);
        assertEquals(context.getPageHeight(0) + 10, context.getLayer(0).getPageItems().get(1).getRect().top, 0f);
        assertEquals(pages, layout.getPositions().size());
        boolean split = false;
        for (int i = 0; i < pages; i++) {
            PageItem page = context.getLayer(0).getPageItems().get(i);
            assertEquals(page.getStartIndex(), layout.getPositions().get(i).index);
            if (i > 0) split |= page.getStartIndex() == context.getLayer(0).getPageItems().get(i - 1).getEndIndex();
        }
        assertTrue("the long paragraph goes on at the next page", split);
        // every part of every row lies in the text area of a page
        ItemLocator rows = context.getDocument();
        for (int r = 0; r < rows.countItems(0, null); r++) {
            AbstractLayoutNode row = rows.nodeAt(0, null, r);
            for (int level = 0; row.boundsAt(level) != null; level++) {
                RectF part = row.boundsAt(level);
                boolean inside = false;
                for (PageItem page : context.getLayer(0).getPageItems()) inside |= page.getPageBounds(0, true).contains(part);
                assertTrue("row " + r + " part " + level + " " + part, inside);
            }
        }
        // the second section is a text column of its own
        assertEquals(0, rows.columnOf(rows.nodeAt(0, null, 0).getOrder()));
        assertEquals(1, rows.columnOf(rows.nodeAt(0, null, rows.countItems(0, null) - 1).getOrder()));
        assertTrue(context.isRefreshRequested());
    }

    /** A page attached with state true is left unattached. */
    @Test
    public void attachWithStateKeepsPageUnattached() {
        DocumentPageLayout layout = new DocumentPageLayout(new ReaderView(), new DocContext(null, null), "document");
        layout.attachPage(null, null, true);
        assertFalse(layout.attached);
        layout.attachPage(null, null, false);
        assertTrue(layout.attached && layout.detached);
        assertNull(layout.getPositions().get(0));
    }

    /** A run takes each property from its own, its style's, its paragraph style's (and the one that is based on), then the defaults. */
    @Test
    public void runPropertiesComeFromTheNearestThatSetsThem() throws Exception {
        String styles = "<w:styles" + NS + "><w:docDefaults><w:rPrDefault><w:rPr><w:sz w:val=\"30\"/><w:color w:val=\"00FF00\"/></w:rPr></w:rPrDefault></w:docDefaults>"
                + "<w:style w:type=\"paragraph\" w:styleId=\"Base\"><w:rPr><w:b/><w:color w:val=\"0000FF\"/></w:rPr></w:style>"
                + "<w:style w:type=\"paragraph\" w:styleId=\"Head\"><w:basedOn w:val=\"Base\"/><w:rPr><w:sz w:val=\"60\"/></w:rPr></w:style>"
                + "<w:style w:type=\"character\" w:styleId=\"Quiet\"><w:rPr><w:b w:val=\"0\"/></w:rPr></w:style></w:styles>";
        String document = "<w:document" + NS + "><w:body>"
                + "<w:p><w:pPr><w:pStyle w:val=\"Head\"/></w:pPr><w:r><w:t>A</w:t></w:r><w:r><w:rPr><w:rStyle w:val=\"Quiet\"/><w:color w:val=\"FF0000\"/></w:rPr><w:t>B</w:t></w:r></w:p>"
                + "<w:p><w:r><w:t>C</w:t></w:r></w:p></w:body></w:document>";
        DocContext context = open(styles, document);
        RenderItem a = run(context, 0, 0), b = run(context, 0, 1), c = run(context, 1, 0);
        // A: the size its style sets, bold and blue from the style that one is based on
        assertEquals(40f, a.props.settings.fontSize, 0f);
        assertTrue(a.props.settings.bold);
        assertEquals(Color.BLUE, (int) a.props.settings.color);
        // B: its own colour, not bold through its character style
        assertFalse(b.props.settings.bold);
        assertEquals(Color.RED, (int) b.props.settings.color);
        // C: no style, the defaults
        assertEquals(20f, c.props.settings.fontSize, 0f);
        assertEquals(Color.GREEN, (int) c.props.settings.color);
    }

    private static final String NS = " xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"";

    /** A DocContext opened on a package of these styles and document parts. */
    private DocContext open(String styles, String document) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("word/styles.xml"));
            zip.write(styles.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(document.getBytes(StandardCharsets.UTF_8));
        }
        DocContext context = new DocContext(null, null);
        assertTrue(context.open(file.getPath(), 0));
        return context;
    }

    /** A cell's border is its own, else its table's (through the table style): the outer ones at the edges, the inside ones between cells. */
    @Test
    public void cellBordersComeFromTheCellThenTheTable() throws Exception {
        String line = " w:val=\"single\" w:sz=\"4\"/>";
        String styles = "<w:styles" + NS + "><w:style w:type=\"table\" w:styleId=\"Grid\"><w:tblPr><w:tblBorders><w:top" + line
                + "<w:left" + line + "<w:bottom" + line + "<w:right" + line + "<w:insideH" + line + "<w:insideV w:val=\"nil\"/>"
                + "</w:tblBorders></w:tblPr></w:style></w:styles>";
        String cell = "<w:tc><w:p/></w:tc>";
        String row = "<w:tr>" + cell + cell + "</w:tr>";
        String document = "<w:document" + NS + "><w:body><w:tbl><w:tblPr><w:tblStyle w:val=\"Grid\"/></w:tblPr>" + row
                + "<w:tr>" + cell + "<w:tc><w:tcPr><w:tcBorders><w:left" + line + "</w:tcBorders></w:tcPr><w:p/></w:tc></w:tr>"
                + "</w:tbl></w:body></w:document>";
        DocContext context = open(styles, document);
        // 2 x 2 cells, 3 lines each (none between the columns), and the last cell's own left one
        assertEquals(13, context.getLayer(0).getPageItems().get(0).getPage(0).getPageView().borders.size());
    }

    /**
     * Cells take the widths of the grid columns they span; a tab reaches the paragraph's stop; a
     * double-spaced paragraph's line is twice as tall (pixels: 96 px margins, 15 twips a pixel).
     */
    @Test
    public void cellsTabsAndLineSpacingAreAsTheDocumentGivesThem() throws Exception {
        String cell = "<w:tc><w:p><w:r><w:t>x</w:t></w:r></w:p></w:tc>";
        String document = "<w:document" + NS + "><w:body><w:tbl><w:tblGrid><w:gridCol w:w=\"1500\"/><w:gridCol w:w=\"3000\"/></w:tblGrid>"
                + "<w:tr>" + cell + cell + "</w:tr><w:tr>" + cell.replace("<w:tc>", "<w:tc><w:tcPr><w:gridSpan w:val=\"2\"/></w:tcPr>") + "</w:tr></w:tbl>"
                + "<w:p><w:pPr><w:tabs><w:tab w:val=\"left\" w:pos=\"1500\"/></w:tabs></w:pPr><w:r><w:t>a</w:t><w:tab/><w:t>b</w:t></w:r></w:p>"
                + "<w:p><w:r><w:t>x</w:t></w:r></w:p><w:p><w:pPr><w:spacing w:line=\"480\" w:lineRule=\"auto\"/></w:pPr><w:r><w:t>x</w:t></w:r></w:p>"
                + "</w:body></w:document>";
        DocContext context = open("<w:styles" + NS + "/>", document);
        ItemLocator rows = context.getDocument();
        float[][] cells = {{96, 196}, {196, 396}, {96, 396}};
        for (int i = 0; i < cells.length; i++) {
            assertEquals(cells[i][0], rows.nodeAt(0, null, i).boundsAt(0).left, 0);
            assertEquals(cells[i][1], rows.nodeAt(0, null, i).boundsAt(0).right, 0);
        }
        ArrayList<RectF> b = new ArrayList<>();
        DocContext.batchOf(rows.nodeAt(0, null, 3)).collectRects(0, 2, 3, b);
        assertEquals(196, b.get(0).left, 0.5f);
        assertEquals(2 * rows.nodeAt(0, null, 4).measureAt(null, 0), rows.nodeAt(0, null, 5).measureAt(null, 0), 0.5f);
    }

    /**
     * Struck, shaded and highlighted runs, a bold one in a bold face; a shaded cell; a shaded
     * paragraph whose lines but its last reach its right edge (justified: the 816 px page's 96 px
     * margins).
     */
    @Test
    public void runsParagraphsAndCellsAreShadedStruckBoldAndJustified() throws Exception {
        String words = new String(new char[20]).replace("\0", "justified words ");
        String document = "<w:document" + NS + "><w:body><w:p><w:r><w:rPr><w:b/><w:strike/><w:shd w:fill=\"FFFF00\"/></w:rPr><w:t>A</w:t></w:r>"
                + "<w:r><w:rPr><w:highlight w:val=\"green\"/></w:rPr><w:t>B</w:t></w:r></w:p>"
                + "<w:tbl><w:tr><w:tc><w:tcPr><w:shd w:fill=\"FF00FF\"/></w:tcPr><w:p><w:r><w:t>x</w:t></w:r></w:p></w:tc></w:tr></w:tbl>"
                + "<w:p><w:pPr><w:jc w:val=\"both\"/><w:shd w:fill=\"00FFFF\"/></w:pPr><w:r><w:t>" + words + "</w:t></w:r></w:p></w:body></w:document>";
        DocContext context = open("<w:styles" + NS + "/>", document);
        RenderItem a = run(context, 0, 0);
        assertTrue(a.paint.isStrikeThruText() && a.paint.getTypeface().isBold());
        int[] page = new int[816 * 1056];
        context.renderPage(0, 816, 1056, Color.WHITE).getPixels(page, 0, 816, 0, 0, 816, 1056);
        int[] colours = {Color.YELLOW, Color.GREEN, Color.CYAN, Color.MAGENTA}, seen = new int[4];
        int right = 0, lastRight = 0;
        for (int i = 0; i < page.length; i++) {
            for (int c = 0; c < 4; c++) if (page[i] == colours[c]) seen[c]++;
            // the rightmost ink, and the last ink (on the last line)
            if (Color.red(page[i]) < 0x80 && Color.green(page[i]) < 0x80) {
                right = Math.max(right, i % 816);
                lastRight = i % 816;
            }
        }
        assertTrue(java.util.Arrays.toString(seen), seen[0] > 20 && seen[1] > 20 && seen[2] > 1000 && seen[3] > 1000);
        assertTrue(right + " " + lastRight, right >= 712 && lastRight < 700);
    }

    private static RenderItem run(DocContext context, int row, int run) {
        ArrayList<LayoutNode> nodes = new ArrayList<>();
        context.getDocument().nodeAt(0, null, row).layoutChildren(false, nodes);
        return nodes.get(0).getPage().getItems().get(run);
    }
}
