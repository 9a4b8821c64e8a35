/*
 * Builds a five-by-five worksheet by hand and checks the sheet's row, column and merge queries
 * against it. The sheet has dimension A1:E5, column 3 and row 3 hidden, one merge B2:D4, and a
 * cell in each row's column A plus B2. load is called once every part is in place. The user merges
 * come from a separate buildUserMerges call after load and are checked last.
 */
package app.sheet.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.ooxml.names.TreeNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The worksheet model's queries over its dimension, columns, rows and merged cells. */
@RunWith(RobolectricTestRunner.class)
public class WorkSheetTest {

    /**
     * Sets attributes from name/value pairs, so an odd number of strings fails on the missing
     * value. Returns the same node so it can be built inline.
     */
    static <T extends TreeNode> T node(T node, String... attributes) {
        for (int i = 0; i < attributes.length; i += 2) {
            node.putAttribute(attributes[i], attributes[i + 1]);
        }
        return node;
    }

    @Test
    public void mergesSpanTheVisibleColumnsAndRows() {
        WorkSheet sheet = new WorkSheet();
        sheet.putChild("dimension", node(new DimensionElement(), "ref", "A1:E5"));
        ColsElement cols = new ColsElement();
        cols.addChild(node(new ColElement(), "min", "3", "max", "3", "hidden", "1"));
        sheet.putChild("cols", cols);
        MergeCellsElement merges = new MergeCellsElement();
        merges.addChild(node(new CellRangeElement(), "ref", "B2:D4"));
        sheet.putChild("mergeCells", merges);
        SheetData data = new SheetData();
        for (int r = 1; r <= 5; r++) {
            RowElement row = node(new RowElement(), "r", String.valueOf(r));
            if (r == 3) {
                row.putAttribute("hidden", "1");
            }
            row.addChild(node(new CellFormat(), "r", "A" + r));
            if (r == 2) {
                row.addChild(node(new CellFormat(), "r", "B2"));
            }
            data.addChild(row);
        }
        // sheetData is assigned directly instead of through putChild, and load runs only after it
        // and every other part are set.
        sheet.sheetData = data;
        sheet.load();

        assertEquals(1, sheet.getFirstRow());
        assertEquals(5, sheet.getLastRow());
        assertEquals(5, sheet.getColLimit());
        assertTrue(sheet.isColHidden(3));
        assertTrue(sheet.isRowHidden(3));
        assertFalse(sheet.isRowHidden(2));
        // B2:D4 without the hidden column C and the hidden row 3: two columns, two rows.
        MergeSpan span = sheet.getMergeSpan(4, 3);
        assertEquals(2, span.colCount);
        assertEquals(2, span.rowCount);
        // A cell outside B2:D4 has no span.
        assertNull(sheet.getMergeSpan(1, 2));
        assertEquals(3, sheet.getMergeColCount(2, 2));
        assertEquals(2, sheet.getMergeColCount(3, 3));
        assertTrue(sheet.isMergeStart(2, 2) && sheet.isMergeEnd(4, 4) && !sheet.isMergeEnd(2, 2));
        // Row 3 lies inside the merge's rows 2 to 4, while row 5 is below it.
        assertFalse(sheet.isRowFree(3));
        assertTrue(sheet.isRowFree(5));

        sheet.buildUserMerges();
        // The merge's top-left cell carries the tag, and a covered cell gives an empty string.
        assertEquals("first", sheet.getUserMergeTag(2, 2));
        assertEquals("", sheet.getUserMergeTag(3, 4));
        assertEquals(3, sheet.getUserMergeRows(2, 2));
        assertEquals(3, sheet.getUserMergeCols(2, 2));
        assertEquals(1, sheet.getUserMergeCols(1, 1));
    }
}
