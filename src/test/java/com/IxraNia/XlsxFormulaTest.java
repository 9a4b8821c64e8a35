/*
 * Checks that formulas in an .xlsx are calculated again after an edit and written back on save.
 * writeXlsx builds a small workbook zip from sheetData fragments; each test opens it through
 * XlsxReaderTest.Host and XlsxReaderTest.open, sends an edit as action 318 and, where it saves,
 * action 317 with a target path, then drains the document's task queue twice before reading cells.
 * Saved files are checked both as raw sheet XML and by loading them again with loadDocument.
 */
package com.IxraNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import a.f.sheet.SheetContext;
import app.document.util.DocError;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A formula cell of an .xlsx is calculated again when a cell it reads is edited. */
@RunWith(RobolectricTestRunner.class)
public class XlsxFormulaTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A1 holds 2, A2 holds 3, and A3 holds SUM(A1:A2) with the cached value 5, so the sheet shows
     * 5 before any edit.
     */
    static final String SUM = "<row r=\"1\"><c r=\"A1\"><v>2</v></c></row><row r=\"2\"><c r=\"A2\"><v>3</v></c></row>"
            + "<row r=\"3\"><c r=\"A3\"><f>SUM(A1:A2)</f><v>5</v></c></row>";

    /** A workbook of the sheets Sheet1, Sheet2, ... with the given sheetData. */
    static File writeXlsx(File file, String... sheetData) throws Exception {
        // sheets and rels grow in step, so sheet i is named Sheet i, has sheetId i and is tied
        // through rId i to xl/worksheets/sheet i.xml.
        StringBuilder sheets = new StringBuilder();
        StringBuilder rels = new StringBuilder();
        List<String[]> parts = new ArrayList<>();
        // The content types part is an empty Types element; the workbook, its relationships and
        // the sheets carry all the data.
        parts.add(new String[] {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"/>"});
        for (int i = 1; i <= sheetData.length; i++) {
            sheets.append("<sheet name=\"Sheet" + i + "\" sheetId=\"" + i + "\" r:id=\"rId" + i + "\"/>");
            rels.append("<Relationship Id=\"rId" + i + "\" Target=\"worksheets/sheet" + i + ".xml\"/>");
            // sheetData[i - 1] because sheets are numbered from 1 while the array starts at 0.
            parts.add(new String[] {"xl/worksheets/sheet" + i + ".xml", "<worksheet" + XlsxReaderTest.NS + "><sheetData>" + sheetData[i - 1] + "</sheetData></worksheet>"});
        }
        parts.add(new String[] {"xl/workbook.xml", "<workbook" + XlsxReaderTest.NS + "><sheets>" + sheets + "</sheets></workbook>"});
        parts.add(new String[] {"xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">" + rels + "</Relationships>"});
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                // Every part is written as UTF-8 with an XML declaration in front.
                zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + part[1])
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void anEditedCellRecalculatesTheSumThatReadsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Host builds its SheetContext in its constructor; open loads the file and sets
        // host.reader, which the dispatchAction calls below need.
        XlsxReaderTest.Host host = new XlsxReaderTest.Host(activity, writeXlsx(tmp.newFile("sum.xlsx"), SUM).getPath());
        Object[] heard = XlsxReaderTest.open(host);
        assertFalse(String.valueOf(heard[0]), ((DocError) heard[0]).isError());
        SheetContext doc = host.document;
        // getCellText takes row then column, both from 1, so (3, 1) is A3.
        assertEquals("5", doc.getActiveSheet().getCellText(3, 1));

        Bundle edit = new Bundle();
        edit.putInt("row", 1);
        edit.putInt("col", 1);
        edit.putString("text", "10");
        // Action 318 sets the cell named by row and col in the Bundle; A1 becomes 10, so A3 should
        // become 10 + 3 = 13.
        host.reader.dispatchAction(318, edit, null);
        // The second drain lets tasks posted while the first batch ran finish too, before the
        // asserts read the sheet.
        XlsxReaderTest.drain(doc);
        XlsxReaderTest.drain(doc);

        assertEquals("10", doc.getActiveSheet().getCellText(1, 1));
        assertEquals("13", doc.getActiveSheet().getCellText(3, 1));
        // errors collects every reportException and logException call, so [] means neither was
        // called.
        assertEquals("[]", host.errors.toString());
    }

    @Test
    public void aSharedFormulaFilledDownIsCalculatedAgainInEachCellAndSaved() throws Exception {
        // D1 = B1*C1 filled down to D40 as one shared formula, as Excel and LibreOffice write it
        StringBuilder rows = new StringBuilder();
        // Row r holds B = r, C = 2 and a cached D = 2 * r; only D1 carries the formula text and
        // the ref D1:D40, every other D cell just names shared index 0.
        for (int r = 1; r <= 40; r++) {
            rows.append("<row r=\"" + r + "\"><c r=\"B" + r + "\"><v>" + r + "</v></c><c r=\"C" + r + "\"><v>2</v></c><c r=\"D" + r + "\">"
                    + (r == 1 ? "<f t=\"shared\" ref=\"D1:D40\" si=\"0\">B1*C1</f>" : "<f t=\"shared\" si=\"0\"/>") + "<v>" + 2 * r + "</v></c></row>");
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XlsxReaderTest.Host host = new XlsxReaderTest.Host(activity, writeXlsx(tmp.newFile("shared.xlsx"), rows.toString()).getPath());
        XlsxReaderTest.open(host);
        SheetContext doc = host.document;

        Bundle edit = new Bundle();
        // Column 2 is B, so B40 becomes 100 and D40, reading B40*C40 through the shared formula,
        // should become 100 * 2 = 200 instead of its cached 80.
        edit.putInt("row", 40);
        edit.putInt("col", 2);
        edit.putString("text", "100");
        host.reader.dispatchAction(318, edit, null);
        File saved = new File(tmp.getRoot(), "saved.xlsx");
        Bundle save = new Bundle();
        save.putString("path", saved.getPath());
        // Action 317 writes the workbook to the path in the Bundle, here a new file in the
        // temporary folder.
        host.reader.dispatchAction(317, save, null);
        XlsxReaderTest.drain(doc);
        XlsxReaderTest.drain(doc);
        assertEquals("200", doc.getActiveSheet().getCellText(40, 4));
        assertEquals("[]", host.errors.toString());

        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(saved)) {
            String xml = new String(zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml")).readAllBytes(), StandardCharsets.UTF_8);
            // D40 is saved still as a member of shared formula 0, not as a formula of its own,
            // next to the new value 200.
            assertTrue(xml, xml.contains("r=\"D40\"><f t=\"shared\" si=\"0\"/><v>200</v>"));
        }
        XlsxReaderTest.Host again = new XlsxReaderTest.Host(activity, saved.getPath());
        // loadDocument returns its result directly, so the saved file is read again without
        // ConversionHandler and D40 still shows 200.
        assertFalse(again.document.loadDocument().isError());
        assertEquals("200", again.document.getActiveSheet().getCellText(40, 4));
    }

    @Test
    public void anEditOnOneSheetRecalculatesAndSavesTheFormulaOfAnotherSheetThatReadsIt() throws Exception {
        // Sheet1 has B2 = 4; Sheet2's A1 holds Sheet1!B2*2 with the cached value 8.
        File book = writeXlsx(tmp.newFile("two.xlsx"), "<row r=\"2\"><c r=\"B2\"><v>4</v></c></row>",
                "<row r=\"1\"><c r=\"A1\"><f>Sheet1!B2*2</f><v>8</v></c></row>");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XlsxReaderTest.Host host = new XlsxReaderTest.Host(activity, book.getPath());
        XlsxReaderTest.open(host);
        SheetContext doc = host.document;

        Bundle edit = new Bundle();
        // sheet counts from 0, so 0 is Sheet1; B2 becomes 10, and the other sheet's A1 should
        // become 10 * 2 = 20.
        edit.putInt("sheet", 0);
        edit.putInt("row", 2);
        edit.putInt("col", 2);
        edit.putString("text", "10");
        host.reader.dispatchAction(318, edit, null);
        File saved = new File(tmp.getRoot(), "saved.xlsx");
        Bundle save = new Bundle();
        save.putString("path", saved.getPath());
        host.reader.dispatchAction(317, save, null);
        XlsxReaderTest.drain(doc);
        XlsxReaderTest.drain(doc);
        // getSheetAt counts from 0, so index 1 is Sheet2, whose cell the edit did not touch
        // directly.
        assertEquals("20", doc.getWorkbook().getSheetAt(1).getCellText(1, 1));
        assertEquals("[]", host.errors.toString());

        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(saved)) {
            String xml = new String(zip.getInputStream(zip.getEntry("xl/worksheets/sheet2.xml")).readAllBytes(), StandardCharsets.UTF_8);
            // The recalculated 20 reaches sheet2.xml on save even though only Sheet1 was edited.
            assertTrue(xml, xml.contains("<v>20</v>"));
        }
    }
}
