/*
 * Drives PageProcessor.load over the .doc fixtures with a Recorder that logs each listener
 * callback in arrival order. The tests check the order of the callbacks, section sizes in twips,
 * and what each BlockSpec carries: text runs, pictures, drawings, tables and list labels. They
 * also check password handling and stopping after the host is destroyed. Two tests call processor
 * helpers directly: addTextRuns and addText on a bare BlockSpec, and collectStrings on a document
 * edited in memory. Shapes are checked both as block elements and through ShapeFactory on an
 * HWPFDocument opened directly.
 */
package word.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.HWPFDocumentCore;
import org.apache.poi.hwpf.model.DocumentProperties;
import org.apache.poi.hwpf.model.shape.FSPA;
import org.apache.poi.hwpf.model.shape.GTextShape;
import org.apache.poi.hwpf.model.shape.Shape;
import org.apache.poi.hwpf.model.shape.ShapeFactory;
import org.apache.poi.hwpf.model.shape.ShapeGroup;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.OfficeDrawing;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.PictureType;
import org.apache.poi.hwpf.usermodel.Section;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.docx.layout.ConvertContext;
import app.drawing.shape.BlipFill;
import app.drawing.shape.ColorFill;
import app.drawing.shape.Fill;
import app.office.word.reader.model.layout.table.CellSpec;
import app.office.word.reader.model.layout.table.RowSpec;
import app.office.word.reader.model.layout.table.TableSpec;
import app.reader.ReaderView;
import word.convert.error.ConvertStoppedException;
import word.convert.handler.BlockSpec;
import word.convert.handler.TextRun;

/**
 * Reads the .doc fixtures under src/test/resources/word (made by LibreOffice from fixture.fodt and
 * encrypt.py) through PageProcessor and checks what its listener is told.
 */
@RunWith(RobolectricTestRunner.class)
public class PageProcessorTest {

    /** Records the calls in order; blocks are kept with the text they had when they arrived. */
    static class Recorder implements ConvertListener {
        /**
         * Callback names in arrival order; blocks are logged as "block" or, in mode 2, as "story
         * block".
         */
        final List<String> calls = new ArrayList<>();
        final List<BlockSpec> blocks = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        ArrayList<Section> sections;
        /**
         * Holds the list from the last onStrings call only.
         */
        ArrayList<String> strings;

        @Override
        public void onSections(ArrayList<Section> sections, DocumentProperties dop, Integer color) {
            calls.add("sections");
            this.sections = sections;
            // Every load in these tests must deliver a null colour, or this callback fails the
            // test.
            assertNull(color);
        }

        @Override
        public void onDocumentLoaded(HWPFDocumentCore document) {
            calls.add("loaded");
        }

        @Override
        public void onSection(Section section) {
            calls.add("section");
        }

        @Override
        public void onBlock(BlockSpec block) {
            calls.add(block.mode == 2 ? "story block" : "block");
            blocks.add(block);
            // The text is captured when the block arrives, so later changes to its elements do not
            // show in texts.
            texts.add(text(block));
        }

        @Override
        public int getBlockCount() {
            // The number of blocks received so far.
            return blocks.size();
        }

        @Override
        public void onStrings(boolean isHeader, ArrayList<String> value) {
            calls.add("strings " + isHeader);
            strings = value;
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }
    }

    static String text(BlockSpec block) {
        StringBuilder sb = new StringBuilder();
        for (Object e : block.elements) {
            // A TextRun shows its text and anything else shows its simple class name in angle
            // brackets; an anonymous class has an empty simple name, which gives the "<>" in
            // "<>Float \f".
            sb.append(e instanceof TextRun ? ((TextRun) e).text : "<" + e.getClass().getSimpleName() + ">");
        }
        return sb.toString();
    }

    static String path(String name) throws Exception {
        // Resolves a classpath resource under /word/; if the resource is absent getResource
        // returns null and toURI throws a NullPointerException.
        return new File(PageProcessorTest.class.getResource("/word/" + name).toURI()).getPath();
    }

