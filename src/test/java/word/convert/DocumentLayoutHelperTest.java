/*
 * Feeds the .doc fixtures through PageProcessor into a Builder listener that turns the section
 * list into pixel-sized section infos and each body paragraph block into a layout row with
 * DocumentLayoutHelper. The tests lay rows out on Layer objects inside column rectangles and check
 * their text, their line breaking and how they carry on to the next page. They then draw the rows
 * into bitmaps and count inked or red pixels. read is also the loader DocFieldsTest uses.
 */
package word.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hwpf.HWPFDocumentCore;
import org.apache.poi.hwpf.model.DocumentProperties;
import org.apache.poi.hwpf.model.shape.Shape;
import org.apache.poi.hwpf.usermodel.Section;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.doc.shape.AbstractLayoutNode;
import app.doc.shape.ContextElementWriter;
import app.doc.shape.Layer;
import app.doc.shape.ShapeRecord;
import app.doc.shape.LoopPage;
import app.doc.shape.TextBlock;
import app.docx.layout.ConvertContext;
import app.drawing.shape.BorderInfo;
import app.drawing.shape.ParagraphProps;
import app.graphics.PageCanvas;
import app.reader.ReaderView;
import word.SectionInfo;
import word.convert.handler.BlockSpec;

/** DocumentLayoutHelper on the blocks PageProcessor reads from the .doc fixtures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentLayoutHelperTest {

    /** Builds the section infos and a row for each body paragraph, as a host does. */
    static class Builder extends PageProcessorTest.Recorder {
        /**
         * The context is shared with the helper; onDocumentLoaded stores the document on it, and
         * because "loaded" comes before "sections" and any block, the helper sees the document
         * before it builds anything.
         */
        final ConvertContext context = new ConvertContext(new File("target/doc-layout"));
        final DocumentLayoutHelper helper = new DocumentLayoutHelper(new ReaderView(), context);
        final List<AbstractLayoutNode> rows = new ArrayList<>();
        /**
         * Null until onSections has run.
         */
        ArrayList<SectionInfo> infos;

        @Override
        public void onDocumentLoaded(HWPFDocumentCore document) {
            context.document = document;
        }

        @Override
        public void onSections(ArrayList<Section> sections, DocumentProperties dop, Integer color) {
            infos = helper.buildSectionInfos(sections);
        }

        @Override
        public void onBlock(BlockSpec block) {
            // The superclass records every block and its text, so b.blocks holds all blocks while
            // rows holds only the body paragraphs.
            super.onBlock(block);
            // Story blocks (mode 2) and the table block are skipped, so row indexes fall behind
            // block indexes after the table: row 4 is block 5 (the picture) and row 6 is block 7
            // (the floating picture).
            if (block.mode == 0 && !block.isTable()) rows.add(helper.buildElement(block.section, block.paragraph, block));
        }
    }

    /**
     * Returns the builder after load has returned, holding everything the listener collected.
     */
    static Builder read(String name) throws Exception {
        Builder b = new Builder();
        new PageProcessor(new ReaderView()).load(PageProcessorTest.path(name), b);
        return b;
    }

    /**
     * Reads the first line of the row's laid-out page, so it is only meaningful after layoutChild.
     */
    static String text(AbstractLayoutNode row) {
        return ((TextBlock) row.getOwner()).getPage().nameAt(0);
    }

    @Test
    public void sectionsBecomePixelPagesAndParagraphsRowsThatBreakIntoLinesAndPages() throws Exception {
        Builder b = read("fixture.doc");
        // A4 then A5, twips at 15 a pixel
        assertEquals(2, b.infos.size());
        // Twips are divided by 15 and rounded: 11906 / 15 = 793.7 gives 794, 16838 / 15 = 1122.5
        // gives 1123, and 8391 / 15 = 559.4 gives 559.
        assertEquals(794, b.infos.get(0).pageWidth);
        assertEquals(1123, b.infos.get(0).pageHeight);
        assertEquals(559, b.infos.get(1).pageWidth);
        // A row's order is the end offset of its paragraph.
        assertEquals(b.rows.get(0).getOrder(), b.blocks.get(0).paragraph.getEndOffset());

        assertTrue(b.rows.get(0) instanceof LoopPage);
        Layer page = new Layer();
        RectF column = new RectF(0, 0, 600, 1000);
        // layoutChild returns true when the whole row fits in the column.
        assertTrue(b.rows.get(0).layoutChild(page, column, null, 0));
        assertEquals("Fixture title", text(b.rows.get(0)));
        // the bullet's label leads its text, the Symbol font's U+F0B7 shown as the bullet it stands for
        b.rows.get(2).layoutChild(page, column, null, 0);
        assertEquals("\u2022\tFirst bullet", text(b.rows.get(2)));

        // a narrow column breaks "Body text paragraph." at spaces, one line under the other
        AbstractLayoutNode body = b.rows.get(1);
        // The row above is passed as the previous sibling for this layout.
        assertTrue(body.layoutChild(page, column, b.rows.get(0), 0));
        // Height of the row laid out in the wide column, kept as the height of a single line.
        float line = body.measureAt(page, 0);
        assertTrue(body.layoutChild(page, new RectF(0, 0, 60, 1000), b.rows.get(0), 0));
        TextBlock block = (TextBlock) body.getOwner();
        // At 60 px wide each of the three words needs its own line, so the row is at least three
        // lines tall.
        assertTrue(body.measureAt(page, 0) >= 3 * line);
        assertEquals("Body text paragraph.", block.getPage().nameAt(0));
        // room for one line only: the rest goes on at level 1 (the next page)
        assertFalse(body.layoutChild(page, new RectF(0, 0, 60, line / 2), null, 0));
        Layer next = new Layer();
        // Level 1 continues the same block on a second Layer whose column starts at y 2000; its
        // first line is placed at that top.
        assertTrue(body.layoutChild(next, new RectF(0, 2000, 60, 3000), null, 1));
        assertEquals("Body text paragraph.", block.getPage().nameAt(0) + block.getPage().nameAt(1));
        assertEquals(2000, block.getPage().boundsAt(1).top, 0);
        assertTrue(block.getPage().contains(next));

        // drawn, the row inks its column
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // A white background makes inked() count every pixel the row drew in any other colour.
        bitmap.eraseColor(0xFFFFFFFF);
        b.rows.get(0).layoutChild(page, new RectF(0, 0, 100, 100), null, 0);
        b.rows.get(0).draw(new PageCanvas(bitmap));
        assertTrue(inked(bitmap) > 0);
        // the inline picture (a red square) stands in its line, written to the picture store
        Bitmap picture = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        b.rows.get(4).layoutChild(page, new RectF(0, 0, 300, 100), null, 0);
        b.rows.get(4).draw(new PageCanvas(picture));
        int red = 0;
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 300; x++)
                if (picture.getPixel(x, y) == 0xFFFF0000) red++;
        // More than 100 exactly opaque red pixels means the picture was drawn, not just a border
        // or an outline.
        assertTrue(red > 100);
        // the floating picture is drawn at its anchor's rectangle by the paragraph's writer
        assertTrue(b.rows.get(6) instanceof ContextElementWriter);
        Bitmap floating = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        b.rows.get(6).layoutChild(page, new RectF(0, 0, 800, 400), null, 0);
        b.rows.get(6).draw(new PageCanvas(floating));
        red = 0;
        for (int y = 0; y < 400; y++)
            for (int x = 0; x < 800; x++)
                if (floating.getPixel(x, y) == 0xFFFF0000) red++;
        assertTrue(red > 100);
    }

    @Test
    public void aParagraphWithShapesBecomesAWriterThatDrawsThemWithItsText() throws Exception {
        Builder b = read("shapes.doc");
        AbstractLayoutNode rect = b.rows.get(0);
        assertTrue(rect instanceof ContextElementWriter);
        // The writer lays out its text and its shape in one call.
        assertTrue(rect.layoutChild(new Layer(), new RectF(0, 0, 300, 300), null, 0));
        assertEquals("Rect ", text(rect));
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        rect.draw(new PageCanvas(bitmap));
        RectF r = ShapeRecord.boundsOf((Shape) b.blocks.get(0).elements.get(0));
        // The red fill must cover the centre of the rectangle's own bounds, taken from the escher
        // shape in the block.
        assertEquals(0xFFFF0000, bitmap.getPixel((int) r.centerX(), (int) r.centerY()));
    }

    @Test
    public void paragraphPropsMatchOnBordersKeepLinesSpacingAndHangingIndent() {
        // A helper with no loaded document is enough to compare props and build section infos.
        DocumentLayoutHelper helper = new DocumentLayoutHelper(new ReaderView(), new ConvertContext(new File("target")));
        ParagraphProps a = new ParagraphProps();
        ParagraphProps b = new ParagraphProps();
        a.lineSpacing = new Float(240);
        b.lineSpacing = new Float(240);
        assertTrue(helper.sameParagraphProps(a, b));
        // any two non-negative first-line indents match; hanging ones must be equal
        a.firstLineIndent = 100;
        b.firstLineIndent = 200;
        assertTrue(helper.sameParagraphProps(a, b));
        a.firstLineIndent = -100;
        assertFalse(helper.sameParagraphProps(a, b));
        b.firstLineIndent = -100;
        assertTrue(helper.sameParagraphProps(a, b));
        // A top border on one side only makes the props differ.
        a.top = new BorderInfo();
        assertFalse(helper.sameParagraphProps(a, b));
        assertFalse(helper.sameParagraphProps(a, null));
        // Null sections give null, while an empty list gives an empty list.
        assertNull(helper.buildSectionInfos(null));
        assertTrue(helper.buildSectionInfos(new ArrayList<Section>()).isEmpty());
    }

    static int inked(Bitmap bitmap) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if ((bitmap.getPixel(x, y) & 0xFFFFFF) != 0xFFFFFF) n++;
        return n;
    }
}
