package app.drawing.shape;

/**
 * Where a hand-drawn path comes from (the argument of ShapeHost.getSegments).
 */
public interface PathSource {
}
