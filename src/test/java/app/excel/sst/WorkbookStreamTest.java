/*
 * Writes a small .xls workbook once with POI HSSF, then parses it through BiffInput and
 * WorkbookStream and checks the sheet list, shared strings, XF styles and formula cells. Each test
 * calls read() to parse the file afresh, so edits or clones made in one test never reach another.
 * Output from writeDocument and writeSax is either a DOM or SAX events that handler() turns into a
 * DOM, so every check runs as a DOM query. Other tests build raw BIFF bytes by hand, for shared
 * formulas, BIFF5 XF records and one style property. The remaining tests cover shared-string edits
 * and the refusal of a file that is not an OLE2 workbook.
 */
package app.excel.sst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import a.f.sheet.SheetContext;
import app.document.util.DocException;
import app.office.io.BiffInput;
import app.office.model.sheet.SheetInfo;
import app.xls.sheet.CellRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.AttributesImpl;

/**
 * An .xls workbook written by POI HSSF, read through BiffInput and WorkbookStream: the sheet list,
 * shared strings as sharedStrings.xml, XF styles as cellXfs and formula cells as c/f/v.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkbookStreamTest {
    /**
     * "long text " repeated 1000 times gives 10,000 characters. Its trailing space is why the
     * expected shared string is LONG.trim().
     */
    private static final String LONG = repeat("long text ", 1000);
    /**
     * All three are set once in writeWorkbook and read by every test. The two XF numbers are
     * HSSF's own style indexes, and the tests map them through getCellXfIndex before using them as
     * positions in cellXfs.
     */
    private static File xls;
    private static int styledXf;
    private static int borderedXf;

    /**
     * Appends s n times; n of 0 gives the empty string.
     */
    private static String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Runs once before any test, so every test reads the same file.
     */
    @BeforeClass
    public static void writeWorkbook() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet data = wb.createSheet("Data");
        HSSFSheet calc = wb.createSheet("Calc");
        // The leading and trailing spaces make this a different string from Calc's "Name". That
        // gives four unique strings: "  Name ", the Unicode text, LONG and "Name".
        data.createRow(0).createCell(0).setCellValue("  Name ");
        data.getRow(0).createCell(1).setCellValue(2.5);
        data.createRow(1).createCell(0).setCellValue("Ünïcode 文字");
        data.getRow(1).createCell(1).setCellValue(4);
        data.createRow(2).createCell(0).setCellValue(LONG);
        data.getRow(2).createCell(1).setCellValue(10);
        // With B1 to B3 holding 2.5, 4 and 10, the cached result is (2.5+4+10)*2+2.5 = 16.5*2+2.5
        // = 35.5, the v the test expects.
        data.getRow(0).createCell(2).setCellFormula("SUM(B1:B3)*2+$B$1");
        data.getRow(1).createCell(2).setCellFormula("IF(B2>3,\"big\",\"small\")");
        HSSFCellStyle style = wb.createCellStyle();
        style.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        HSSFFont font = wb.createFont();
        font.setBold(true);
        font.setColor(IndexedColors.RED.getIndex());
        style.setFont(font);
        data.getRow(0).getCell(2).setCellStyle(style);
        // getIndex is HSSF's XF number, not the position of this XF in the written cellXfs.
        styledXf = style.getIndex();
        // Uses the same yellow solid fill as style but adds a top border, so the test can see an
        // equal fill reused and a new border added.
        HSSFCellStyle bordered = wb.createCellStyle();
        bordered.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
        bordered.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        bordered.setBorderTop(org.apache.poi.ss.usermodel.BorderStyle.THIN);
        data.getRow(1).getCell(1).setCellStyle(bordered);
        borderedXf = bordered.getIndex();
        calc.createRow(0).createCell(0).setCellValue("Name");
        calc.getRow(0).createCell(1).setCellFormula("Data!B2*3");
        // Evaluation runs before the array formula below is created, so that cell gets no cached
        // result and its v reads 0. The other formulas are cached as 35.5, "big" and 12 (B2 is 4,
        // and 4*3 = 12).
        HSSFFormulaEvaluator.evaluateAllFormulaCells(wb);
        calc.getRow(0).createCell(2).setCellFormula("SUM({1,2;3,4})");
        // A temporary file, deleted when the JVM exits.
        xls = File.createTempFile("book", ".xls");
        xls.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(xls)) {
            wb.write(out);
        }
        wb.close();
    }

    /**
     * readRecords must return true. A new WorkbookStream per call keeps the shared-string edits
     * and cell clones of one test out of the others.
     */
    private static WorkbookStream read() throws DocException {
        WorkbookStream stream = new WorkbookStream();
        assertTrue(stream.readRecords(new SheetContext(), new BiffInput(xls.getPath()), null));
        return stream;
    }

    /**
     * An identity TransformerHandler, so SAX events pushed into it build a DOM in result. Callers
     * wrap what they write in one root element, because the parts come out as siblings and a DOM
     * document needs a single root.
     */
    private static TransformerHandler handler(DOMResult result) throws Exception {
        TransformerHandler hd = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
        hd.setResult(result);
        return hd;
    }

    /**
     * Returns the text content of each node, in list order.
     */
    private static List<String> texts(NodeList nodes) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add(nodes.item(i).getTextContent());
        }
        return list;
    }

    @Test
    public void xlsWorkbookGivesSheetsStringsStylesAndFormulas() throws Exception {
        WorkbookStream stream = read();

        // Sheets are numbered from 0 in the order writeWorkbook created them.
        SheetInfo first = stream.getSheet(0);
        SheetInfo second = stream.getSheet(1);
        assertEquals("Data", first.name);
        assertEquals("Calc", second.name);
        assertTrue(first.visible);
        // Data uses rows 0 to 2 and the three columns A to C.
        assertEquals(0, first.firstRow);
        assertEquals(2, first.lastRow);
        assertEquals(3, first.colCount);
        assertEquals(2, stream.worksheets.size());

        // shared strings, the long one running on into CONTINUE records
        Document sst = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // uniqueCount 4 matches the four distinct strings set in writeWorkbook. The t texts are
        // compared trimmed, so "  Name " and Calc's "Name" both match "Name".
        stream.globals.sharedStrings.writeDocument(sst);
        Element root = sst.getDocumentElement();
        assertEquals("sst", root.getLocalName());
        assertEquals("4", root.getAttribute("uniqueCount"));
        List<String> strings = texts(root.getElementsByTagName("t"));
        assertEquals(4, strings.size());
        assertTrue(strings.contains("Name"));
        assertTrue(strings.contains("Ünïcode 文字"));
        assertTrue(strings.contains(LONG.trim()));

        // XF styles: the styled cell's XF has the yellow fill and the bold red font
        DOMResult styles = new DOMResult();
        // writeSax output goes inside a styleSheet element so cellXfs lands under one root.
        TransformerHandler hd = handler(styles);
        hd.startDocument();
        hd.startElement("", "", "styleSheet", new AttributesImpl());
        stream.globals.styles.writeSax(hd);
        hd.endElement("", "", "styleSheet");
        hd.endDocument();
        Document doc = (Document) styles.getNode();
        Element cellXfs = (Element) doc.getElementsByTagName("cellXfs").item(0);
        NodeList xfs = cellXfs.getElementsByTagName("xf");
        // The count attribute must agree with the number of xf children.
        assertEquals(String.valueOf(xfs.getLength()), cellXfs.getAttribute("count"));
        Element plain = (Element) xfs.item(0);
        assertEquals("0", plain.getAttribute("fillId"));
        Element styled = (Element) xfs.item(stream.getBiffContext().getCellXfIndex(styledXf));
        assertEquals("2", styled.getAttribute("fillId"));
        assertEquals("4", styled.getAttribute("fontId"));
        assertEquals("0", styled.getAttribute("xfId"));
        assertEquals("0", styled.getAttribute("borderId"));
        // 13 is the index IndexedColors.YELLOW gives, set as the fill's foreground colour in
        // writeWorkbook.
        assertEquals(13, stream.getBiffContext().getPatterns().get(0).fgColorIdx);
        // an equal fill is shared, a new border added after the empty one
        Element bordered = (Element) xfs.item(stream.getBiffContext().getCellXfIndex(borderedXf));
        assertEquals("2", bordered.getAttribute("fillId"));
        assertEquals("1", bordered.getAttribute("borderId"));
        // Both styles use the same yellow solid fill, so only one pattern is stored and both XFs
        // point at fillId 2.
        assertEquals(1, stream.getBiffContext().getPatterns().size());

        // formula cells: tokens back to formula text, cached results as values
        DOMResult cells = new DOMResult();
        hd = handler(cells);
        hd.startDocument();
        hd.startElement("", "", "sheetData", new AttributesImpl());
        // Sheet 0's cells come before sheet 1's. The four expected c elements are the formula
        // cells Data C1 and C2, then Calc B1 and C1.
        for (int sheet = 0; sheet < 2; sheet++) {
            for (CellRecord cell : stream.cellCache.get(sheet)) {
                cell.writeSax(hd);
            }
        }
        hd.endElement("", "", "sheetData");
        hd.endDocument();
        NodeList c = ((Document) cells.getNode()).getElementsByTagName("c");
        assertEquals(4, c.getLength());
        Element sum = (Element) c.item(0);
        assertEquals("C1", sum.getAttribute("r"));
        // s holds the mapped cellXfs position, not HSSF's index.
        assertEquals(String.valueOf(stream.getBiffContext().getCellXfIndex(styledXf)), sum.getAttribute("s"));
        assertEquals("SUM(B1:B3)*2+$B$1", sum.getElementsByTagName("f").item(0).getTextContent());
        assertEquals("35.5", sum.getElementsByTagName("v").item(0).getTextContent());
        Element text = (Element) c.item(1);
        // t="str" marks a formula whose cached result is text: B2 is 4, which is more than 3, so
        // the result is "big".
        assertEquals("str", text.getAttribute("t"));
        assertEquals("IF(B2>3,\"big\",\"small\")", text.getElementsByTagName("f").item(0).getTextContent());
        assertEquals("big", text.getElementsByTagName("v").item(0).getTextContent());
        Element other = (Element) c.item(2);
        assertEquals("Data!B2*3", other.getElementsByTagName("f").item(0).getTextContent());
        assertEquals("12", other.getElementsByTagName("v").item(0).getTextContent());
        Element array = (Element) c.item(3);
        assertEquals("SUM({1,2;3,4})", array.getElementsByTagName("f").item(0).getTextContent());
        assertEquals("0", array.getElementsByTagName("v").item(0).getTextContent());
        // Calc's first cached cell, B1, still has its parsed formula after writing.
        assertNotNull(stream.cellCache.get(1).get(0).getCachedFormula());
    }

    /** A record: type, 16-bit length, body. */
    private static void record(java.io.ByteArrayOutputStream out, int type, int... body) {
        // Type and length each go out as two little-endian bytes. write keeps only the low eight
        // bits, so 0x4BC is written as 0xBC and then 0x04.
        out.write(type);
        out.write(type >> 8);
        out.write(body.length);
        out.write(body.length >> 8);
        for (int b : body) {
            out.write(b);
        }
    }

    /**
     * Excel stores a filled-down formula once (SHRFMLA) with tokens relative to each cell; the
     * first cell writes it with its range, the others only point at it.
     */
    @Test
    public void sharedFormulaResolvesRelativeTokensAgainstItsFirstCell() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // value4 is copied into bytes 6 to 13 of each FORMULA body, the bytes behind the v the
        // test expects to read 4.
        int[] value4 = {0, 0, 0, 0, 0, 0, 0x10, 0x40};
        // The row counter goes into the first byte of each head, so rows 1 and 2 come out as B2
        // and B3.
        for (int row = 1; row <= 2; row++) {
            int[] formula = new int[27];
            int[] head = {row, 0, 1, 0, 15, 0};
            System.arraycopy(head, 0, formula, 0, 6);
            System.arraycopy(value4, 0, formula, 6, 8);
            int[] tail = {8, 0, 0, 0, 0, 0, 5, 0, 0x01, 1, 0, 1, 0};
            System.arraycopy(tail, 0, formula, 14, 13);
            // The SHRFMLA record follows only the first FORMULA, so the first cell meets the range
            // and the second only refers to it.
            record(out, 0x06, formula);
            if (row == 1) {
                // B2:B3, tokens: cell one column left (offset -1, relative), 2, multiply
                record(out, 0x4BC, 1, 0, 2, 0, 1, 1, 0, 2, 9, 0, 0x2C, 0, 0, 0xFF, 0xC0, 0x1E, 2, 0, 0x05);
            }
        }
        byte[] data = out.toByteArray();
        // One table is shared by the record stream and both CellRecords.
        SheetTable table = new SheetTable(1252);
        app.office.xls.stream.RecordStream bs = new app.office.xls.stream.RecordStream(data, 0, data.length, table);
        // The same vector goes to both cells, so the range the first cell collects is there when
        // the second cell resolves its reference.
        java.util.Vector<app.office.xls.model.area.SharedFormulaRange> shared = new java.util.Vector<>();
        DOMResult cells = new DOMResult();
        TransformerHandler hd = handler(cells);
        hd.startDocument();
        hd.startElement("", "", "sheetData", new AttributesImpl());
        // The first cell's parse also takes the SHRFMLA after its FORMULA. isEof after the loop
        // shows both parses used every byte.
        for (int i = 0; i < 2; i++) {
            CellRecord cell = new CellRecord(table, shared);
            assertTrue(cell.parse(bs));
            cell.writeSax(hd);
        }
        hd.endElement("", "", "sheetData");
        hd.endDocument();
        assertTrue(bs.isEof());
        NodeList f = ((Document) cells.getNode()).getElementsByTagName("f");
        Element master = (Element) f.item(0);
        // The relative offset of -1 taken from the first cell B2 gives A2.
        assertEquals("A2*2", master.getTextContent());
        assertEquals("B2:B3", master.getAttribute("ref"));
        assertEquals("shared", master.getAttribute("t"));
        Element follower = (Element) f.item(1);
        // The follower has no text, only si 0 pointing at the first shared formula.
        assertEquals("", follower.getTextContent());
        assertEquals("0", follower.getAttribute("si"));
        // This is the second cell's cached value.
        assertEquals("4", ((Document) cells.getNode()).getElementsByTagName("v").item(1).getTextContent());
    }

    /** A copy of a formula cell moved to another row leaves the cell where it was. */
    @Test
    public void aMovedCopyOfAFormulaCellLeavesTheCell() throws Exception {
        // The first cached cell of sheet 0 is Data C1.
        CellRecord cell = read().cellCache.get(0).get(0);
        CellRecord copy = cell.clone();
        // formulaRecord is private, so it is reached by reflection.
        java.lang.reflect.Field f = CellRecord.class.getDeclaredField("formulaRecord");
        f.setAccessible(true);
        ((app.office.xls.model.record.FormulaRecord) f.get(copy)).cellHeader.row = 9;
        DOMResult cells = new DOMResult();
        TransformerHandler hd = handler(cells);
        hd.startDocument();
        hd.startElement("", "", "sheetData", new AttributesImpl());
        cell.writeSax(hd);
        copy.writeSax(hd);
        hd.endElement("", "", "sheetData");
        hd.endDocument();
        NodeList c = ((Document) cells.getNode()).getElementsByTagName("c");
        assertEquals("C1", ((Element) c.item(0)).getAttribute("r"));
        assertEquals("C10", ((Element) c.item(1)).getAttribute("r"));
    }

    /**
     * A BIFF5 XF: its used-attribute flags sit in bits 10-15 of the alignment word, beside the
     * two-bit orientation, and not in the pattern colours.
     */
    @Test
    public void biff5XfFlagsComeFromTheAlignmentWord() throws Exception {
        SheetTable table = new SheetTable(1252);
        // Version 0x500 makes CellXf read the 16 bytes in the BIFF5 layout described above.
        table.version = 0x500;
        // font, format, type; alignment 0, orientation 2 with the first flag; pattern 1 in colours 64 on 65
        byte[] xf = {0, 0, 0, 0, 1, 0, 0, 0x04 | 2, (byte) 0xC0, 0x20, 1, 0, 0, 0, 0, 0};
        app.office.xls.model.record.CellXf cell = new app.office.xls.model.record.CellXf(0, 0);
        cell.read(new app.office.excel.io.RecordInput(xf, table));
        // patternLocked comes from the flag set beside the orientation, and justifyLast stays
        // false.
        assertTrue(cell.record.patternLocked);
        assertTrue(!cell.record.justifyLast);
        // Orientation 2 comes out as a textRotation of 90.
        assertEquals(90, cell.record.textRotation);
        assertEquals(65, cell.record.colorAttrs.bgColorIdx);
    }

    /** A BIFF5 XF's alignment byte: horizontal in bits 0-2, wrap in bit 3, vertical in bits 4-6. */
    @Test
    public void biff5XfAlignmentComesFromItsAlignmentByte() throws Exception {
        SheetTable table = new SheetTable(1252);
        table.version = 0x500;
        // 0x20 sits in bits 4 to 6 as vertical 2, 0x08 sets wrap, and 1 is horizontal 1.
        byte[] xf = {0, 0, 0, 0, 1, 0, 0x20 | 0x08 | 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        app.office.xls.model.record.CellXf cell = new app.office.xls.model.record.CellXf(0, 0);
        cell.read(new app.office.excel.io.RecordInput(xf, table));
        assertEquals(1, cell.record.horizontalAlign);
        assertTrue(cell.record.wrapText);
        assertEquals(2, cell.record.verticalAlign);
    }

    /** An extended XF's fill pattern property (type 0, one byte) gives the fill's patternType. */
    @Test
    public void xfPatternPropertyGivesThePatternType() throws Exception {
        biff.style.StyleProperty prop = new biff.style.StyleProperty();
        // One StyleProperty is reused. The second read replaces its value, and the second write
        // overwrites patternType on the same element.
        prop.read(new app.office.excel.io.RecordInput(new byte[] {0, 0, 5, 0, 17}, new SheetTable(1252)));
        Element fill = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("patternFill");
        prop.writeDomAttributes(fill);
        assertEquals("gray125", fill.getAttribute("patternType"));
        app.office.xls.xml.XmlAttributes attrs = new app.office.xls.xml.XmlAttributes();
        // The XmlAttributes writer must give the same name as the DOM writer.
        prop.writeXmlAttributes(attrs);
        assertEquals("gray125", attrs.getValue("patternType"));
        prop.read(new app.office.excel.io.RecordInput(new byte[] {0, 0, 5, 0, 0}, new SheetTable(1252)));
        prop.writeDomAttributes(fill);
        assertEquals("none", fill.getAttribute("patternType"));
    }

    /** An edited cell's text goes to the end of the table; empty text gets no string. */
    @Test
    public void sharedStringEditsAppendToTheTable() throws Exception {
        // A fresh read holds four unique strings, so the next free index is 4.
        SharedStringTable sst = read().globals.sharedStrings;
        app.sheet.cell.RowQuery edit = new app.sheet.cell.RowQuery(5, 1, "added",
                app.sheet.cell.RowQuery.ChangeKind.CONTENT);
        assertTrue(sst.handleModification(edit));
        // handleModification returns the new index through edit.stringIndex.
        assertEquals(4, edit.stringIndex);
        assertEquals("added", sst.getTrimmedString(4));
        assertEquals(5, sst.getUniqueCount());
        app.sheet.cell.RowQuery empty = new app.sheet.cell.RowQuery(6, 1, "",
                app.sheet.cell.RowQuery.ChangeKind.CONTENT);
        // stringIndex is set to 2 first, to show that empty text clears it to -1 rather than
        // keeping the old index.
        empty.stringIndex = 2;
        assertTrue(!sst.handleModification(empty));
        assertEquals(-1, empty.stringIndex);
        // Nothing was appended for the empty text, so index 5 is past the end and gives null.
        assertEquals(null, sst.getTrimmedString(5));
    }

    @Test
    public void aFileThatIsNoOle2WorkbookIsRefused() throws Exception {
        // The file has the .xls suffix but text content, so it can only be refused on its content.
        File txt = File.createTempFile("plain", ".xls");
        txt.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write("not a workbook".getBytes("UTF-8"));
        }
        try {
            // The constructor itself throws DocException. Reaching the next line means the text
            // was taken as a workbook.
            new BiffInput(txt.getPath());
            fail("a text file was read as a workbook");
        } catch (DocException expected) {
            // refused
        }
    }
}
