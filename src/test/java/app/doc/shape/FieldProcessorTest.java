/*
 * Feeds field runs to a FieldProcessor the way a paragraph reader does, and checks what
 * processFieldEnd does to each field's runs. The helper opens a field, adds its instruction, an
 * optional separator and result runs, then gives the end run and asks processFieldEnd whether the
 * field closed. Each test instance has its own processor and TextBlock, so counters and the
 * block's page start fresh. The tests cover symbols, page and unknown fields, nesting, automatic
 * numbering and equations.
 */
package app.doc.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import app.document.util.AndroidHost;
import app.drawing.shape.PictureShape;
import app.office.run.FieldRun;
import app.office.run.RenderItem;
import app.text.style.MeasureContext;
import app.text.style.PageFieldType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldProcessorTest {
    /**
     * NATIVE graphics mode with a real application host lets the equation test decode and inspect
     * actual bitmap pixels.
     */
    private final AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
    private final FieldProcessor fields = new FieldProcessor();
    private final TextBlock block = new TextBlock(new MeasureContext());

    /**
     * Feeds one field as a paragraph reader does: begin, instruction, separator (when there is a
     * result), result runs, end; returns whether the end closed it.
     */
    private boolean field(FieldRun instruction, RenderItem... result) {
        FieldRun begin = new FieldRun(FieldProcessor.TYPE_BEGIN, null);
        // The begin run is made the open field before it is added, so the later runs attach to it.
        fields.setOpenField(begin);
        fields.addField(begin);
        fields.addField(instruction);
        // A separator is added only when there is a result, so result-less fields such as AUTONUM
        // and eq go straight from instruction to end.
        if (result.length > 0) fields.addField(new FieldRun(FieldProcessor.TYPE_SEPARATOR, null));
        for (RenderItem r : result) fields.addRun(r);
        FieldRun end = new FieldRun(FieldProcessor.TYPE_FIELD_END, null);
        // groupId 7 is a marker value, so the test can see that result runs take the end run's
        // group.
        end.groupId = 7;
        fields.addField(end);
        // The end must be the open field when processFieldEnd runs, or the processor would not see
        // the field closing.
        fields.setOpenField(end);
        return fields.processFieldEnd(FieldProcessor.TYPE_FIELD_END, block, host);
    }

    @Test
    public void symbolFieldPutsItsCharacterInTheBlockWithItsSizeAndFont() {
        FieldRun code = new FieldRun(FieldProcessor.TYPE_INSTRUCTION, "SYMBOL 61623 \\f Symbol \\s 12");
        RenderItem result = new RenderItem("\uF0B7");

        assertTrue(field(code, result));

        assertFalse(fields.hasOpenField());
        assertEquals('\u2022', code.getText().charAt(0));   // the Symbol font's 0xB7, a bullet
        assertFalse(code.hidden);
        // The symbol is rendered by adding the instruction run itself to the block's page.
        assertTrue(block.getPage().items.contains(code));
        assertEquals(16f, code.props.style.fontSize, 0f);   // 12 pt in the run's pixels (96 dpi)
        // Both the style size and the settings size are set, since they are read by different
        // stages.
        assertEquals(16f, code.props.settings.fontSize, 0f);   // the size the line breaker reads
        assertEquals("Symbol", code.props.style.fontFace.getFace());
        // the result stays shown, heads the removed markers and joins the end's group
        assertFalse(result.hidden);
        // The instruction run becomes groupHead of the result, which stays visible.
        assertSame(result, code.groupHead);
        assertEquals(7, result.groupId);
    }

    @Test
    public void pageFieldsMarkTheirResultAndUnknownFieldsKeepIt() {
        RenderItem page = new RenderItem("3");
        // Leading and trailing spaces and the MERGEFORMAT switch are tolerated around the field
        // name.
        assertTrue(field(new FieldRun(FieldProcessor.TYPE_INSTRUCTION, " PAGE \\* MERGEFORMAT "), page));
        RenderItem count = new RenderItem("9");
        assertTrue(field(new FieldRun(FieldProcessor.TYPE_INSTRUCTION, "NUMPAGES \\* MERGEFORMAT"), count));
        RenderItem link = new RenderItem("here");
        FieldRun code = new FieldRun(FieldProcessor.TYPE_INSTRUCTION, "HYPERLINK \"x\"");
        assertTrue(field(code, link));

        assertEquals(PageFieldType.PAGE, page.alignment);
        assertEquals(PageFieldType.NUMPAGES, count.alignment);
        // An unknown field such as HYPERLINK leaves its result unmarked and visible.
        assertEquals(PageFieldType.NONE, link.alignment);
        assertFalse(link.hidden);
        // None of these three fields needed a renderer, so the block still has no page.
        assertNull(block.getPage());   // no renderer ran
        // a run outside any field is not queued, so the next field pairs on its own
        fields.addRun(new RenderItem("plain"));
        assertTrue(field(new FieldRun(FieldProcessor.TYPE_INSTRUCTION, "PAGE"), new RenderItem("4")));
    }

    @Test
    public void aFieldInAnotherFieldsResultIsResolvedWithTheOuterOne() {
        FieldRun[] outer = {new FieldRun(FieldProcessor.TYPE_BEGIN, null),
                new FieldRun(FieldProcessor.TYPE_INSTRUCTION, "HYPERLINK \"x\""), new FieldRun(FieldProcessor.TYPE_SEPARATOR, null)};
        FieldRun[] inner = {new FieldRun(FieldProcessor.TYPE_BEGIN, null),
                new FieldRun(FieldProcessor.TYPE_INSTRUCTION, "PAGE"), new FieldRun(FieldProcessor.TYPE_SEPARATOR, null)};
        RenderItem page = new RenderItem("2"), text = new RenderItem(" of the book");
        fields.setOpenField(outer[0]);
        for (FieldRun f : outer) fields.addField(f);
        for (FieldRun f : inner) fields.addField(f);
        fields.addRun(page);
        FieldRun innerEnd = new FieldRun(FieldProcessor.TYPE_FIELD_END, null);
        fields.addField(innerEnd);
        fields.setOpenField(innerEnd);
        // The inner field's end returns false because the outer field is still open, so its runs
        // wait until the outer end.
        assertFalse(fields.processFieldEnd(FieldProcessor.TYPE_FIELD_END, block, host));  // left for the outer field
        fields.addRun(text);
        FieldRun outerEnd = new FieldRun(FieldProcessor.TYPE_FIELD_END, null);
        fields.addField(outerEnd);
        fields.setOpenField(outerEnd);
        assertTrue(fields.processFieldEnd(FieldProcessor.TYPE_FIELD_END, block, host));

        // The inner PAGE result is still marked after the outer field resolves both fields
        // together.
        assertEquals(PageFieldType.PAGE, page.alignment);
        assertFalse(page.hidden);
        assertEquals(PageFieldType.NONE, text.alignment);
        assertFalse(text.hidden);
        assertFalse(fields.hasOpenField());
    }

    @Test
    public void autoNumberFieldsCountInTheirDocument() {
        FieldRun first = new FieldRun(FieldProcessor.TYPE_INSTRUCTION, "AUTONUM");
        FieldRun second = new FieldRun(FieldProcessor.TYPE_INSTRUCTION, "AUTONUM \\s :");
        FieldRun outline = new FieldRun(FieldProcessor.TYPE_INSTRUCTION, "AUTONUMOUT");
        // These fields have no result runs, so the generated number becomes the instruction run's
        // text.
        field(first);
        field(second);
        field(outline);
        FieldRun otherDocument = new FieldRun(FieldProcessor.TYPE_INSTRUCTION, "AUTONUM");
        // A new test instance brings a new processor, so its AUTONUM count starts at 1 again.
        new FieldProcessorTest().field(otherDocument);

        assertEquals("1.", first.getText());
        // The \s switch replaces the default "." after the number with ":".
        assertEquals("2:", second.getText());
        // AUTONUMOUT numbers with Roman numerals.
        assertEquals("I.", outline.getText());
        assertEquals("1.", otherDocument.getText());
    }

    @Test
    public void equationFieldBecomesAPictureInTheRunsColour() {
        FieldRun code = new FieldRun(FieldProcessor.TYPE_INSTRUCTION, "eq \\f(1,2)");
        // The run is coloured red so the drawn pixels can be checked for that colour below.
        code.props.style.color = Color.RED;

        assertTrue(field(code));

        assertFalse(code.hidden);
        PictureShape picture = (PictureShape) code.getFrame().shape;
        Bitmap png = BitmapFactory.decodeByteArray(picture.picFill.imageData, 0, picture.picFill.imageData.length);
        // The picture's bounds width matches the width of the PNG that was produced.
        assertEquals(picture.getCurrentBounds().width, png.getWidth(), 0f);
        // A fraction stacks 1 over 2, so the image is taller than it is wide.
        assertTrue(png.getHeight() > png.getWidth());   // one over two
        int red = 0;
        for (int y = 0; y < png.getHeight(); y++)
            for (int x = 0; x < png.getWidth(); x++) {
                int c = png.getPixel(x, y);
                // Transparent pixels are background and are skipped, and every drawn pixel must
                // have zero green.
                if (Color.alpha(c) == 0) continue;
                assertEquals(0, Color.green(c));
                if (Color.red(c) > 200) red++;
            }
        assertTrue(red > 0);
    }

    @Test
    public void equationThatDoesNotParseLeavesTheFieldAsItWas() {
        // The closing parenthesis is missing, so the equation fails to parse.
        FieldRun code = new FieldRun(FieldProcessor.TYPE_INSTRUCTION, "eq \\f(1,2");
        assertTrue(field(code));
        assertNull(code.getFrame());
        // The block is fresh for this test instance, so its page can only have come from this
        // field.
        assertNotNull(block.getPage());
    }

    @Test
    public void symbolFieldTakesAFractionalPointSize() {
        FieldRun code = new FieldRun(FieldProcessor.TYPE_INSTRUCTION, "SYMBOL 183 \\s 10.5 \\f Symbol");
        assertTrue(field(code));
        // The size must not be truncated: 10.5 × 4/3 gives 14, where 10 would give 13.33.
        assertEquals(14f, code.props.style.fontSize, 0f);   // 10.5 pt in the run's pixels (96 dpi)
        assertEquals('\u2022', code.getText().charAt(0));
    }

    @Test
    public void aFieldInsideANestedFieldKeepsTheMiddleFieldsRunsInIt() {
        RenderItem count = new RenderItem("9"), page = new RenderItem("3"), text = new RenderItem(" of the book");
        String[] codes = {"HYPERLINK \"x\"", "PAGE", "NUMPAGES"};
        for (String code : codes) {
            FieldRun begin = new FieldRun(FieldProcessor.TYPE_BEGIN, null);
            // Only the outermost begin becomes the open field. The two inner fields nest inside
            // it.
            if (!fields.hasOpenField()) fields.setOpenField(begin);
            fields.addField(begin);
            fields.addField(new FieldRun(FieldProcessor.TYPE_INSTRUCTION, code));
            fields.addField(new FieldRun(FieldProcessor.TYPE_SEPARATOR, null));
        }
        RenderItem[] after = {count, page, text};
        boolean closed = false;
        // Each end closes the innermost open field, so count goes to NUMPAGES, page to PAGE and
        // text to HYPERLINK.
        for (RenderItem run : after) {
            fields.addRun(run);
            FieldRun end = new FieldRun(FieldProcessor.TYPE_FIELD_END, null);
            fields.addField(end);
            fields.setOpenField(end);
            closed = fields.processFieldEnd(FieldProcessor.TYPE_FIELD_END, block, host);
        }
        // Only the last end, which closes HYPERLINK, returns true.
        assertTrue(closed);
        assertEquals(PageFieldType.NUMPAGES, count.alignment);
        assertEquals(PageFieldType.PAGE, page.alignment);
        assertEquals(PageFieldType.NONE, text.alignment);
    }
}
