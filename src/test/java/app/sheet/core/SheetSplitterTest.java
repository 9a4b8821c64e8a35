/*
 * Tests SheetSplitter on a worksheet larger than two 5 MiB blocks. splitSheet reports the
 * sheetData start, each row start, a running chunk end, and, through the last chunk, the bytes
 * after </sheetData>. The test cuts blocks from each row start to the byte before the next and
 * checks that they hold rows 1..n exactly once. Writing the head, the blocks and the tail must
 * rebuild the file byte for byte. A released SheetContext makes splitSheet throw
 * OPERATION_CANCELLED before any callback.
 */
package app.sheet.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import a.f.sheet.SheetContext;

import app.document.util.DocError;
import app.document.util.DocException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SheetSplitterTest {

    /**
     * Block size passed to reset. The sheet must exceed two blocks, so the split spans several
     * reads.
     */
    static final int BLOCK = 5 * 1024 * 1024;
    /**
     * Group 1 captures the row number from each row's r attribute.
     */
    static final Pattern ROW = Pattern.compile("<row r=\"(\\d+)\"");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a worksheet of about 12 MB: rows 1..rows with shared, number and inline cells. */
    public static File writeSheet(File file, int rows) throws IOException {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<worksheet xmlns=\"http://schemas.openxmlformats.org/"
                    + "spreadsheetml/2006/main\"><dimension ref=\"A1:C" + rows + "\"/><sheetData>");
            // Each row has three cells: a shared-string index (i % 97), a decimal number (i.5) and
            // an inline string.
            for (int i = 1; i <= rows; i++) {
                w.write("<row r=\"" + i + "\" spans=\"1:3\"><c r=\"A" + i + "\" t=\"s\"><v>" + (i % 97) + "</v></c><c r=\"B" + i
                        + "\"><v>" + i + ".5</v></c><c r=\"C" + i + "\" t=\"inlineStr\"><is><t>text " + i + "</t></is></c></row>");
            }
            // pageMargins follows sheetData, so the tail is not empty and has to be carried
            // through.
            w.write("</sheetData><pageMargins left=\"0.7\" right=\"0.7\"/></worksheet>");
        }
        return file;
    }

    /** Reads each block's byte range and returns the row numbers found, in order. */
    public static List<Integer> rowsOf(File sheet, List<int[]> blocks) throws IOException {
        List<Integer> found = new ArrayList<>();
        for (int[] b : blocks) {
            byte[] bytes;
            try (InputStream in = new FileInputStream(sheet)) {
                // The end offset is inclusive. Blocks stop one byte before the next row, and the
                // text must still end in </row>.
                bytes = SheetSplitter.readRange(in, b[0], b[1]);
            }
            String text = new String(bytes, StandardCharsets.UTF_8);
            assertTrue(text.substring(0, 20), text.startsWith("<row "));
            assertTrue(text.endsWith("</row>"));
            Matcher m = ROW.matcher(text);
            while (m.find()) found.add(Integer.parseInt(m.group(1)));
        }
        return found;
    }

    static void assertOneToN(List<Integer> rows, int n) {
        assertEquals(n, rows.size());
        // The size check plus rows in strict order 1..n rule out any missing or repeated row.
        for (int i = 0; i < n; i++) assertEquals(i + 1, (int) rows.get(i));
    }

    @Test
    public void splitsSeveralMegabytesIntoRowBlocksThatCoverEachRowOnce() throws Exception {
        int n = 100_000;
        File sheet = writeSheet(tmp.newFile("sheet1.xml"), n);
        byte[] all = Files.readAllBytes(sheet.toPath());
        // Every byte written is ASCII, so indexOf on this string gives byte offsets.
        String text = new String(all, StandardCharsets.US_ASCII);
        assertTrue(all.length > 2 * BLOCK);

        SheetSplitter splitter = new SheetSplitter();
        splitter.reset(new FileInputStream(sheet), BLOCK);
        List<Integer> rowStarts = new ArrayList<>();
        // Holds the sheetData start, the last chunk end and the number of sheetData-end events.
        int[] data = {-1, -1, 0};
        byte[][] tail = {null};
        splitter.splitSheet(new SheetContext(), new SheetSplitter.SplitCallback() {
            public void onSheetDataStart(int start) { data[0] = start; }
            public void onSheetDataEnd() { data[2]++; }
            public void onRowStart(int start) { rowStarts.add(start); }
            // Each chunk overwrites the previous one, so the last chunk's end and source bytes
            // remain.
            public void onChunk(int start, int end, byte[] source) { data[1] = end; tail[0] = source; }
            public void onError(Throwable e) { fail(e.toString()); }
        });

        assertEquals(text.indexOf("<sheetData>"), data[0]);
        assertEquals(text.indexOf("</sheetData>"), data[1]);
        assertEquals(1, data[2]);
        assertTrue(splitter.isDone());
        // "</sheetData>" is 12 characters long, so the last chunk's source is everything after the
        // closing tag.
        assertEquals(text.substring(data[1] + 12), new String(tail[0], StandardCharsets.US_ASCII));

        // As the huge-sheet reader cuts them: from each reported row to the byte before the next,
        // the last one up to the byte before </sheetData>.
        assertTrue(rowStarts.toString(), rowStarts.size() >= 3);
        List<int[]> blocks = new ArrayList<>();
        for (int i = 0; i < rowStarts.size(); i++) {
            // Both block ends are inclusive, so the last block stops just before </sheetData>.
            int end = i + 1 < rowStarts.size() ? rowStarts.get(i + 1) - 1 : data[1] - 1;
            blocks.add(new int[] {rowStarts.get(i), end});
        }
        assertOneToN(rowsOf(sheet, blocks), n);

        // Saving writes the head, the blocks and the tail back: together they are the sheet again.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(sheet)) {
            // The head has to end exactly where the first row block begins, or the rebuilt bytes
            // would not match the file.
            assertTrue(splitter.writeSheetHead(in, out));
        }
        for (int[] b : blocks) {
            try (InputStream in = new FileInputStream(sheet)) {
                out.write(SheetSplitter.readRange(in, b[0], b[1]));
            }
        }
        try (InputStream in = new FileInputStream(sheet)) {
            assertTrue(splitter.writeSheetTail(in, out));
        }
        assertArrayEquals(all, out.toByteArray());
    }

    @Test
    public void aReleasedWorkbookStopsTheSplit() throws Exception {
        File sheet = writeSheet(tmp.newFile("sheet1.xml"), 100);
        SheetContext released = new SheetContext();
        // The workbook is released before splitting, so the split is cancelled before any
        // callback.
        released.release();
        SheetSplitter splitter = new SheetSplitter();
        splitter.reset(new FileInputStream(sheet), BLOCK);
        try {
            splitter.splitSheet(released, new SheetSplitter.SplitCallback() {
                public void onSheetDataStart(int start) { fail("nothing is reported after a release"); }
                public void onSheetDataEnd() { fail(); }
                public void onRowStart(int start) { fail(); }
                public void onChunk(int start, int end, byte[] source) { fail(); }
                public void onError(Throwable e) { fail(); }
            });
            fail("expected a DocException");
        } catch (DocException e) {
            assertSame(DocError.OPERATION_CANCELLED, e.error);
        }
        // Closes the stream handed to reset.
        splitter.close();
    }
}
