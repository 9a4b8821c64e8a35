package app.text.style;

import android.graphics.RectF;

import app.graphics.PageCanvas;

/**
 * A decoration that ShapeRenderer draws over a shape's shadow and glow, and the room it takes
 * around the shape.
 */
public interface ShapeDecoration {
    void draw(PageCanvas canvas, DrawState state);

    /**
     * Takes the shape's own bounds and gives the area the decoration covers around them.
     */
    RectF getBounds(RectF shapeBounds);
}
