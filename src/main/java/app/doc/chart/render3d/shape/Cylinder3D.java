package app.doc.chart.render3d.shape;

import app.render.geometry3d.Point3;
import app.render.geometry3d.Polygon;

/**
 * An upright elliptic cylinder: its base centred at centre with radii radiusX and radiusY, height
 * up, its round side made of segments flat strips; lying along y, radiusY is the radius along z and
 * height runs to the right.
 */
public class Cylinder3D extends Polygon {
    public Cylinder3D(Point3 centre, double radiusX, double radiusY, double segments, double height) {
        this(centre, radiusX, radiusY, segments, height, false);
    }

    public Cylinder3D(Point3 centre, double radiusX, double radiusY, double segments, double height, boolean alongY) {
        int n = Math.max(3, (int) segments);
        Point3[] bottom = new Point3[n];
        Point3[] top = new Point3[n];
        for (int i = 0; i < n; i++) {
            double a = 2 * Math.PI * i / n;
            bottom[i] = alongY ? centre.offset(radiusX * Math.cos(a), 0, radiusY * Math.sin(a))
                    : centre.offset(radiusX * Math.cos(a), radiusY * Math.sin(a), 0);
            top[i] = alongY ? bottom[i].offset(0, height, 0) : bottom[i].offset(0, 0, height);
        }
        addFace(bottom);
        addFace(top);
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            addFace(bottom[i], bottom[j], top[j], top[i]);
        }
    }
}