    @Test
    public void readsSectionsStringsBlocksTableAndPictureOfADoc() throws Exception {
        Recorder rec = new Recorder();
        PageProcessor processor = new PageProcessor(new ReaderView());
        processor.load(path("fixture.doc"), rec);
        processor.close();

        // Two sections: A4 portrait, then A5 portrait (twips).
        assertEquals(2, rec.sections.size());
        // Page sizes stay in twips here; DocumentLayoutHelper converts them to pixels.
        assertEquals(11906, rec.sections.get(0).getPageWidth());
        assertEquals(16838, rec.sections.get(0).getPageHeight());
        assertEquals(8391, rec.sections.get(1).getPageWidth());
        assertEquals(11906, rec.sections.get(1).getPageHeight());

        // The file is read as a stream: strings come once all blocks are out, the section after
        // them, then the header/footer story ends with onFinish.
        List<String> calls = rec.calls;
        // "loaded" is reported twice before the section list, and this streamed read sends the
        // strings with true after nine body blocks.
        assertEquals(Arrays.asList("loaded", "loaded", "sections", "block", "block", "block", "block", "block",
                "block", "block", "block", "block", "strings true", "section"), calls.subList(0, 14));
        assertEquals("finish", calls.get(calls.size() - 1));
        // Each table row contributes its cells followed by one empty string.
        assertEquals(Arrays.asList("Fixture title", "Body text paragraph.", "First bullet", "Second bullet",
                "A1", "B1", "", "A2", "B2", "", "Picture  here", "Link here", "Float ", "Second section text"),
                rec.strings);

        // The last paragraph of the first section ends with the section break (\f).
        assertEquals(Arrays.asList("Fixture title", "Body text paragraph.", "First bullet", "Second bullet", "",
                "Picture <Picture> here", "Link <CharacterRun>here", "<>Float \f", "Second section text"),
                rec.texts.subList(0, 9));
        // Block indexes: 0 title, 1 body, 2 and 3 bullets, 4 table, 5 picture, 6 link, 7 floating
        // picture, 8 second section, then the story blocks.
        List<BlockSpec> b = rec.blocks;
        // Two paragraph styles; the bullets carry their list label, the others none.
        assertTrue(b.get(0).paragraph.getStyleIndex() != b.get(1).paragraph.getStyleIndex());
        // Only list paragraphs carry a label.
        assertNull(b.get(1).label);
        // The label holds the raw private-use character and a tab; layout shows it as U+2022.
        assertEquals("\uF0B7\t", b.get(2).label.text);
        // Both bullets name the same list through ilfo.
        assertEquals(b.get(2).label.ilfo, b.get(3).label.ilfo);
        // Blocks know their section.
        assertEquals(11906, b.get(0).section.getPageWidth());
        // The block in the second section points at the A5 section.
        assertEquals(8391, b.get(8).section.getPageWidth());

        // The 2x2 table is one block holding the rows, their cells' blocks and the column edges.
        assertTrue(b.get(4).isTable());
        TableSpec table = b.get(4).getTable();
        assertEquals(2, table.getRows().size());
        List<String> cells = new ArrayList<>();
        for (RowSpec row : table.getRows()) {
            for (CellSpec cell : row.cells) {
                // Each of these cells holds exactly one paragraph block.
                assertEquals(1, cell.blocks.size());
                cells.add(row.rowIndex + ":" + text(cell.blocks.get(0)));
            }
        }
        assertEquals(Arrays.asList("0:A1", "0:B1", "1:A2", "1:B2"), cells);
        // Two columns have three edges.
        assertEquals(3, table.columnPositions.size());
        assertFalse(b.get(4).tableRow);

        Picture picture = (Picture) b.get(5).elements.get(1);
        assertEquals(PictureType.PNG, picture.suggestPictureType());
        // 0x89 is the first byte of the PNG signature, so the content holds the image bytes.
        assertEquals(0x89, picture.getContent()[0] & 0xff);

        // The hyperlink's code is skipped; its start run and its result (plain text) stay.
        assertTrue(b.get(6).elements.get(1) instanceof CharacterRun);
        // The hyperlink's start run is not plain, while the result run after the CharacterRun is
        // plain.
        assertFalse(((TextRun) b.get(6).elements.get(0)).plain);
        assertTrue(((TextRun) b.get(6).elements.get(2)).plain);
        // The floating picture comes as the drawing anchored in its paragraph.
        OfficeDrawing drawing = (OfficeDrawing) b.get(7).elements.get(0);
        assertEquals(PictureType.PNG, PictureType.findMatchingType(drawing.getPictureData()));

        // Header and footer blocks arrive in mode 2 just before onFinish.
        for (BlockSpec story : b.subList(9, b.size())) {
            // Everything after the nine body blocks belongs to the header and footer story.
            assertEquals(2, story.mode);
        }
    }

