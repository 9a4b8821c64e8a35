/*
 * Builds a preset shape's drawing outline from its type. A geometry path is looked up in
 * ShapeGeometries, resolved against this shape, and clipped to the shape's x/y/width/height box.
 * When no path is registered for the type, the plain box is used instead.
 */
package com.quaviza.docxreader.docx2html.model.shape;

import app.reader.core.word.model.shape.ShapeNode;

import org.apache.poi.external.and.awt.Shape;
import org.apache.poi.external.and.awt.geom.Rectangle2D;

/**
 * Represents an autoshape like star, arrow, speech balloon etc.
 */
public class AutoShape extends BaseShape
{
    protected AutoShape(ShapeNode node) {
        super(node);
    }

    /**
     * 绘制的轮廓，一般这部函数只绘制了轮廓，内容一般会绘制在它里面
     *
     */
    @Override
    public Shape getOutline() {
        ShapePath path = ShapeGeometries.getPath(getShapeType());
        Rectangle2D.Float bounds = new Rectangle2D.Float((float) x, (float) y, (float) width, (float) height);
        String shapeTypeMessage = "getOutline getShapeType() = " + getShapeType();
        // A type with no registered geometry falls back to its bare bounding rectangle, so every
        // type still yields an outline.
        if (path == null) {
            return bounds;
        }

        String endArrowMessage = "getOutline has autoshapes hasEndArrow = " + this.hasEndArrow();

        // Clipping to the bounds drops any part of the resolved path that reaches past the shape's
        // box.
        return ShapeGeometries.intersect(path.resolve(this), bounds);
    }

    @Override
    public Shape getTextRectOutline() {
        // Works like getOutline, but uses the type's text-area path instead of its outline path;
        // the fallback and the clipping are the same.
        ShapePath path = ShapeGeometries.getTextPath(getShapeType());
        Rectangle2D.Float bounds = new Rectangle2D.Float((float) x, (float) y, (float) width, (float) height);
        String shapeTypeMessage = "getTextRectOutline getShapeType() = " + getShapeType();
        if (path == null) {
            return bounds;
        }
        return ShapeGeometries.intersect(path.resolve(this), bounds);
    }
}
