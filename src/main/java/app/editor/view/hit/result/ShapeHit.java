package app.editor.view.hit.result;

import app.doc.shape.Layer;
import app.drawing.shape.Shape2;

/** A hit on a shape laid out in a line (a picture): the shape and the layer that holds it. */
public class ShapeHit extends HitResult {
    public final Layer layer;
    /**
     * Not final: null until setShape is called after construction.
     */
    public Shape2 shape;

    public ShapeHit(Layer layer) {
        this.layer = layer;
    }

    public void setShape(Shape2 shape) {
        this.shape = shape;
    }
}
