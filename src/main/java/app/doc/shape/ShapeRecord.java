package app.doc.shape;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hwpf.model.shape.Shape;

import app.drawing.shape.PictureShape;
import app.reader.Layouts;

/**
 * The drawing shapes and floating pictures anchored in one paragraph, with the place each takes
 * (FSPA rectangle, converted from twips to pixels), and the paragraph's text block (null when it
 * has no text).
 */
public class ShapeRecord {
    public final List<Shape> shapes;
    public final TextBlock text;
    /** The floating pictures, each placed at its bounds from the anchor's origin, or through its PositionSpec where it has one. */
    public final List<PictureShape> pictures = new ArrayList<>();
    /** A picture's anchor (a .docx wp:anchor: frames, offsets, alignments) and the wrap that keeps the text off it (none: the text runs over it). */
    public final Map<PictureShape, PositionSpec> positions = new IdentityHashMap<>();
    /**
     * Identity keys, as in the other maps: each picture object has its own entry even when two
     * compare equal.
     */
    public final Map<PictureShape, TextWrap> wraps = new IdentityHashMap<>();
    /** How each of the shapes is drawn: a DocShape for it (a group's: one for each member), placed from its anchor's top left. */
    public final Map<Shape, List<DocShape>> drawn = new IdentityHashMap<>();

    public ShapeRecord(List<Shape> shapes, TextBlock text) {
        // The list is kept as passed, not copied, so later changes to it show here.
        this.shapes = shapes;
        this.text = text;
    }

    /** The shape's rectangle in pixels, from its anchor's origin. */
    public static RectF boundsOf(Shape shape) {
        // Each edge is converted on its own, in RectF's left, top, right, bottom order.
        return new RectF(Layouts.toPixels(shape.getRectangleLeft()), Layouts.toPixels(shape.getRectangleTop()),
                Layouts.toPixels(shape.getRectangleRight()), Layouts.toPixels(shape.getRectangleBottom()));
    }
}
