package app.drawing.shape;

import app.graphics.PageCanvas;

/**
 * A shape's placement (DrawingML xfrm): its offset and size, its rotation about its centre in
 * degrees, and its flips; the unscaled width is the one kept while the shape is drawn scaled.
 */
public class Transform {
    public float x;
    public float y;
    public float width;
    public float height;
    public float unscaledWidth;
    public float rotation;
    public boolean flipHorizontal;
    public boolean flipVertical;

    /** Moves the canvas into the shape's box: offset, then rotation about the centre, then flips. */
    public void applyTo(PageCanvas canvas) {
        canvas.translate(x, y);
        if (rotation != 0) {
            // Rotates about the box's centre, after the move to the offset.
            canvas.rotate(rotation, width / 2, height / 2);
        }
        if (flipHorizontal) {
            // The move and then the mirror map local x to width - x, so the flipped shape stays in
            // its box. The vertical flip does the same with height.
            canvas.translate(width, 0);
            canvas.scale(-1, 1);
        }
        if (flipVertical) {
            canvas.translate(0, height);
            canvas.scale(1, -1);
        }
    }
}
