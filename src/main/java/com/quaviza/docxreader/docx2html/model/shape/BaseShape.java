package com.quaviza.docxreader.docx2html.model.shape;

import app.reader.core.word.model.shape.ShapeNode;

import org.apache.poi.external.and.awt.Shape;
import org.apache.poi.external.and.awt.geom.Rectangle2D;

/**
 * A VML shape placed on the page: its type and its frame in points (from the style's margin-left,
 * margin-top, width and height), with the frame as its outline.
 */
public class BaseShape {
    protected final ShapeNode node;
    public double x;
    public double y;
    public double width;
    public double height;

    protected BaseShape(ShapeNode node) {
        this.node = node;
        ShapeProperties props = new ShapeProperties(node.attributes);
        // Values are divided by 20 to give points; 1440 becomes 72.
        x = props.getMarginLeft() / 20.0;
        y = props.getMarginTop() / 20.0;
        width = props.getMarginRight() / 20.0;
        height = props.getMarginBottom() / 20.0;
    }

    public int getShapeType() {
        return node.shapeType;
    }

    /** Whether the stroke ends in an arrow (endarrow other than none). */
    public boolean hasEndArrow() {
        // A missing endarrow attribute counts as no arrow, just like "none".
        String arrow = node.attributes.getAttribute("endarrow");
        return arrow != null && !arrow.equalsIgnoreCase("none");
    }

    public Shape getOutline() {
        return new Rectangle2D.Float((float) x, (float) y, (float) width, (float) height);
    }

    public Shape getTextRectOutline() {
        return getOutline();
    }
}
