package app.drawing.ink;

import android.graphics.Path;

/**
 * One stroke of a hand-drawn path.
 */
public class PathSegment {
    /**
     * Each segment owns a new, empty Path that strokes are added to in place.
     */
    public Path path = new Path();
}
