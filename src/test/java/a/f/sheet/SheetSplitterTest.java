/*
 * Checks the splitter on a generated sheet of 100,000 rows. preSplit must find the exact character
 * offsets of the sheetData start and end tags, and record at least three row-block starts. Blocks
 * cut from consecutive starts must hold every row number from 1 to n exactly once and in order.
 * readWithoutSheetData must return the part with the whole sheetData element removed.
 */
package a.f.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The older splitter: one pass finds sheetData, the row blocks and the tail. */
@RunWith(RobolectricTestRunner.class)
public class SheetSplitterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void preSplitFindsRowBlocksThatCoverEachRowOnceAndTheSheetWithoutThem() throws Exception {
        // The sheet has to be large enough that preSplit records several block starts, not one.
        int n = 100_000;
        File sheet = app.sheet.core.SheetSplitterTest.writeSheet(tmp.newFile("sheet1.xml"), n);
        String text = new String(Files.readAllBytes(sheet.toPath()), StandardCharsets.US_ASCII);

        SheetSplitter splitter = new SheetSplitter();
        try (InputStream in = new FileInputStream(sheet)) {
            assertTrue(splitter.preSplit(new SheetAdapter(new SheetContext(), 0, "Sheet1", "sheet1.xml"), in));
        }
        // Both offsets are the index of the tag's first character in the ASCII text, so they can
        // be compared with indexOf directly.
        assertEquals(text.indexOf("<sheetData>"), splitter.offsetSheetDataBegin);
        assertEquals(text.indexOf("</sheetData>"), splitter.offsetSheetDataEnd);
        assertTrue(splitter.rowOffsets.toString(), splitter.rowOffsets.size() >= 3);

        List<Integer> starts = new ArrayList<>(splitter.rowOffsets);
        List<int[]> blocks = new ArrayList<>();
        for (int i = 0; i < starts.size(); i++) {
            // Each block ends one character before the next block's start, and the last block ends
            // just before the closing tag. With starts [100, 5000] and the end tag at 9000, this
            // gives [100, 4999] and [5000, 8999].
            int end = i + 1 < starts.size() ? starts.get(i + 1) - 1 : splitter.offsetSheetDataEnd - 1;
            blocks.add(new int[] {starts.get(i), end});
        }
        List<Integer> rows = app.sheet.core.SheetSplitterTest.rowsOf(sheet, blocks);
        assertEquals(n, rows.size());
        // A row lost at a block edge, or read in two blocks, changes the count or shifts a later
        // number.
        for (int i = 0; i < n; i++) assertEquals(i + 1, (int) rows.get(i));

        byte[] rest;
        try (InputStream in = new FileInputStream(sheet)) {
            rest = splitter.readWithoutSheetData(in, SheetSplitter.SplitTarget.SHEET_DATA);
        }
        // offsetSheetDataEnd points at the start of the closing tag, so its 12 characters are
        // skipped as well. This removes the element from the opening tag through the closing tag.
        String expected = text.substring(0, splitter.offsetSheetDataBegin)
                + text.substring(splitter.offsetSheetDataEnd + "</sheetData>".length());
        assertEquals(expected, new String(rest, StandardCharsets.US_ASCII));
    }
}
