package app.reader.core.word.model.shape;

/**
 * A VML shape of a Word document: its MSO shape type (o:spt, e.g. 5 for a triangle) and its
 * attributes and style.
 */
public class ShapeNode {
    public final int shapeType;
    /**
     * Both are set once, and ShapeAttributes offers no setter, so a node does not change after
     * construction.
     */
    public final ShapeAttributes attributes;

    public ShapeNode(int shapeType, ShapeAttributes attributes) {
        this.shapeType = shapeType;
        this.attributes = attributes;
    }
}
