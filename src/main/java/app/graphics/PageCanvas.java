package app.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;

import app.drawing.shape.ShapeHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The canvas that slides, sheets, documents and charts draw on: an Android Canvas that also
 * carries the drawing state the shapes, fills and lines read while they draw.
 */
public class PageCanvas extends Canvas {
    /** Filter that every fill and line applies to its paint (e.g. a highlight); null for none. */
    public ColorMatrixColorFilter colorFilter = null;
    /** Scale from document units to device pixels, used to pick the size images are decoded at. */
    public float scaleX = 1f;
    public float scaleY = 1f;
    /** Host whose children are drawn on this canvas. */
    public ShapeHost host = null;
    /** Layout context of the page being drawn. */
    public ShapeHost context = null;
    /** Layer (or page part) this canvas draws into. */
    public Object target = null;
    /** A search's text, whose matches the text boxes drawn on this canvas mark (TxTextBody.draw); null for none. */
    public String findText = null;
    /** The match that is marked as the current one, counted in the order they are drawn; -1 for none. */
    public int findCurrent = -1;
    /** The matches marked so far. */
    public int findCount = 0;

    /** A canvas drawing into bitmap; with null it has no backing bitmap yet. */
    public PageCanvas(Bitmap bitmap) {
        super();
        if (bitmap != null) {
            setBitmap(bitmap);
        }
    }

    /** Where query stands in text, ignoring case, each match after the one before; none for an empty query. */
    public static List<Integer> find(String text, String query) {
        List<Integer> found = new ArrayList<>();
        // Testing for an empty query in the loop condition makes an empty query return an empty
        // list. Without it, regionMatches would match a zero-length region at every index.
        for (int i = 0; !query.isEmpty() && i + query.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, query, 0, query.length())) {
                found.add(i);
                // Jumps to the match's last character, so the loop's i++ lands just past it and
                // matches never overlap. For example, "aa" in "aaaa" gives 0 and 2, not 0, 1 and
                // 2.
                i += query.length() - 1;
            }
        }
        return found;
    }
}
