/*
 * Checks that PageLayout.layoutItems passes its keys to the ItemLocator only after setOwner has
 * been given a Position and only for a non-empty area.
 */
package app.doc.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.docx.layout.ItemLocator;
import app.reader.Position;
import app.reader.ReaderView;

@RunWith(RobolectricTestRunner.class)
public class PageLayoutTest {

    /** Every key goes to the locator once the page has an owner and a non-empty area. */
    @Test
    public void registersKeysOnlyWithOwnerAndArea() {
        ItemLocator locator = new ItemLocator();
        PageLayout layout = new PageLayout(new ReaderView(), 0, locator);
        ArrayList<String> keys = new ArrayList<>(Arrays.asList("p1", "p2", "t1"));
        // There is no owner yet, so even a 100 x 100 area registers nothing.
        layout.layoutItems(keys, new RectF(0, 0, 100, 100));
        assertTrue(locator.getNames().isEmpty());

        layout.setOwner(new Position(0));
        // An empty RectF registers nothing, even with an owner.
        layout.layoutItems(keys, new RectF());
        assertTrue(locator.getNames().isEmpty());
        layout.layoutItems(keys, new RectF(0, 0, 100, 100));
        // The locator then holds the same keys in the same order.
        assertEquals(keys, locator.getNames());
    }
}
