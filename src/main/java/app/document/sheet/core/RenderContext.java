package app.document.sheet.core;

/**
 * Where the sheet's drawings go on the canvas: the scale of the canvas, the zoom of the view and
 * the document position at the view's origin.
 */
public class RenderContext {
    /**
     * Only scale is mutable and starts at 1; zoom and the offsets are fixed at construction.
     */
    public float scale = 1f;
    private final float zoom;
    private final float offsetX;
    private final float offsetY;

    public RenderContext(float zoom, float offsetX, float offsetY) {
        this.zoom = zoom;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public float getZoom() {
        return zoom;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }
}
