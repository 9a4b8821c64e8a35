package com.quaviza.docxreader.docx2html.model.shape;

import android.graphics.Path;

import org.apache.poi.external.and.awt.Shape;
import org.apache.poi.external.and.awt.geom.Rectangle2D;
import org.apache.poi.hwpf.model.shape.ShapeTypes;

import office.core.tree.geometry.BaseGeometry;
import office.core.tree.geometry.GeometryFactory;

/** The outlines of the MSO shape types, taken from their DrawingML preset geometries. */
public class ShapeGeometries {

    /** An outline held as an Android path, in points. */
    public static class Outline implements Shape {
        public final Path path;

        public Outline(Path path) {
            this.path = path;
        }
    }

    /** The outline of a shape type, or null for a type without a preset. */
    public static ShapePath getPath(int shapeType) {
        BaseGeometry geometry = preset(shapeType);
        // False asks ShapePath for the drawn outline and not the text rectangle.
        return geometry == null ? null : new ShapePath(geometry, false);
    }

    /** The text rectangle of a shape type, or null for a type without a preset. */
    public static ShapePath getTextPath(int shapeType) {
        BaseGeometry geometry = preset(shapeType);
        return geometry == null ? null : new ShapePath(geometry, true);
    }

    private static BaseGeometry preset(int shapeType) {
        String name = ShapeTypes.typeName(shapeType);
        // There is no outline either when the type has no name or when the factory has no preset
        // of that name.
        return name == null ? null : GeometryFactory.create(name);
    }

    /** The part of an outline inside the rectangle. */
    public static Shape intersect(Shape outline, Rectangle2D.Float bounds) {
        Path clip = new Path();
        clip.addRect(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height, Path.Direction.CW);
        // The outline must be an Outline, because any other Shape fails this cast. The path is
        // copied so the caller's outline is left unchanged.
        Path result = new Path(((Outline) outline).path);
        result.op(clip, Path.Op.INTERSECT);
        return new Outline(result);
    }
}
