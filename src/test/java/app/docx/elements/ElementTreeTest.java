/*
 * Checks where an ElementTree run's text size comes from: the TextStyle's size first, then the
 * paragraph's run settings, then a fixed default.
 */
package app.docx.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.column.TextStyle;
import app.text.style.TextLayoutSettings;

@RunWith(RobolectricTestRunner.class)
public class ElementTreeTest {

    /** A run's size: the text style's size wins, the paragraph's run properties fill in, 13.3333 without both. */
    @Test
    public void runSizeFallsBackFromTextStyleToParagraph() {
        ElementTree tree = new ElementTree();
        TextLayoutSettings paragraph = new TextLayoutSettings();
        paragraph.settings.fontSize = 21f;
        TextStyle style = new TextStyle();

        ElementTree.Run run = tree.newStyledRun("a", paragraph, style);
        // The style sets no size, so the paragraph's 21 is used for both results.
        assertEquals(21f, run.getTextSize(), 0f);
        assertEquals(Integer.valueOf(21), run.getFontSize());

        style.setSize(15.6f);
        assertEquals(15.6f, run.getTextSize(), 0.001f);
        // getTextSize keeps 15.6 unchanged, while getFontSize rounds it to 16.
        assertEquals(Integer.valueOf(16), run.getFontSize());

        ElementTree.Run bare = tree.newRun("b", null);
        // With no paragraph and no style, the text size is 13.3333 and getFontSize gives null.
        assertEquals(13.3333f, bare.getTextSize(), 0f);
        assertNull(bare.getFontSize());
    }
}
