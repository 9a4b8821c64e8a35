package app.render.geometry3d;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.doc.chart.render3d.shape.Color3;
import app.office.chart.geometry3d.shape.EdgeSplit;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3D scene of a chart: the polygons added to it, projected onto the canvas in an oblique
 * view (the front stays flat, depth recedes up and to the right) and drawn far to near, each
 * face shaded by the light that falls on it.
 *
 * The world box from (0, 0, 0) to (extentX, extentY, extentZ) fills the bounds: x is the depth
 * (larger x nearer the viewer, extentX at the front), y runs to the right and z up.
 */
public class Scene {
    /** Canvas length of a unit of depth, as a part of a unit along y. */
    private static final double DEPTH_SHEAR = 0.5;
    /**
     * The direction towards the light, mostly from above. lit() divides by its length, so only the
     * ratios matter.
     */
    private static final double LIGHT_X = 0.55;
    private static final double LIGHT_Y = 0.3;
    private static final double LIGHT_Z = 0.78;

    private final RectF bounds;
    private final double extentX;
    /** Canvas units of a unit along y and z, and canvas offset of a unit of depth. */
    private final double scaleY;
    private final double scaleZ;
    private final double shiftX;
    private final double shiftY;
    private final ArrayList<Face> faces = new ArrayList<>();

    private static class Face {
        final Polygon polygon;
        final int color;
        final double order;

        Face(Polygon polygon, int color, double order) {
            this.polygon = polygon;
            this.color = color;
            this.order = order;
        }
    }

    public Scene(RectF bounds, double extentX, double extentY, double extentZ) {
        // Copied, so later changes to the caller's RectF don't move the scene.
        this.bounds = new RectF(bounds);
        this.extentX = extentX;
        // The depth is measured by the shorter of the units along y and z.
        double slant = DEPTH_SHEAR * Math.sqrt(0.5);
        // First fit the width with the extentY units plus the depth's slant; the height takes what
        // is left. For example, width 400, extentY 10 and extentX 2 give unitY = 400 / 10.707 ≈
        // 37.4.
        double unitY = bounds.width() / (extentY + extentX * slant);
        double unitZ = (bounds.height() - extentX * slant * unitY) / extentZ;
        // When the height would get the smaller unit, fit the height first instead and let the
        // width take the rest.
        if (unitZ < unitY) {
            unitZ = bounds.height() / (extentZ + extentX * slant);
            unitY = (bounds.width() - extentX * slant * unitZ) / extentY;
        }
        scaleY = unitY;
        scaleZ = unitZ;
        // shiftX and shiftY are equal, so the back moves as far right as up. In the example above
        // this is 0.354 * 37.4 ≈ 13.2 px per unit of depth.
        shiftX = slant * Math.min(unitY, unitZ);
        shiftY = shiftX;
    }

    /** The canvas length of a unit of depth, as a part of the shorter of the units along y and z. */
    public double getDepthShear() {
        return DEPTH_SHEAR;
    }

    /** How far the back of the scene stands from its front on the canvas: as much to the right as up. */
    public float getDepthOffset() {
        // extentX units of depth times the per-unit shift: extentX 2 with shiftX 13.2 gives about
        // 26 px.
        return (float) (extentX * shiftX);
    }

    /** The point on the canvas (x, y) and its nearness to the viewer (z: larger is nearer). */
    public Point3 project(Point3 p) {
        // Depth is counted from the front. At x = extentX there is no offset, and x = 0 sits
        // furthest up and to the right.
        double back = extentX - p.x;
        return new Point3(bounds.left + p.y * scaleY + back * shiftX, bounds.bottom - p.z * scaleZ - back * shiftY,
                nearness(p.x, p.y, p.z));
    }

    // Points on one line of sight, (1, shiftX / scaleY, shiftY / scaleZ) apart, meet on the canvas.
    private double nearness(double x, double y, double z) {
        return x + y * shiftX / scaleY + z * shiftY / scaleZ;
    }

