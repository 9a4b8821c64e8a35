package app.drawing.shape;

import app.graphics.PageCanvas;

/**
 * Where a shape is drawn: its offset (x, y), size, rotation in degrees about its centre, and
 * flips.
 */
public class ShapeLayout {
    public float x = 0f;
    public float y = 0f;
    public float width = 0f;
    public float height = 0f;
    public float rotation = 0f;
    public boolean hasFlipX = false;
    public boolean hasFlipY = false;

    /** Moves, rotates and flips canvas so that the shape draws from (0, 0) at its own size. */
    public void draw(PageCanvas canvas) {
        canvas.translate(x, y);
        if (rotation != 0f)
            canvas.rotate(rotation, width / 2f, height / 2f);
        if (hasFlipX || hasFlipY)
            canvas.scale(hasFlipX ? -1f : 1f, hasFlipY ? -1f : 1f, width / 2f, height / 2f);
    }
}
