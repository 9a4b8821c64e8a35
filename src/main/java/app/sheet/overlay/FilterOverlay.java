package app.sheet.overlay;

import a.f.sheet.SheetContext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The mark of a column filter over its header cell; a tap inside it opens the filter's choices.
 */
public class FilterOverlay {

    final SheetContext context;
    /**
     * Held in unscaled sheet coordinates; draw maps it to the screen.
     */
    final RectF rect = new RectF();
    private final Paint paint = new Paint();

    public FilterOverlay(SheetContext context) {
        this.context = context;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff228b22);
    }

    public void setRect(RectF rect) {
        // The values are copied in, so the caller may reuse its rect afterwards.
        this.rect.set(rect);
    }

    /** Whether the sheet point (x, y) lies on the mark. */
    public boolean contains(float x, float y) {
        return rect.contains(x, y);
    }

    /** Draws the mark, the sheet shifted by the offsets and scaled by zoom. */
    public void draw(Canvas canvas, float xOffs, float yOffs, float zoom) {
        // Screen position = (sheet - offset) * zoom; for example, left 100, xOffs 40 and zoom 2
        // draw at 120.
        canvas.drawRect((rect.left - xOffs) * zoom, (rect.top - yOffs) * zoom,
                (rect.right - xOffs) * zoom, (rect.bottom - yOffs) * zoom, paint);
    }
}