    /**
     * Adds a polygon, or a solid's faces, in color; one with a missing corner (a point with no
     * value) is left out. Of a solid only the faces turned to the viewer are kept. Solids and polygons are drawn in the order of their nearest-to-origin corners,
     * farthest first, so a shape in front of another covers it.
     */
    public void addPolygon(Polygon polygon, Color3 color) {
        List<Polygon> parts = polygon.getFaces();
        double[] low = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] centre = new double[3];
        int count = 0;
        for (Polygon face : parts) {
            // A null corner drops the whole shape, not just that face, so a solid is never drawn
            // half built.
            if (face.getVertices().contains(null)) {
                return;
            }
            for (Point3 p : face.getVertices()) {
                low[0] = Math.min(low[0], p.x);
                low[1] = Math.min(low[1], p.y);
                low[2] = Math.min(low[2], p.z);
                centre[0] += p.x;
                centre[1] += p.y;
                centre[2] += p.z;
                count++;
            }
        }
        // No corners at all leaves nothing to order or draw.
        if (count == 0) {
            return;
        }
        // All faces of a shape share one order, so shapes cover each other as wholes.
        double order = nearness(low[0], low[1], low[2]);
        for (Polygon face : parts) {
            double[] n = normal(face.getVertices());
            double length = Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
            double light = 1;
            // A degenerate face (zero normal) keeps full light.
            if (length > 0) {
                if (polygon.isSolid()) {
                    double[] middle = middle(face.getVertices());
                    // Newell's normal follows the corner winding. Its dot product with the offset
                    // from the body's centre to the face's middle tells whether it points outward,
                    // whatever the winding.
                    double outward = (middle[0] - centre[0] / count) * n[0] + (middle[1] - centre[1] / count) * n[1]
                            + (middle[2] - centre[2] / count) * n[2];
                    double sign = outward < 0 ? -1 : 1;
                    // When the outward normal's nearness is not positive, the face looks away from
                    // the viewer and the rest of the convex body hides it.
                    if (sign * nearness(n[0], n[1], n[2]) <= 0) {
                        continue;
                    }
                    // A face turned away from the light gets 0 here, and so only the base half of
                    // the shade below.
                    light = Math.max(0, sign * lit(n) / length);
                } else {
                    // A lone polygon is lit on whichever side faces the light.
                    light = Math.abs(lit(n)) / length;
                }
                // Maps light 0..1 onto a shade of 0.5..1; for example 0.4 gives 0.7.
                light = 0.5 + 0.5 * light;
            }
            faces.add(new Face(face, color.shade(light), order));
        }
    }

    public void addPolygons(Polygon[] polygons, Color3 color) {
        for (Polygon polygon : polygons) {
            addPolygon(polygon, color);
        }
    }

    /** Adds the faces of a piece of an area, as one solid. */
    public void addPolygons(EdgeSplit split, Color3 color) {
        // Added as one shape, so all its faces share one draw order.
        addPolygon(split, color);
    }

    private static double lit(double[] n) {
        // The light's length is about 1.0004, and dividing by it makes this the cosine times the
        // normal's length.
        double l = Math.sqrt(LIGHT_X * LIGHT_X + LIGHT_Y * LIGHT_Y + LIGHT_Z * LIGHT_Z);
        return (n[0] * LIGHT_X + n[1] * LIGHT_Y + n[2] * LIGHT_Z) / l;
    }

    // Newell's normal of a polygon; zero for a line or a point.
    private static double[] normal(List<Point3> v) {
        double[] n = new double[3];
        for (int i = 0; i < v.size(); i++) {
            Point3 a = v.get(i);
            // The modulo closes the loop from the last corner back to the first.
            Point3 b = v.get((i + 1) % v.size());
            n[0] += (a.y - b.y) * (a.z + b.z);
            n[1] += (a.z - b.z) * (a.x + b.x);
            n[2] += (a.x - b.x) * (a.y + b.y);
        }
        return n;
    }

    private static double[] middle(List<Point3> v) {
        double[] m = new double[3];
        for (Point3 p : v) {
            m[0] += p.x / v.size();
            m[1] += p.y / v.size();
            m[2] += p.z / v.size();
        }
        return m;
    }

    /** Draws the faces far to near, each filled and edged in its shaded colour. */
    public void draw(Canvas canvas) {
        // A copy is sorted, so faces keeps its insertion order. List.sort is stable, so faces of
        // equal order, such as the faces of one solid, keep the order they were added in.
        ArrayList<Face> sorted = new ArrayList<>(faces);
        sorted.sort((a, b) -> Double.compare(a.order, b.order));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Face face : sorted) {
            Path path = new Path();
            List<Point3> vertices = face.polygon.getVertices();
            for (int i = 0; i < vertices.size(); i++) {
                Point3 p = project(vertices.get(i));
                if (i == 0) {
                    path.moveTo((float) p.x, (float) p.y);
                } else {
                    path.lineTo((float) p.x, (float) p.y);
                }
            }
            path.close();
            paint.setColor(face.color);
            // Stroking in the fill colour widens each face by half the stroke, so neighbouring
            // faces meet without a seam.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(path, paint);
        }
    }
}
