/*
 * Renders sheet text and shapes into real bitmaps under Robolectric's native graphics and checks
 * pixel colours by bands of rows. The cases are a two-paragraph text block wrapped in a margin
 * frame, a text box shape with an outline, and a banded table whose last row grows to fit its
 * text. Each of these also drives selection or hit-testing and reads back the text. A last case
 * checks only cell placement after a vertical merge. Every pixel position follows from the bounds,
 * margins and sizes set up in that case.
 */
package app.sheet.shape;

import static com.quaviza.pptxreader.txtext.TxTextBodyDrawTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;

import com.quaviza.xlsxreader.txtext.TextBlock;
import com.quaviza.xlsxreader.txtext.TextBuffer;
import com.quaviza.xlsxreader.txtext.TxTextParagraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.drawing.shape.LineStyle;
import app.drawing.shape.ShapeBounds;
import app.drawing.shape.SolidFill;
import app.graphics.PageCanvas;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetTextDrawTest {

    /**
     * One paragraph with a single run in the given colour and font size; the colour is what the
     * pixel counts later look for.
     */
    private static TxTextParagraph paragraph(String text, int color, float size) {
        TextBuffer run = new TextBuffer();
        run.style.color = color;
        run.style.fontSize = size;
        run.setText(text);
        TxTextParagraph para = new TxTextParagraph();
        para.addBuffer(run);
        return para;
    }

    @Test
    public void textBlockWrapsItsParagraphsInTheFrameAndDrawsThemInTheirColours() {
        TextBlock block = new TextBlock();
        block.frameStyle.marginLeft = block.frameStyle.marginRight = 5;
        block.frameStyle.marginTop = 4;
        TxTextParagraph first = paragraph("Revenue by quarter and region", Color.RED, 18);
        TxTextParagraph second = paragraph("Total", Color.BLUE, 12);
        block.addParagraph(first);
        block.addParagraph(second);
        RectF frame = new RectF(0, 0, 130, 160);

        // Measured against a wide limit, the first paragraph fits on one line. applyStyle then
        // lays the block out in the 130-wide frame less its 5 + 5 margins. The height measured at
        // width 0 afterwards is expected to be at least two lines, with half a pixel of rounding
        // slack.
        float oneLine = first.measureHeight(1000);
        block.applyStyle(frame, 0);
        float wrapped = first.measureHeight(0);
        assertTrue(wrapped >= 2 * oneLine - 0.5f);
        // The measured height is the paragraphs' total height plus the top margin of 4.
        assertEquals(block.getTotalHeight() + 4, block.measureHeight(130), 0.01f);

        Bitmap bitmap = Bitmap.createBitmap(130, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        block.draw(new Canvas(bitmap), frame);
        // The first paragraph ends at the top margin plus its wrapped height. Red must lie above
        // that row and blue below it, with two rows of slack on each side.
        int split = 4 + Math.round(wrapped);
        assertTrue(count(bitmap, Color.RED, 4, split) > 50);
        assertEquals(0, count(bitmap, Color.RED, split + 2, 160));
        assertTrue(count(bitmap, Color.BLUE, split, split + 20) > 10);
        assertEquals(0, count(bitmap, Color.BLUE, 0, split - 2));

        // a drag over the whole frame selects the text of both paragraphs, in order
        block.selectRange(new Path(), 0, 0, 130, 150);
        assertEquals("Revenue by quarter and regionTotal", block.getSelectedText());
        // one from the lower left to the upper right runs from the upper end to the lower start
        block.selectRange(new Path(), 0, 150, 130, 0);
        String upward = block.getSelectedText();
        assertTrue(upward, upward.endsWith(" region") && !upward.startsWith("Revenue"));
    }

    @Test
    public void textBoxShapeDrawsItsOutlineAndTextAtItsPlaceAndSelectsItsText() {
        ExcelShape shape = new ExcelShape(false, null);
        TextBlock block = new TextBlock();
        block.addParagraph(paragraph("Hello sheet", Color.RED, 14));
        shape.setTextLayout(block);
        ShapeBounds bounds = new ShapeBounds();
        bounds.x = 20;
        bounds.y = 10;
        bounds.width = 120;
        bounds.height = 60;
        shape.setBaseBounds(bounds);
        // Text bounds are relative to the shape's position (20,10), so the text area spans rows 15
        // to 65, and the red run is looked for in rows 15 to 40.
        shape.textBounds.set(5, 5, 115, 55);
        shape.body = new LineStyle();
        shape.body.fill = new SolidFill(Color.BLACK);
        shape.body.width = 2;

        Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        shape.draw(new PageCanvas(bitmap));

        // The 2-wide outline covers the left edge at x 20 and the bottom edge at y 10 + 60 = 70.
        assertEquals(Color.BLACK, bitmap.getPixel(20, 40));
        assertEquals(Color.BLACK, bitmap.getPixel(80, 70));
        assertTrue(count(bitmap, Color.RED, 15, 40) > 30);
        assertEquals(0, count(bitmap, Color.RED, 0, 14) + count(bitmap, Color.RED, 40, 90));

        shape.selectRange(new Path(), 0, 0, 160, 90);
        assertEquals("Hello sheet", shape.getText());
    }

    /**
     * A table style part whose fallback fills with the given colour and draws a 2-wide black
     * bottom border.
     */
    private static TableBorder part(int fill) {
        TableBorder part = new TableBorder();
        part.fallback = new FallbackStyle();
        part.fallback.fill = new SolidFill(fill);
        LineStyle line = new LineStyle();
        line.fill = new SolidFill(Color.BLACK);
        line.width = 2;
        part.fallback.bottomBorder = line;
        return part;
    }

    @Test
    public void bandedTableDrawsHeaderAndBandFillsWithBordersAndGrowsARowToItsText() {
        // Three rows of 20 and three columns of 50, placed at (10,10). Row 0 covers y 10 to 30,
        // row 1 covers 30 to 50, row 2 starts at 50, and the columns end at x 160.
        TableShape table = new TableShape();
        table.style = new TableStyle();
        table.style.parts = new TableStyleParts();
        table.style.showFirstRow = true;
        table.style.bandedRows = true;
        table.style.parts.firstRowBorder = part(Color.BLUE);
        table.style.parts.oddRowBorder = part(Color.LTGRAY);
        table.style.parts.evenRowBorder = part(Color.YELLOW);
        table.rowCount = table.columnCount = 3;
        for (int r = 0; r < 3; r++) {
            List<CellShape> row = new ArrayList<>();
            for (int c = 0; c < 3; c++) row.add(new CellShape());
            table.rows.add(row);
            table.rowHeights.add(20f);
            table.colWidths.add(50f);
        }
        TextBlock text = new TextBlock();
        text.addParagraph(paragraph("a long note that wraps", Color.BLACK, 12));
        table.rows.get(2).get(1).setTextLayout(text);
        ShapeBounds bounds = new ShapeBounds();
        bounds.x = 10;
        bounds.y = 10;
        bounds.width = 150;
        bounds.height = 100;
        table.setBaseBounds(bounds);

        Bitmap bitmap = Bitmap.createBitmap(180, 140, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        table.draw(new PageCanvas(bitmap));

        // autoRowHeights is read after draw. The last row is expected to have grown, while the
        // first two keep 20 each, hence a total of 40 plus the last.
        float last = table.autoRowHeights.get(2);
        assertTrue("the row grows to its wrapped text", last > 20f);
        assertEquals(40f + last, table.totalHeight, 0.01f);
        // The header row is blue; the first row below it takes the odd band and the next one the
        // even band.
        assertEquals(Color.BLUE, bitmap.getPixel(35, 20));
        assertEquals(Color.LTGRAY, bitmap.getPixel(35, 40));
        assertEquals(Color.YELLOW, bitmap.getPixel(20, 55));
        // each band's bottom line; the next row's fill covers its lower half
        assertEquals(Color.BLACK, bitmap.getPixel(100, 29));
        assertEquals(Color.BLACK, bitmap.getPixel(100, 49));
        assertEquals(Color.YELLOW, bitmap.getPixel(100, 50));
        // x 170 is to the right of the table's end at 160.
        assertEquals(Color.WHITE, bitmap.getPixel(170, 40));
        assertTrue("the cell text is drawn", count(bitmap, Color.BLACK, 55, 130) > 20);

        Path hit = new Path();
        // (85,65) lies in column 1 (x 60 to 110) of row 2, the cell holding the text.
        assertTrue(table.hitTest(hit, 85, 65));
        assertEquals("a long note that wraps", table.getText());
    }

    @Test
    public void aCellAfterAVerticallyMergedOneStartsInItsOwnColumn() {
        TableShape table = new TableShape();
        for (int r = 0; r < 2; r++) {
            List<CellShape> row = new ArrayList<>();
            for (int c = 0; c < 2; c++) row.add(new CellShape());
            table.rows.add(row);
            table.rowHeights.add(20f);
            table.colWidths.add(50f);
        }
        // Cell (0,0) spans both rows, and the cell under it is marked as merged into it.
        // layoutCells must still place cell (1,1) in its own column at x 50 and in row 1 at y 20.
        table.rows.get(0).get(0).rowSpan = 2;
        table.rows.get(1).get(0).vMerged = true;
        table.layoutCells();
        CellShape next = table.rows.get(1).get(1);
        assertEquals(50f, next.xform.x, 0f);
        assertEquals(20f, next.xform.y, 0f);
    }
}
