package app.doc.chart.render3d.shape;

import app.render.geometry3d.Point3;
import app.render.geometry3d.Polygon;

/** A box with its lowest corner at corner and sides sizeX, sizeY, sizeZ along the axes: six faces. */
public class Box3D extends Polygon {
    public Box3D(Point3 corner, double sizeX, double sizeY, double sizeZ) {
        Point3[] c = new Point3[8];
        for (int i = 0; i < 8; i++) {
            // Bit 0 of i picks x, bit 1 picks y and bit 2 picks z. Example: c[5], binary 101, is
            // the corner plus sizeX and sizeZ.
            c[i] = corner.offset((i & 1) * sizeX, (i >> 1 & 1) * sizeY, (i >> 2) * sizeZ);
        }
        // Each face lists its corners in order round its edge. Example: the bottom goes 0, 1, 3,
        // 2.
        addFace(c[0], c[1], c[3], c[2]); // bottom
        addFace(c[4], c[5], c[7], c[6]); // top
        addFace(c[0], c[1], c[5], c[4]); // left (low y)
        addFace(c[2], c[3], c[7], c[6]); // right (high y)
        addFace(c[0], c[2], c[6], c[4]); // back (low x)
        addFace(c[1], c[3], c[7], c[5]); // front (high x)
    }
}
