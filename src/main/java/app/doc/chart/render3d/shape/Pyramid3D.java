package app.doc.chart.render3d.shape;

import app.render.geometry3d.Point3;
import app.render.geometry3d.Polygon;

/**
 * A pyramid on a rectangular base: the base's lowest corner at corner, sizeX by sizeY, and the apex
 * sizeZ above the base's centre; lying along y, the base sizeX by sizeZ and the apex sizeY to the
 * right of its centre.
 */
public class Pyramid3D extends Polygon {
    public Pyramid3D(Point3 corner, double sizeX, double sizeY, double sizeZ) {
        this(corner, sizeX, sizeY, sizeZ, false);
    }

    public Pyramid3D(Point3 corner, double sizeX, double sizeY, double sizeZ, boolean alongY) {
        Point3 b0 = corner;
        Point3 b1 = corner.offset(sizeX, 0, 0);
        Point3 b2 = alongY ? corner.offset(sizeX, 0, sizeZ) : corner.offset(sizeX, sizeY, 0);
        Point3 b3 = alongY ? corner.offset(0, 0, sizeZ) : corner.offset(0, sizeY, 0);
        Point3 apex = alongY ? corner.offset(sizeX / 2, sizeY, sizeZ / 2) : corner.offset(sizeX / 2, sizeY / 2, sizeZ);
        addFace(b0, b1, b2, b3);
        addFace(b0, b1, apex);
        addFace(b1, b2, apex);
        addFace(b2, b3, apex);
        addFace(b3, b0, apex);
    }
}
