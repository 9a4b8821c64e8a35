/*
 * Converts .doc files to .docx with DocxExporter and checks the package it writes by opening it as
 * a zip and parsing its XML parts. The helpers work together: export returns an open ZipFile on a
 * temporary file, part parses one entry namespace-aware, and all, child, text and w find
 * WordprocessingML elements and attributes by local name anywhere below an element. Most inputs
 * come from the test resources; one is made by changing a section property through Apache POI's
 * HWPF model and writing it out. The last test drives TableWriter directly on an XmlWriter.
 */
package app.docx.parts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hwpf.HWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.office.word.reader.model.layout.table.RowSpec;
import app.office.word.reader.model.layout.table.TableSpec;
import app.xml.writer.XmlWriter;

/** Converts the .doc fixture (src/test/resources/word) to a .docx and reads its parts back. */
@RunWith(RobolectricTestRunner.class)
public class DocxExporterTest {
    /**
     * Namespace of the WordprocessingML elements and attributes that all, child and w look up.
     */
    private static final String W = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
    /**
     * VML namespace, used for the shape elements inside w:pict.
     */
    private static final String V = "urn:schemas-microsoft-com:vml";

    /**
     * Fails with the entry name when the part is missing. Parsing is namespace-aware so that the
     * namespace lookups below match.
     */
    private static Document part(ZipFile zip, String name) throws Exception {
        assertNotNull(name, zip.getEntry(name));
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(zip.getInputStream(zip.getEntry(name)));
    }

