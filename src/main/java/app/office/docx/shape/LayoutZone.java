package app.office.docx.shape;

import android.graphics.RectF;

/** The area of a page that a page item's content is laid out in. */
public class LayoutZone {
    /**
     * Held as given, not copied, so later changes to the RectF show here.
     */
    public final RectF bounds;

    public LayoutZone(RectF bounds) {
        this.bounds = bounds;
    }
}
