/*
 * Mutable holder of three floats, nullable start and end values and two rects, filled by
 * LayoutNode's range reads.
 */
package app.doc.shape;

import android.graphics.RectF;

public class Metrics {
    public float x;
    public float y;
    public float z;
    public Float start = null;
    public Float end = null;
    public RectF inner;
    public RectF outer;
}
