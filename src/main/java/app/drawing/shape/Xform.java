package app.drawing.shape;

import android.graphics.Canvas;

/**
 * Where a part of a shape sits: its position (x, y) and the position it started from (originX,
 * originY), its size, rotation in degrees about its centre, and flips.
 */
public class Xform {
    public float x = 0f;
    public float y = 0f;
    public float originX = 0f;
    public float originY = 0f;
    public float width = 0f;
    public float height = 0f;
    public float rotation = 0f;
    public boolean flipX = false;
    public boolean flipY = false;

    /** Moves, rotates and flips canvas so that the part draws from (0, 0) at its own size. */
    public void applyTo(Canvas canvas) {
        canvas.translate(x, y);
        if (rotation != 0f)
            canvas.rotate(rotation, width / 2f, height / 2f);
        if (flipX || flipY)
            canvas.scale(flipX ? -1f : 1f, flipY ? -1f : 1f, width / 2f, height / 2f);
    }
}
