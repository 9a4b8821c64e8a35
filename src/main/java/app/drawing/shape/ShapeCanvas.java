/*
 * Interface for drawing shapes with a host, geometry and bounds, for setting and querying
 * clipping, and for pushing state, reading an alpha level and getting a parent.
 */
package app.drawing.shape;

import android.graphics.RectF;

public interface ShapeCanvas {
    void drawShape(ShapeHost host, Object op, ShapeSpan geometry, RectF bounds);
    void setClip(ShapeHost host, boolean clip);
    void pushState(Object op);
    boolean isClipped();
    float getAlphaLevel();
    Object getParent();
}
