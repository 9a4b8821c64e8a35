package a.f.sheet;

/** A sheet whose drawings share one drawing context (their colour scheme and package). */
public interface ShapeSheet {
    /**
     * Typed as Object, so each caller casts it to the context it expects.
     */
    Object getShapeContext();
}
