/*
 * Checks how the opened sheet shows numbers through the number formats of their cell styles. open
 * writes a one-sheet workbook whose styles.xml ties style indexes 0 to 4 to formats, loads it
 * through XlsxReaderTest.open and asserts the load ended without error. The test reads row 1's six
 * cells as shown text, then opens the same workbook again with date1904 set to see the dates
 * shift.
 */
package com.IxraNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import a.f.sheet.AdapterState;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Number and date formats of an .xlsx's cell styles, as the opened sheet shows its cells. */
@RunWith(RobolectricTestRunner.class)
public class XlsxNumberFormatTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The workbook's sheet, the workbook's properties (workbookPr) given. */
    XlsxReaderTest.Host open(String workbookPr) throws Exception {
        String ns = XlsxReaderTest.NS;
        // Cell style s picks the s-th xf counting from 0: s=1 uses custom format 164 (#,##0.00),
        // s=2 built-in 14, s=3 custom 165 (yyyy-mm-dd hh:mm), s=4 built-in 9; D1 has no s and
        // stays General.
        String[][] parts = {
            {"xl/workbook.xml", "<workbook" + ns + ">" + workbookPr + "<sheets><sheet name=\"Sums\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>"},
            {"xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Target=\"worksheets/sheet1.xml\"/></Relationships>"},
            {"xl/styles.xml", "<styleSheet" + ns + "><numFmts count=\"2\"><numFmt numFmtId=\"164\" formatCode=\"#,##0.00\"/>"
                    + "<numFmt numFmtId=\"165\" formatCode=\"yyyy-mm-dd hh:mm\"/></numFmts><fonts count=\"1\"><font/></fonts>"
                    + "<cellXfs count=\"5\"><xf numFmtId=\"0\" fontId=\"0\"/><xf numFmtId=\"164\" fontId=\"0\"/>"
                    + "<xf numFmtId=\"14\" fontId=\"0\"/><xf numFmtId=\"165\" fontId=\"0\"/><xf numFmtId=\"9\" fontId=\"0\"/>"
                    + "</cellXfs></styleSheet>"},
            {"xl/worksheets/sheet1.xml", "<worksheet" + ns + "><sheetData><row r=\"1\">"
                    + "<c r=\"A1\" s=\"1\"><v>1234.5</v></c><c r=\"B1\" s=\"2\"><v>45306</v></c>"
                    + "<c r=\"C1\" s=\"3\"><v>45306.5</v></c><c r=\"D1\"><v>3.5</v></c>"
                    + "<c r=\"E1\" s=\"4\"><f>A1/10000</f><v>0.12345</v></c>"
                    + "<c r=\"F1\" s=\"1\" t=\"inlineStr\"><is><t>text</t></is></c></row></sheetData></worksheet>"},
        };
        // Parts are written as bare UTF-8 XML with no declaration line; tmp.newFile gives a fresh
        // file each call, so open can run twice in one test.
        File file = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XlsxReaderTest.Host host = new XlsxReaderTest.Host(activity, file.getPath());
        Object[] heard = XlsxReaderTest.open(host);
        // heard[0] is the DocError the load ended with; its text becomes the failure message.
        assertFalse(String.valueOf(heard[0]), ((app.document.util.DocError) heard[0]).isError());
        return host;
    }

    @Test
    public void numbersAndDatesShowThroughTheirFormats() throws Exception {
        XlsxReaderTest.Host host = open("");
        AdapterState sheet = host.document.getActiveSheet();
        // 1234.5 under #,##0.00 gains a thousands comma and two decimals.
        assertEquals("custom number format", "1,234.50", sheet.getCellText(1, 1));
        assertEquals("built-in date format 14", "1/15/24", sheet.getCellText(1, 2));
        // 45306.5 is the same day as B1's 45306 plus half a day, so the time shows 12:00.
        assertEquals("custom date and time", "2024-01-15 12:00", sheet.getCellText(1, 3));
        assertEquals("General", "3.5", sheet.getCellText(1, 4));
        // E1's formula gives 1234.5 / 10000 = 0.12345, shown as a whole percent, 12%.
        assertEquals("a formula's numeric result, built-in 0%", "12%", sheet.getCellText(1, 5));
        // F1 carries style 1, a number format, but holds inline text, which the format leaves as
        // it is.
        assertEquals("text keeps its text", "text", sheet.getCellText(1, 6));
        host.reader.onDestroy();

        // A workbook on the 1904 date system counts its dates 1462 days later.
        host = open("<workbookPr date1904=\"1\"/>");
        // With date1904 the same serials give 1/16/28 and 2028-01-16 12:00, the 1462 days later
        // the comment above names.
        assertEquals("1/16/28", host.document.getActiveSheet().getCellText(1, 2));
        assertEquals("2028-01-16 12:00", host.document.getActiveSheet().getCellText(1, 3));
        host.reader.onDestroy();
    }
}