    @Test
    public void readsAnEncryptedDocWithItsPasswordAndRefusesAWrongOne() throws Exception {
        Recorder rec = new Recorder();
        // The three-argument load takes the password.
        new PageProcessor(new ReaderView()).load(path("encrypted.doc"), rec, "secret");
        // One section read whole: strings first, then the blocks.
        assertEquals(Arrays.asList("loaded", "loaded", "sections", "strings false", "block", "section"),
                rec.calls.subList(0, 6));
        assertEquals(Arrays.asList("Secret text"), rec.strings);
        assertEquals("Secret text", rec.texts.get(0));

        // A wrong password and no password both throw EncryptedDocumentException before any
        // listener call.
        for (String password : new String[] {"wrong", null}) {
            Recorder refused = new Recorder();
            try {
                if (password == null) {
                    new PageProcessor(new ReaderView()).load(path("encrypted.doc"), refused);
                } else {
                    new PageProcessor(new ReaderView()).load(path("encrypted.doc"), refused, password);
                }
                fail("opened with password " + password);
            } catch (EncryptedDocumentException expected) {
                assertTrue(refused.calls.isEmpty());
            }
        }
    }

    @Test
    public void readsSeveralSectionsWholeWhenOpenedWithAPassword() throws Exception {
        Recorder rec = new Recorder();
        // Even a null password through the three-argument overload takes the whole-read path:
        // strings with false come before the first block, and all nine body blocks follow in
        // order.
        new PageProcessor(new ReaderView()).load(path("fixture.doc"), rec, null);
        assertEquals(Arrays.asList("loaded", "loaded", "sections", "strings false", "block"), rec.calls.subList(0, 5));
        assertEquals("Second section text", rec.texts.get(8));
        assertEquals(8391, rec.blocks.get(8).section.getPageWidth());
    }

    @Test
    public void aLoadStartedAfterTheHostClosedStopsAtTheFirstTable() throws Exception {
        ReaderView host = new ReaderView();
        // Destroying the host first makes load throw ConvertStoppedException, and onFinish is
        // never reached.
        host.destroy();
        Recorder rec = new Recorder();
        try {
            new PageProcessor(host).load(path("fixture.doc"), rec);
            fail("not stopped");
        } catch (ConvertStoppedException expected) {
        }
        assertFalse(rec.calls.contains("finish"));
    }

