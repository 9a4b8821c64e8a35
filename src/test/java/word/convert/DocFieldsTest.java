package word.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.doc.shape.AbstractLayoutNode;
import app.doc.shape.Layer;
import app.doc.shape.TextBlock;
import app.drawing.shape.PictureShape;
import app.graphics.PageCanvas;
import app.office.run.FieldRun;
import app.office.run.RenderItem;
import app.text.style.PageFieldType;

/** The fields of fields.doc (made from fields.fodt) laid out through ElementFactory and FieldProcessor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocFieldsTest {
    private static TextBlock laidOut(AbstractLayoutNode row) {
        // A 300 by 100 column at level 0 with no previous row; the bitmap drawn below has the same
        // size.
        row.layoutChild(new Layer(), new RectF(0, 0, 300, 100), null, 0);
        return (TextBlock) row.getOwner();
    }

    @Test
    public void eqFieldIsDrawnAsItsEquationPictureInItsParagraph() throws Exception {
        AbstractLayoutNode row = DocumentLayoutHelperTest.read("fields.doc").rows.get(0);   // Half { EQ \f(1,2) } here
        TextBlock block = laidOut(row);
        // U+FFFC, the object replacement character, holds the field's place in the line text; item
        // 1 is the run behind it.
        assertEquals("Half \uFFFC here", block.getPage().nameAt(0));
        FieldRun eq = (FieldRun) block.getPage().getItems().get(1);
        PictureShape picture = (PictureShape) eq.getShape();
        Bitmap image = BitmapFactory.decodeFile(picture.picFill.imagePath);
        assertTrue(image.getHeight() > image.getWidth());   // one over two
        assertEquals(12, picture.picFill.fillProvider.getFontSize());   // the run's 12 pt, not its 16 px
        // drawn, the numerator inks the line above the text's height
        Bitmap bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        row.draw(new PageCanvas(bitmap));
        int ink = 0;
        // Only rows in the top third of the picture's height are counted. The bitmap starts fully
        // transparent, so any alpha above 0 is drawn ink.
        for (int y = 0; y < picture.getHeight() / 3; y++)
            for (int x = 0; x < 300; x++)
                if (android.graphics.Color.alpha(bitmap.getPixel(x, y)) > 0) ink++;
        assertTrue(ink > 0);
    }

    /** layout.doc: Half { EQ \\f(1,2) }1/2 here: the result gives way to one equation, the code not read again. */
    @Test
    public void eqFieldWithAResultShowsOneEquation() throws Exception {
        TextBlock block = laidOut(DocumentLayoutHelperTest.read("layout.doc").rows.get(1));
        assertEquals("Half \uFFFC here", block.getPage().nameAt(0));
        FieldRun eq = (FieldRun) block.getPage().getItems().get(1);
        Bitmap image = BitmapFactory.decodeFile(((PictureShape) eq.getShape()).picFill.imagePath);
        assertTrue(image.getHeight() > image.getWidth());   // one over two, not "1/2 EQ 1/2"
    }

    @Test
    public void symbolFieldShowsItsCharacterAndPageFieldsKeepTheirMarkedResults() throws Exception {
        List<AbstractLayoutNode> rows = DocumentLayoutHelperTest.read("fields.doc").rows;
        // the SYMBOL field ends its paragraph: its character stands where the field began
        TextBlock symbol = laidOut(rows.get(1));
        assertEquals("Dot \u2022", symbol.getPage().nameAt(0));   // Symbol 0xB7 is the bullet; one character: no NUL without \\a
        assertTrue(symbol.isFinished());   // the run the renderer queued is laid out
        TextBlock pages = laidOut(rows.get(2));
        assertEquals("Page 1 of 1 pages", pages.getPage().nameAt(0));
        List<RenderItem> items = pages.getPage().getItems();
        // Only the runs marked as PAGE and NUMPAGES results carry a field type; item 3, between
        // them, keeps NONE.
        assertEquals(PageFieldType.PAGE, items.get(2).alignment);
        assertEquals(PageFieldType.NUMPAGES, items.get(5).alignment);
        assertEquals(PageFieldType.NONE, items.get(3).alignment);
    }
}
