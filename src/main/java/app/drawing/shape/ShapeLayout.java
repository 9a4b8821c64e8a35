package app.drawing.shape;

import android.graphics.Canvas;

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
    public boolean flipX = false;
    public boolean flipY = false;

    /** Moves, rotates and flips canvas so that the shape draws from (0, 0) at its own size. */
    public void applyTo(Canvas canvas) {
        canvas.translate(x, y);
        // Rotates about the centre of the shape's own box, which is (x + width / 2, y + height /
        // 2) on the parent.
        if (rotation != 0f)
            canvas.rotate(rotation, width / 2f, height / 2f);
        if (flipX || flipY)
            canvas.scale(flipX ? -1f : 1f, flipY ? -1f : 1f, width / 2f, height / 2f);
    }

    /** The name PictureShape and ContentShape's effect call applyTo by. */
    public void draw(Canvas canvas) {
        applyTo(canvas);
    }
}
