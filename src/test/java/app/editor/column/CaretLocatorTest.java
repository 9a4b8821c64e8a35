/*
 * Tests CaretLocator on a TextLine built from RenderItem runs, with every character 10 wide. Each
 * test builds its own line, so no state carries over between tests. The tests find carets by x
 * position and by column, insert text and line breaks, delete the character before the caret
 * (including a surrogate pair), and hit a picture run's shape. They also check justified and
 * centred offsets.
 */
package app.editor.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.doc.shape.Layer;
import app.drawing.shape.PictureShape;
import app.editor.text.measure.MeasureParams;
import app.editor.view.hit.result.ShapeHit;
import app.editor.view.layout.TextLine;
import app.office.run.RenderItem;
import app.text.style.TextSegment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaretLocatorTest {

    /** A segment over the whole run, each character 10 wide, trailing spaces counted apart. */
    private static TextSegment segment(RenderItem run) {
        TextSegment seg = new TextSegment(run, 0, 10);
        for (int i = 1; i < run.getLength(); i++) seg.recordCharWidth(i, 10);
        // The trimmed trailing space is why "ab cd " measures 50 rather than 60 in the justified
        // test.
        seg.trimTrailingSpaces();
        return seg;
    }

    private static TextLine line(float width, RenderItem... runs) {
        // The asserted bounds put character i of the line at x = 100 + 10 × i. The third argument
        // is the room the line has, used by the justify and centre checks.
        TextLine line = new TextLine(100, 50, width);
        for (RenderItem run : runs) line.addSegment(segment(run));
        return line;
    }

    @Test
    public void placesTheCaretByXAndByColumnAndEditsAtIt() {
        RenderItem hello = new RenderItem("Hello "), world = new RenderItem("world");
        CaretLocator locator = new CaretLocator(line(300, hello, world));
        MeasureParams params = new MeasureParams();

        LayoutNode node = new LayoutNode();
        // x 25 falls in the third character, "l", at 120..130. The call answers caret 3 with end
        // column 2, and the node spans 120..150 over "llo".
        assertEquals(3, locator.arrangeCaret(node, params, new Layer(), 25));
        assertEquals(2, node.getEndColumn());
        assertEquals(120f, node.bounds.left, 0.001f);
        assertEquals(150f, node.bounds.right, 0.001f);
        assertEquals("llo", node.label);
        assertSame(hello, node.startPage);

        // Past the text: after the last character, the span reaching back over "rld".
        LayoutNode end = new LayoutNode();
        locator.arrangeCaret(end, params, new Layer(), 500);
        // "Hello world" has 11 characters, so column 11 follows the last one, at 100 + 11 × 10 =
        // 210.
        assertEquals(11, end.getEndColumn());
        assertEquals(210f, end.bounds.left, 0.001f);
        assertEquals("rld", end.label);

        LayoutNode at = new LayoutNode();
        // Index 8 is character 2 of "world" (6 + 2), at 100 + 80 = 180. Index 12 lies past the 11
        // characters, so placement fails.
        assertTrue(locator.placeCaretAtIndex(at, params, 8, new Layer()));
        assertEquals(180f, at.bounds.left, 0.001f);
        assertSame(world, at.startPage);
        assertFalse(locator.placeCaretAtIndex(new LayoutNode(), params, 12, new Layer()));

        ArrayList<RenderItem> items = new ArrayList<>();
        // Offset 8 − 6 = 2 inside "world" gives "woXrld", and the run that took the text is
        // returned.
        assertSame(world, locator.insertText("X", new TextStyle(), 8, items, false));
        assertEquals("woXrld", world.getText());

        // The character before caret 3 ("l") goes, and the node moves back with it.
        LayoutNode caret = new LayoutNode();
        caret.setPosition(3);
        caret.setEndColumn(3);
        assertSame(hello, locator.findItemAt(3, 0, caret));
        assertEquals("Helo ", hello.getText());
        assertEquals(2, caret.getPosition());
        assertEquals(2, caret.getEndColumn());
        // At column 0 there is no character before the caret, so nothing is deleted and null comes
        // back.
        assertNull(locator.findItemAt(0, 0, caret));
    }

    @Test
    public void aLineBreakCutsTheRunAroundANewItem() {
        RenderItem run = new RenderItem("world");
        CaretLocator locator = new CaretLocator(line(300, run));
        ArrayList<RenderItem> items = new ArrayList<>();
        // With the last argument true, the run is cut at offset 2. items receives "wo", the break,
        // then a new run "rld", in that order.
        RenderItem added = locator.insertText("\n", new TextStyle(), 2, items, true);
        assertEquals(3, items.size());
        assertSame(run, items.get(0));
        assertSame(added, items.get(1));
        assertEquals("wo", run.getText());
        assertEquals("\n", added.getText());
        assertEquals("rld", items.get(2).getText());
    }

    @Test
    public void deletingAnEmojiTakesBothHalves() {
        // Three chars: "a" and the two surrogate halves of one emoji.
        RenderItem run = new RenderItem("a\uD83D\uDE00");
        CaretLocator locator = new CaretLocator(line(300, run));
        LayoutNode caret = new LayoutNode();
        caret.setPosition(3);
        // The caret after both halves moves to 1, not 2, because the pair is deleted whole.
        locator.findItemAt(3, 0, caret);
        assertEquals("a", run.getText());
        assertEquals(1, caret.getPosition());
    }

    @Test
    public void aTouchOnAPictureRunHitsItsShapeAndTypingGoesBesideIt() {
        RenderItem text = new RenderItem("ab"), picture = new RenderItem("\uFFFC");
        PictureShape shape = new PictureShape();
        picture.setLinked(shape);
        picture.drawX = 40;
        CaretLocator locator = new CaretLocator(line(300, text, picture));
        // x 25 falls in the third slot (20..30), the picture run, and yields its linked shape. x 5
        // falls on "a", a text run, and yields null.
        ShapeHit hit = (ShapeHit) locator.findShapeAt(new MeasureParams(), new Layer(), 25);
        assertSame(shape, hit.shape);
        assertNull(locator.findShapeAt(new MeasureParams(), new Layer(), 5));

        ArrayList<RenderItem> items = new ArrayList<>();
        // Index 3 follows the picture (text at 0 and 1, picture at 2). The typed text becomes a
        // new run after the picture and takes the picture's drawX of 40.
        RenderItem typed = locator.insertText("c", new TextStyle(), 3, items, false);
        assertEquals("c", typed.getText());
        assertEquals(40f, typed.drawX, 0f);
        assertSame(picture, items.get(0));
        assertSame(typed, items.get(1));
    }

    @Test
    public void aJustifiedLineSpreadsItsRoomOverItsCharacters() {
        TextLine line = line(110, new RenderItem("ab cd "));
        MeasureParams params = new MeasureParams();
        // 50 wide without the trailing space: 60 left over five characters.
        assertEquals(12f, line.measureOffset(params.style, 1, false), 0.001f);
        line.alignment = app.text.style.TextRun.ALIGN_CENTER;
        // Centred, the 60 px of free room splits evenly: (110 − 50) / 2 = 30 before the text.
        assertEquals(30f, line.getLeadingOffset(false), 0.001f);
    }
}
