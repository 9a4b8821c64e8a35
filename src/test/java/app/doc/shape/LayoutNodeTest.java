package app.doc.shape;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.text.style.MeasureContext;

/** The per-tag ranges a layout node records and reads back. */
@RunWith(RobolectricTestRunner.class)
public class LayoutNodeTest {

    /** A first value equal to the recorded x is dropped: the next value sets both start and end. */
    @Test
    public void aValueEqualToTheRecordedXSetsNothing() {
        TextBlock node = new TextBlock(new MeasureContext());
        node.setRange(5, 0, 0, 1);
        node.updateRange(5, 1, false);
        node.updateRange(8, 1, false);
        Metrics values = new Metrics();
        node.readRangeEnd(values, 1);
        assertEquals(8f, values.start, 0f);
        assertEquals(8f, values.end, 0f);
    }
}
