package app.drawing.shape;

/**
 * Where a part of a shape sits: a ShapeLayout (position, size, rotation, flips) that also keeps
 * the position it started from (originX, originY).
 */
public class Xform extends ShapeLayout {
    /**
     * Only kept here. applyTo places the part by x and y.
     */
    public float originX = 0f;
    public float originY = 0f;
}
