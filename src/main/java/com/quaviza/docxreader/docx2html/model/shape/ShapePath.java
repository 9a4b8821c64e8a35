/*
 * Turns a DrawingML preset geometry into an Android Path. The geometry is evaluated by a
 * ResultCallback over a frame as wide and high as the target, each path list's commands are
 * replayed into one Path by addPath, and the finished Path is moved to the target's top-left.
 * resolve does this for a shape object's outline or text rectangle and wraps it as an Outline. The
 * static outline methods do it for a RectF, with optional adjust values.
 */
package com.quaviza.docxreader.docx2html.model.shape;

import android.graphics.Path;
import android.graphics.RectF;

import org.apache.poi.external.and.awt.Shape;

import app.ooxml.names.TreeNode;
import office.core.tree.geometry.BaseGeometry;
import office.core.tree.geometry.GeometryFactory;
import office.core.tree.geometry.OverlayRenderer;
import office.core.tree.geometry.ResultCallback;
import office.core.tree.geometry.ShapePathList;

/**
 * The outline of one preset geometry, or of its text rectangle, resolved in a shape's frame.
 */
public class ShapePath {
    private final BaseGeometry geometry;
    private final boolean textRect;

    ShapePath(BaseGeometry geometry, boolean textRect) {
        this.geometry = geometry;
        this.textRect = textRect;
    }

    /** The outline at the shape's position and size, in points. */
    public Shape resolve(AutoShape shape) {
        // The frame is anchored at the origin and sized only by width and height; the shape's x
        // and y are added by the offset at the end.
        OverlayRenderer frame = new OverlayRenderer();
        frame.right = shape.width;
        frame.bottom = shape.height;
        ResultCallback result = new ResultCallback(frame);
        result.apply(geometry, null);
        Path path = new Path();
        if (textRect) {
            TreeNode r = geometry.getRect();
            // A preset with no text rectangle of its own uses the whole frame.
            if (r == null) {
                path.addRect(0, 0, (float) shape.width, (float) shape.height, Path.Direction.CW);
            } else {
                // The l, t, r and b guides are resolved with 0 as the size argument, where addPath
                // passes a path list's own width or height.
                path.addRect((float) result.resolveX(r.getAttribute("l"), 0), (float) result.resolveY(r.getAttribute("t"), 0),
                        (float) result.resolveX(r.getAttribute("r"), 0), (float) result.resolveY(r.getAttribute("b"), 0), Path.Direction.CW);
            }
        } else if (result.getTree() != null && result.getTree().children != null) {
            for (TreeNode p : result.getTree().children) {
                addPath(path, (ShapePathList) p, result);
            }
        }
        // Every coordinate so far is relative to the frame's origin, so a single offset places the
        // whole outline.
        path.offset((float) shape.x, (float) shape.y);
        return new ShapeGeometries.Outline(path);
    }

    /** The outline of the preset geometry prst at its default adjustments in rect, or null for an unknown preset. */
    public static Path outline(String prst, RectF rect) {
        return outline(prst, rect, null);
    }

    /**
     * The outline of the preset geometry prst in rect, at a DrawingML shape's own adjust values
     * (a:avLst) or, where it has none (null), at the preset's; null for an unknown preset.
     */
    public static Path outline(String prst, RectF rect, TreeNode avLst) {
        BaseGeometry geometry = prst == null ? null : GeometryFactory.create(prst);
        // A null or unknown preset name gives null, not an empty path.
        if (geometry == null)
            return null;
        OverlayRenderer frame = new OverlayRenderer();
        frame.right = rect.width();
        frame.bottom = rect.height();
        ResultCallback result = new ResultCallback(frame);
        result.apply(geometry, null, avLst);
        Path path = new Path();
        if (result.getTree() != null && result.getTree().children != null) {
            for (TreeNode p : result.getTree().children) {
                addPath(path, (ShapePathList) p, result);
            }
        }
        path.offset(rect.left, rect.top);
        return path;
    }

    private static void addPath(Path path, ShapePathList list, ResultCallback r) {
        if (list.children == null)
            return;
        // Each command's coordinates are resolved against this list's own width and height.
        long w = list.getWidth();
        long h = list.getHeight();
        // The current point, kept because arcTo has no start coordinates and begins wherever the
        // previous command ended.
        float[] pen = new float[2];
        for (TreeNode c : list.children) {
            switch (c.name) {
                case "moveTo":
                case "lnTo":
                    pen[0] = (float) r.resolveX(c.getAttribute("x"), w);
                    pen[1] = (float) r.resolveY(c.getAttribute("y"), h);
                    if (c.name.equals("moveTo"))
                        path.moveTo(pen[0], pen[1]);
                    else
                        path.lineTo(pen[0], pen[1]);
                    break;
                case "arcTo": {
                    float wr = (float) r.resolveX(c.getAttribute("wR"), w);
                    float hr = (float) r.resolveY(c.getAttribute("hR"), h);
                    // DrawingML angles are in 60000ths of a degree, so 5400000 becomes 90.
                    float start = (float) (r.resolveAngle(c.getAttribute("stAng")) / 60000.0);
                    float sweep = (float) (r.resolveAngle(c.getAttribute("swAng")) / 60000.0);
                    double a = Math.toRadians(start);
                    // The arc starts at the pen, so its centre lies one radius back along the
                    // start angle. For example, pen (100,50), wR = hR = 50 and stAng 0 give centre
                    // (50,50) and the oval (0,0)-(100,100).
                    float cx = (float) (pen[0] - wr * Math.cos(a));
                    float cy = (float) (pen[1] - hr * Math.sin(a));
                    path.arcTo(new RectF(cx - wr, cy - hr, cx + wr, cy + hr), start, sweep);
                    // The pen moves to the arc's end. In the example above, a 90 degree sweep ends
                    // at (50,100).
                    double e = Math.toRadians(start + sweep);
                    pen[0] = (float) (cx + wr * Math.cos(e));
                    pen[1] = (float) (cy + hr * Math.sin(e));
                    break;
                }
                case "quadBezTo":
                    // The end point is stored in the pen first, then used as the curve's target;
                    // the control point is resolved inline.
                    pen[0] = (float) r.resolveX(c.getAttribute("x2"), w);
                    pen[1] = (float) r.resolveY(c.getAttribute("y2"), h);
                    path.quadTo((float) r.resolveX(c.getAttribute("x1"), w), (float) r.resolveY(c.getAttribute("y1"), h), pen[0], pen[1]);
                    break;
                case "cubicBezTo":
                    // Only the last point, x3/y3, becomes the pen; both control points are
                    // resolved inline.
                    pen[0] = (float) r.resolveX(c.getAttribute("x3"), w);
                    pen[1] = (float) r.resolveY(c.getAttribute("y3"), h);
                    path.cubicTo((float) r.resolveX(c.getAttribute("x1"), w), (float) r.resolveY(c.getAttribute("y1"), h),
                            (float) r.resolveX(c.getAttribute("x2"), w), (float) r.resolveY(c.getAttribute("y2"), h), pen[0], pen[1]);
                    break;
                case "close":
                    path.close();
                    break;
                // Any other child element adds nothing to the path.
                default:
                    break;
            }
        }
    }
}