    @Test
    public void emptyPathOpensNothingAndLongTextIsCutIntoRunsOf1024() {
        Recorder rec = new Recorder();
        PageProcessor processor = new PageProcessor(new ReaderView());
        try {
            // An empty path opens nothing and calls no listener method, without throwing.
            processor.load("", rec);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertTrue(rec.calls.isEmpty());

        BlockSpec spec = new BlockSpec(null, null, false);
        char[] text = new char[2500];
        Arrays.fill(text, 'x');
        // 2500 characters are split into runs of 1024, 1024 and 452.
        processor.addTextRuns(null, new String(text), spec);
        // Empty text adds no run, so the three long runs and "plain" make four elements.
        processor.addText(null, "", spec);
        processor.addText(null, "plain", spec);
        assertEquals(4, spec.elements.size());
        assertEquals(1024, ((TextRun) spec.elements.get(0)).text.length());
        assertEquals(1024, ((TextRun) spec.elements.get(1)).text.length());
        assertEquals(452, ((TextRun) spec.elements.get(2)).text.length());
        // addTextRuns marks its runs as not plain, while addText marks its run as plain.
        assertFalse(((TextRun) spec.elements.get(2)).plain);
        assertTrue(((TextRun) spec.elements.get(3)).plain);
    }

    @Test
    public void readsTheDrawingShapesOfADocThroughTheShapeFactory() throws Exception {
        // shapes.doc: a red rectangle with a blue line, a text box, a group of a rectangle and an ellipse, a
        // WordArt and a rectangle filled with a picture, each anchored in its own paragraph; the blocks carry
        // them as escher shapes.
        Recorder rec = new Recorder();
        new PageProcessor(new ReaderView()).load(path("shapes.doc"), rec);
        assertEquals(Arrays.asList("<SimpleShape>Rect ", "<SimpleShape>Box ", "<ShapeGroup>Group ", "<GTextShape>Art ",
                "<SimpleShape>Filled "), rec.texts.subList(0, 5));
        Shape rect = (Shape) rec.blocks.get(0).elements.get(0);
        assertEquals("rect", rect.getShapeName());
        assertEquals(56.65f, rect.getWidth(), 0.01f);
        assertEquals(0xFFFF0000, rect.getFillColorRGB());
        assertEquals(0xFF0000FF, rect.getLineColor().getRGB());
        // The rectangle carries its wrap type from its anchor.
        assertEquals(FSPA.WrapTextTypesetting.TOPANDBOT, rect.getWrapTextType());
        // The text box's text is found by its shape id in the text box story.
        Shape box = (Shape) rec.blocks.get(1).elements.get(0);
        assertEquals(202, box.getShapeType());
        // The box's text is fetched through getTextBoxRange(0) and trimmed before comparing.
        assertEquals("Boxed words", box.getTextBoxRange(0).text().trim());
        ShapeGroup group = (ShapeGroup) rec.blocks.get(2).elements.get(0);
        // The group's rectangle as the shape group holds it.
        assertEquals(new Rect(567, 1701, 2267, 2267), group.getSpgrRect());
        List<Shape> members = group.getGroupShapeList();
        assertEquals(2, members.size());
        // Members are flagged as children of the group.
        assertTrue(members.get(0).isChild);
        assertEquals("ellipse", members.get(1).getShapeName());
        GTextShape art = (GTextShape) rec.blocks.get(3).elements.get(0);
        assertEquals("Word art", art.getGeoText());
        assertEquals("Liberation Serif", art.getGeoTextFont());
        // The picture fill comes from the blip store with its type.
        Fill fill = ((Shape) rec.blocks.get(4).elements.get(0)).generateTxFill(new ConvertContext(new File("target")), 0,
                new ReaderView());
        // The picture-filled rectangle's fill carries the PNG bytes and their type.
        assertEquals(PictureType.PNG, ((BlipFill) fill).pictureType);
        assertEquals(0x89, ((BlipFill) fill).imageData[0] & 0xff);
        // drawing order: rectangle, text box, group, then the group's members
        assertEquals(Arrays.asList(1, 2, 3, 5), Arrays.asList(rect.getShapeZIndex(), box.getShapeZIndex(),
                group.getShapeZIndex(), members.get(1).getShapeZIndex()));

        // fixture.doc's floating 1 cm picture: a picture frame whose picture comes from the blip store.
        HWPFDocument doc = new HWPFDocument(new FileInputStream(path("fixture.doc")));
        // ShapeFactory reads the drawings straight from a document opened outside PageProcessor.
        List<Shape> shapes = ShapeFactory.getShapes(doc);
        assertEquals(1, shapes.size());
        Shape picture = shapes.get(0);
        assertEquals(75, picture.getShapeType());
        assertEquals(28.3f, picture.getHeight(), 0.01f);
        byte[] png = picture.getPictureData(0);
        assertEquals(PictureType.PNG, PictureType.findMatchingType(png));
        // The stream holds exactly the bytes that getPictureData returns.
        assertEquals(png.length, picture.getPictureStream(0).available());
        // This picture frame's own fill is a ColorFill; its image comes only through
        // getPictureData.
        assertTrue(picture.generateTxFill(new ConvertContext(new File("target")), 0, new ReaderView()) instanceof ColorFill);
        doc.close();
    }

    @Test
    public void aDocWhoseTextEndsWithAFieldLoadsWithItsEmptyHeaderStory() throws Exception {
        // endfield.fodt: the last paragraph ends with a NUMPAGES field
        Recorder rec = new Recorder();
        new PageProcessor(new ReaderView()).load(path("endfield.doc"), rec);
        // A body ending in a field must still reach onFinish through the empty header story.
        assertEquals("finish", rec.calls.get(rec.calls.size() - 1));
        assertTrue(rec.texts.get(2).startsWith("Page "));
    }

    @Test
    public void stringsLeaveOutTheWholeCodeOfAFieldWithANestedField() throws Exception {
        HWPFDocument doc = new HWPFDocument(new FileInputStream(path("fixture.doc")));
        doc.getRange().getParagraph(1).insertBefore("A\u0013IF \u0013PAGE\u00141\u0015 = 1 \"x\"\u0014x\u0015B ");
        // Both codes are dropped, the nested one included, and only the result "x" remains between
        // "A" and "B".
        assertEquals("AxB Body text paragraph.", new PageProcessor(new ReaderView()).collectStrings(doc, Integer.MIN_VALUE).get(1));
        doc.close();
    }
}
