package a.f.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.excel.sst.WorkbookStream;
import app.sheet.core.event.ParseEvent;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The records that POI HSSF does not write, read into rows as Excel writes them: MULRK/RK numbers,
 * MULBLANK runs, LABEL text, BOOLERR errors, hidden rows and rows left out; an embedded chart
 * substream is passed over.
 */
@RunWith(RobolectricTestRunner.class)
public class XlsRowsTest {

    /**
     * Writes one record as a 2-byte type, a 2-byte length and a little-endian body. Integer fields
     * take 2 bytes, Long 4 and Byte 1. A String is UTF-16LE with no length prefix. Bodies over 256
     * bytes overflow the buffer.
     */
    private static void record(ByteArrayOutputStream out, int type, Object... fields) {
        ByteBuffer body = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        for (Object f : fields) {
            if (f instanceof Integer) {
                body.putShort((short) (int) (Integer) f);
            } else if (f instanceof Long) {
                body.putInt((int) (long) (Long) f);
            } else if (f instanceof Byte) {
                body.put((Byte) f);
            } else {
                body.put(((String) f).getBytes(StandardCharsets.UTF_16LE));
            }
        }
        ByteBuffer head = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) type).putShort((short) body.position());
        out.write(head.array(), 0, 4);
        out.write(body.array(), 0, body.position());
    }

    @Test
    public void compoundRecordsSplitIntoCellsAndRowsKeepTheirPlaces() throws Exception {
        ByteArrayOutputStream sheet = new ByteArrayOutputStream();
        // Opens the sheet's substream; the same record type with 0x20 opens the chart's below.
        record(sheet, 0x809, 0x600, 0x10);
        // row 1 (0-based 0): RK 2 (integer), RK 1.25 (double), RK 3.5 (integer / 100) from column B
        record(sheet, 0xBD, 0, 1, 15, 10L, 15, 0x3FF40000L, 15, (long) (350 << 2 | 3), 3);
        // row 2 hidden (ROW flag 0x20) and 300 twips high, three blanks from column A
        record(sheet, 0x208, 1, 0, 3, 300, 0, 0, 0x20, 15);
        // Row 1, first column 0, three styles, last column 2.
        record(sheet, 0xBE, 1, 0, 15, 15, 15, 2);
        // an embedded chart's substream, whose records are not the sheet's cells
        record(sheet, 0x809, 0x600, 0x20);
        // A cell-shaped record at 0-based row 9, which would be row 10 if read as the sheet's.
        record(sheet, 0x203, 9, 0, 15, 0L, 0L);
        record(sheet, 0x0A);
        // row 5: a LABEL in UTF-16 and a #DIV/0! error
        record(sheet, 0x204, 4, 0, 15, 3, (byte) 1, "Ünï");
        // The value 7 with flag 1 marks an error, read here as #DIV/0!.
        record(sheet, 0x205, 4, 1, 15, (byte) 7, (byte) 1);
        record(sheet, 0x0A);

        SheetContext context = new SheetContext();
        WorkbookStream stream = new WorkbookStream();
        stream.data = sheet.toByteArray();
        stream.length = stream.data.length;
        context.setDocument(stream);
        XlsSheetAdapter adapter = new XlsSheetAdapter(context, 0, "Sheet1", 0);
        adapter.handleEvent(ParseEvent.SHEET_DATA, null);

        // getCellText counts rows and columns from 1; column A of row 1 has no record.
        assertNull(adapter.getCellText(1, 1));
        assertEquals("2", adapter.getCellText(1, 2));
        assertEquals("1.25", adapter.getCellText(1, 3));
        assertEquals("3.5", adapter.getCellText(1, 4));
        assertTrue(adapter.getRow(2).isHidden());
        // Hidden row 2 takes no height, so row 3 starts where row 2 does.
        assertEquals("a hidden row takes no height", adapter.getRow(2).getTop(), adapter.getRow(3).getTop(), 0f);
        assertNull("a blank of the MULBLANK run", adapter.getCellText(2, 2));
        assertTrue(adapter.getRow(2).collectCols(1, 10).contains(3));
        assertNull("the chart's record is no cell", adapter.getCellText(10, 1));
        assertEquals("rows 3 and 4 are made up at the default height", 2 * context.getDefaultRowHeight(),
                adapter.getRow(5).getTop() - adapter.getRow(3).getTop(), 0.01f);
        assertEquals("Ünï", adapter.getCellText(5, 1));
        assertEquals("#DIV/0!", adapter.getCellText(5, 2));
    }
}
