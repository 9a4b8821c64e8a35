package app.drawing.shape;

import java.util.List;

/**
 * The text box of a shape; the outlines of its geometry also clip a picture drawn in the shape.
 */
public class TextFrame extends Shape2 {
    public ShapeGeom geometry = null;
    public Fill fill = null;

    /** Outlines of the text box, or null when it has no geometry. */
    public List<ShapeStyle> getStyles() {
        // Returns the geometry's own list, so changes to it change the geometry.
        return geometry != null ? geometry.shapes : null;
    }

    @Override
    public Fill getFill(ShapeHost host) {
        return fill;
    }
}
