package app.document.reader.dispatch.selection;

import android.graphics.RectF;
import android.os.Bundle;

/**
 * A selection as ReaderCallbackDispatcher.applyState reports it to the host: its mode (single or
 * multi), its rectangle on the page, whether it can be edited, and a flag passed through as the
 * callback's third argument.
 */
public class MotionState {
    public int type;
    public RectF rect;
    public boolean extraFlag;
    public boolean editable;

    /** The rectangle's edges under "left", "top", "right" and "bottom", and the mode under "type". */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt("type", type);
        if (rect != null) {
            b.putFloat("left", rect.left);
            b.putFloat("top", rect.top);
            b.putFloat("right", rect.right);
            b.putFloat("bottom", rect.bottom);
        }
        return b;
    }
}