    /**
     * Returns every descendant, not only direct children, in document order, so a paragraph lookup
     * also finds paragraphs inside table cells.
     */
    private static List<Element> all(Element parent, String localName) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagNameNS(W, localName);
        for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
        return list;
    }

    /**
     * Joins all w:t texts below the element without separators, so text split over several runs
     * reads as one string.
     */
    private static String text(Element e) {
        StringBuilder sb = new StringBuilder();
        for (Element t : all(e, "t")) sb.append(t.getTextContent());
        return sb.toString();
    }

    private static String w(Element e, String attribute) {
        return e.getAttributeNS(W, attribute);
    }

    /**
     * The caller owns the returned ZipFile and closes it; the temporary .docx is deleted when the
     * JVM exits.
     */
    private static ZipFile export(String fixture) throws Exception {
        File docx = File.createTempFile("export", ".docx");
        docx.deleteOnExit();
        DocxExporter.export(new File(DocxExporterTest.class.getResource("/word/" + fixture).toURI()).getPath(), docx);
        return new ZipFile(docx);
    }

    /**
     * Asserts exactly one matching descendant, so a duplicated element fails here instead of being
     * picked silently.
     */
    private static Element child(Element parent, String localName) {
        List<Element> list = all(parent, localName);
        assertEquals(localName, 1, list.size());
        return list.get(0);
    }

    /** fixture.doc: body text, a 2x2 table, two sections (A4, then A5) and the Title style. */
    @Test
    public void writesBodyTableSectionsAndStylesOfTheFixture() throws Exception {
        try (ZipFile zip = export("fixture.doc")) {
            Element document = part(zip, "word/document.xml").getDocumentElement();
            List<Element> paragraphs = new ArrayList<>();
            // Leaves out paragraphs whose direct parent is a table cell, so the first and last
            // entries are body paragraphs.
            for (Element p : all(document, "p")) {
                if (!"tc".equals(((Element) p.getParentNode()).getLocalName())) paragraphs.add(p);
            }
            assertEquals("Fixture title", text(paragraphs.get(0)));
            assertEquals("Second section text", text(paragraphs.get(paragraphs.size() - 1)));

            // The table: two rows of two cells, the grid from the cell edges.
            Element table = child(document, "tbl");
            List<String> cells = new ArrayList<>();
            for (Element tc : all(table, "tc")) cells.add(text(tc));
            assertEquals(Arrays.asList("A1", "B1", "A2", "B2"), cells);
            int grid = 0;
            // The grid column widths are summed and must equal the table width given in tblW.
            for (Element col : all(table, "gridCol")) grid += Integer.parseInt(w(col, "w"));
            assertEquals(2, all(table, "gridCol").size());
            assertEquals(Integer.parseInt(w(child(table, "tblW"), "w")), grid);
            // The rows name no table style (no sprmTIstd), so none is written.
            assertEquals(0, all(table, "tblStyle").size());

            // Section one ends in its last paragraph ("Float"), section two at the end of the body.
            List<Element> sectPrs = all(document, "sectPr");
            assertEquals(2, sectPrs.size());
            // A paragraph-level sectPr sits in pPr inside its paragraph, so two parents up is the
            // paragraph that ends section one.
            assertEquals("Float ", text((Element) sectPrs.get(0).getParentNode().getParentNode()));
            // Sizes are in twentieths of a point: 11906 by 16838 for section one, while section
            // two has width 8391 and a top margin of 567.
            assertEquals("11906", w(child(sectPrs.get(0), "pgSz"), "w"));
            assertEquals("16838", w(child(sectPrs.get(0), "pgSz"), "h"));
            assertEquals("body", ((Element) sectPrs.get(1).getParentNode()).getLocalName());
            assertEquals("8391", w(child(sectPrs.get(1), "pgSz"), "w"));
            assertEquals("567", w(child(sectPrs.get(1), "pgMar"), "top"));
            assertEquals("default", w(child(sectPrs.get(1), "docGrid"), "type"));

            // The title's style is in styles.xml under that id, named Title (a built-in style), bold.
            String styleId = w(child(paragraphs.get(0), "pStyle"), "val");
            Element styles = part(zip, "word/styles.xml").getDocumentElement();
            Element title = null;
            for (Element style : all(styles, "style")) {
                if (styleId.equals(w(style, "styleId"))) title = style;
            }
            assertNotNull(styleId, title);
            assertEquals("paragraph", w(title, "type"));
            assertEquals("Title", w(child(title, "name"), "val"));
            assertEquals(1, all(title, "b").size());
            // No table style at index 11: the default table style is written.
            assertTrue(all(styles, "style").stream().anyMatch(s -> "TableNormal".equals(w(s, "styleId"))));
            // The default run properties must name an ASCII font.
            assertTrue(!w(child(child(styles, "rPrDefault"), "rFonts"), "ascii").isEmpty());

            // settings.xml: the tab stop and zoom of the .doc's properties, its compatibility options.
            Element settings = part(zip, "word/settings.xml").getDocumentElement();
            // 709 twips for the default tab stop and a zoom of 100 percent.
            assertEquals("709", w(child(settings, "defaultTabStop"), "val"));
            assertEquals("100", w(child(settings, "zoom"), "percent"));
            // LibreOffice sets one Word 2000 option (copts) in its .doc files: no HTML auto spacing.
            List<String> compat = new ArrayList<>();
            // Collects the local names of compat's child nodes. Text nodes yield null and simply
            // never match the contains check.
            NodeList options = child(settings, "compat").getChildNodes();
            for (int i = 0; i < options.getLength(); i++) compat.add(options.item(i).getLocalName());
            assertTrue(compat.toString(), compat.contains("doNotUseHTMLParagraphAutoSpacing"));
            // Exactly one rsids element is written to settings.xml.
            assertEquals(1, all(settings, "rsids").size());
        }
    }

    /**
     * export.doc (from export.fodt): a header and a footer, a table whose first row repeats as a
     * header, has an exact height and a cell over two columns, with borders on all cells; then a
     * section in two columns of unequal widths.
     */
    @Test
    public void writesHeaderAndFooterPartsAndTheRowAndCellProperties() throws Exception {
        try (ZipFile zip = export("export.doc")) {
            Element document = part(zip, "word/document.xml").getDocumentElement();
            List<Element> sectPrs = all(document, "sectPr");
            assertEquals(2, sectPrs.size());
            Element sectPr = sectPrs.get(0);
            Element rels = part(zip, "word/_rels/document.xml.rels").getDocumentElement();
            // The content types are read as plain text; each header or footer part must appear
            // there as a PartName.
            String types = new String(zip.getInputStream(zip.getEntry("[Content_Types].xml")).readAllBytes(), "UTF-8");
            // Each row gives the reference element, the part's expected text, and its root
            // element's local name.
            String[][] stories = { { "headerReference", "Head text", "hdr" }, { "footerReference", "Foot text", "ftr" } };
            for (String[] story : stories) {
                Element reference = child(sectPr, story[0]);
                assertEquals("default", w(reference, "type"));
                // The reference's r:id is in the relationships namespace; the Relationship with
                // that Id gives the part's path under word/.
                String id = reference.getAttributeNS("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id");
                String target = null;
                // Relationship elements are matched by plain tag name, not by namespace.
                NodeList list = rels.getElementsByTagName("Relationship");
                for (int i = 0; i < list.getLength(); i++) {
                    Element rel = (Element) list.item(i);
                    if (rel.getAttribute("Id").equals(id)) target = rel.getAttribute("Target");
                }
                assertNotNull(id, target);
                Element part = part(zip, "word/" + target).getDocumentElement();
                assertEquals(story[2], part.getLocalName());
                assertEquals(story[1], text(part));
                assertTrue(types.contains("PartName=\"/word/" + target + "\""));
            }

            Element table = child(document, "tbl");
            // Three grid columns: the first row covers them with a cell spanning two plus one
            // plain cell, and the second row has no spans.
            assertEquals(3, all(table, "gridCol").size());
            List<Element> rows = all(table, "tr");
            Element trPr = child(rows.get(0), "trPr");
            assertEquals(1, all(trPr, "tblHeader").size());
            // Height 567 twips with an exact rule, on a row marked as a repeating header.
            assertEquals("567", w(child(trPr, "trHeight"), "val"));
            assertEquals("exact", w(child(trPr, "trHeight"), "hRule"));
            List<Element> first = all(rows.get(0), "tc");
            assertEquals(Arrays.asList("Wide", "C1"), Arrays.asList(text(first.get(0)), text(first.get(1))));
            assertEquals("2", w(child(first.get(0), "gridSpan"), "val"));
            assertEquals(0, all(first.get(1), "gridSpan").size());
            assertEquals(0, all(rows.get(1), "gridSpan").size());
            Element top = child(child(first.get(0), "tcBorders"), "top");
            assertEquals("single", w(top, "val"));
            // Border size is in eighths of a point, so 4 is half a point.
            assertEquals("4", w(top, "sz"));

            // The second section has two columns of unequal widths (1:2), each with its width and space.
            Element cols = child(sectPrs.get(1), "cols");
            // Unequal columns are written as explicit w:col entries with equalWidth 0; their
            // widths must be in a 2 to 1 ratio within 0.1.
            assertEquals("0", w(cols, "equalWidth"));
            List<Element> columns = all(cols, "col");
            assertEquals(2, columns.size());
            int narrow = Integer.parseInt(w(columns.get(0), "w"));
            int wide = Integer.parseInt(w(columns.get(1), "w"));
            assertEquals(2.0, wide / (double) narrow, 0.1);
            assertEquals("566", w(columns.get(0), "space"));
            // The second section names no header reference of its own.
            assertEquals(0, all(sectPrs.get(1), "headerReference").size());
        }
    }

    /** Each w:sectPr's children come in the schema's order (CT_SectPr), as strict readers require. */
    @Test
    public void sectionPropertiesFollowTheSchemaOrder() throws Exception {
        // The allowed child names in their required order. A child may repeat or skip ahead but
        // never go back.
        List<String> order = Arrays.asList("headerReference", "footerReference", "footnotePr", "endnotePr", "type", "pgSz",
                "pgMar", "paperSrc", "pgBorders", "lnNumType", "pgNumType", "cols", "formProt", "vAlign", "noEndnote",
                "titlePg", "textDirection", "bidi", "rtlGutter", "docGrid");
        try (ZipFile zip = export("export.doc")) {
            for (Element sectPr : all(part(zip, "word/document.xml").getDocumentElement(), "sectPr")) {
                int last = 0;
                for (Node n = sectPr.getFirstChild(); n != null; n = n.getNextSibling()) {
                    // An unlisted child gets index -1, which is below any value of last, so it
                    // fails as well.
                    assertTrue(n.getLocalName() + " after " + order.get(last), order.indexOf(n.getLocalName()) >= last);
                    last = order.indexOf(n.getLocalName());
                }
                // CT_FtnProps: pos, numFmt, numStart, numRestart
                for (Element notePr : all(sectPr, "footnotePr")) assertEquals("numRestart", notePr.getLastChild().getLocalName());
            }
        }
    }

    /** A section whose pages are numbered i, ii, iii (nfcPgn 2) keeps that format, as w:pgNumType's w:fmt. */
    @Test
    public void aSectionsPageNumberFormatIsWritten() throws Exception {
        // Loads pages.doc through POI and sets the first section's page number format to 2, then
        // writes it to a temporary .doc for export.
        HWPFDocument doc = new HWPFDocument(DocxExporterTest.class.getResourceAsStream("/word/pages.doc"));
        doc.getSectionTable().getSections().get(0).getSectionProperties().setNfcPgn((byte) 2);
        File roman = File.createTempFile("roman", ".doc"), docx = File.createTempFile("roman", ".docx");
        roman.deleteOnExit();
        docx.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(roman)) {
            doc.write(out);
        }
        DocxExporter.export(roman.getPath(), docx);
        try (ZipFile zip = new ZipFile(docx)) {
            Element sectPr = all(part(zip, "word/document.xml").getDocumentElement(), "sectPr").get(0);
            // Format value 2 must come out as lowerRoman.
            assertEquals("lowerRoman", w(child(sectPr, "pgNumType"), "fmt"));
        }
    }

    @Test
    public void bodyDrawingShapesBecomeVmlInTheirParagraphs() throws Exception {
        // shapes.doc: a red rectangle with a blue line, a text box, a group of a rectangle and an ellipse, a
        // WordArt and a rectangle filled with a picture, each anchored in its own paragraph.
        ZipFile zip = export("shapes.doc");
        Element body = (Element) part(zip, "word/document.xml").getDocumentElement().getElementsByTagNameNS(W, "body").item(0);
        List<Element> picts = all(body, "pict");
        // One w:pict per anchored shape, five in all, in document order.
        assertEquals(5, picts.size());
        Element rect = (Element) picts.get(0).getElementsByTagNameNS(V, "rect").item(0);
        // Sizes are given in points inside the VML style attribute.
        assertTrue(rect.getAttribute("style"), rect.getAttribute("style").contains("width:56.65pt;height:27.9pt;"));
        assertEquals("#ff0000", rect.getAttribute("fillcolor"));
        assertEquals("#0000ff", rect.getAttribute("strokecolor"));
        assertEquals("#_x0000_t1", rect.getAttribute("type"));
        assertEquals("Boxed words", text((Element) picts.get(1).getElementsByTagNameNS(V, "textbox").item(0)).trim());
        Element group = (Element) picts.get(2).getElementsByTagNameNS(V, "group").item(0);
        // The group's own coordinate origin and size, in which its rectangle and oval are placed.
        assertEquals("567,1701", group.getAttribute("coordorigin"));
        assertEquals("1700,566", group.getAttribute("coordsize"));
        assertEquals(1, group.getElementsByTagNameNS(V, "rect").getLength());
        assertEquals(1, group.getElementsByTagNameNS(V, "oval").getLength());
        // the picture fill: an image relationship to the picture stored in word/media
        Element fill = (Element) picts.get(4).getElementsByTagNameNS(V, "fill").item(0);
        // The fill's r:id resolves through document.xml.rels to the picture stored under
        // word/media.
        String relId = fill.getAttributeNS("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id");
        NodeList rels = part(zip, "word/_rels/document.xml.rels").getElementsByTagName("Relationship");
        String target = null;
        for (int i = 0; i < rels.getLength(); i++) {
            Element rel = (Element) rels.item(i);
            if (rel.getAttribute("Id").equals(relId)) target = rel.getAttribute("Target");
        }
        assertEquals("media/image1.png", target);
        // The stored file's first byte is checked as well as its name.
        assertEquals(0x89, zip.getInputStream(zip.getEntry("word/" + target)).read());
    }

    /** A table row with no range writes no w:tr, so what follows the table stays outside it. */
    @Test
    public void aRowWithoutRangeLeavesTheTableClosed() throws Exception {
        // A row built with a null range.
        TableSpec table = new TableSpec();
        table.getRows().add(new RowSpec(null, 0, 1, null));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(out, false);
        writer.startElement("w:body");
        // The table writes straight into the open w:body, using a TableContext with no document.
        new TableWriter(table).writeTable(new TableContext(null, writer));
        // A paragraph written after the table must become a direct child of w:body, not end up
        // inside an unclosed table.
        writer.writeElement("w:p", "After");
        writer.endElement("w:body");
        writer.closeDocument();
        // Parsed without namespace awareness, so elements are found by qualified names such as
        // w:tr.
        Element body = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
        assertEquals(0, body.getElementsByTagName("w:tr").getLength());
        assertEquals("w:body", body.getElementsByTagName("w:p").item(0).getParentNode().getNodeName());
    }
}
