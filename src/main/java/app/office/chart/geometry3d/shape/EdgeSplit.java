package app.office.chart.geometry3d.shape;

import app.render.geometry3d.Point3;
import app.render.geometry3d.Polygon;

/**
 * One piece of a 3D area between two neighbouring points: the outline b0, b1, t1, t0 (bottom and
 * top at the piece's two ends, in the plane of constant x) drawn out depth towards the viewer,
 * split into its faces. A null bottom corner is an end where top and bottom meet, so the outline
 * is a triangle and that end has no side.
 */
public class EdgeSplit extends Polygon {
    private final Polygon[] polygons;

    public EdgeSplit(Point3 b0, Point3 b1, Point3 t1, Point3 t0, double depth) {
        // A missing bottom corner falls back to its top, so the bottom face still gets four
        // corners.
        Point3 bottom0 = b0 != null ? b0 : t0;
        Point3 bottom1 = b1 != null ? b1 : t1;
        // With b0 missing the outline is t0, bottom1, t1, and with b1 missing it is bottom0, t1,
        // t0.
        Point3[] outline = b0 == null ? new Point3[] {t0, bottom1, t1}
                : b1 == null ? new Point3[] {bottom0, t1, t0} : new Point3[] {b0, b1, t1, t0};
        Point3[] front = new Point3[outline.length];
        for (int i = 0; i < outline.length; i++) {
            // The front face is the outline moved by depth in the first coordinate.
            front[i] = outline[i].offset(depth, 0, 0);
        }
        // Far to near: back, bottom, the start side, top, the end side, front.
        polygons = new Polygon[] {
                addFace(outline),
                addFace(bottom0, bottom1, bottom1.offset(depth, 0, 0), bottom0.offset(depth, 0, 0)),
                b0 == null ? null : addFace(b0, t0, t0.offset(depth, 0, 0), b0.offset(depth, 0, 0)),
                addFace(t0, t1, t1.offset(depth, 0, 0), t0.offset(depth, 0, 0)),
                b1 == null ? null : addFace(b1, t1, t1.offset(depth, 0, 0), b1.offset(depth, 0, 0)),
                addFace(front)
        };
    }

    /** The faces, back, bottom, start side, top, end side and front; null for a side that is missing. */
    public Polygon[] getPolygons() {
        return polygons;
    }
}
