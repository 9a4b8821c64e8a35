/*
 * Checks ViewState.needsRedraw against each of its triggers in turn: selection, an active layer
 * while the view is visible, a DynamicShape as the layer's content, and a pending refresh.
 */
package app.doc.shape;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.drawing.shape.DynamicShape;

@RunWith(RobolectricTestRunner.class)
public class ViewStateTest {

    /** Selected, shown-and-active, changing by itself, or marked for refresh: redraw; else not. */
    @Test
    public void redrawRules() {
        ViewState state = new ViewState();
        state.setSelected(true);
        assertTrue(state.needsRedraw());

        state.setSelected(false);
        Layer layer = new Layer();
        // A page whose layer is inactive, with nothing selected, needs no redraw.
        state.setPage(layer, 0, new RectF());
        assertFalse(state.needsRedraw());
        layer.active = true;
        assertTrue(state.needsRedraw());
        state.setVisible(false);
        // Once hidden, an active layer no longer triggers a redraw.
        assertFalse(state.needsRedraw());
        layer.content = new DynamicShape() { };
        assertTrue(state.needsRedraw());
        layer.content = null;
        // With the content cleared, only the refresh request remains to trigger a redraw.
        layer.refresh();
        assertTrue(state.needsRedraw());
    }
}
