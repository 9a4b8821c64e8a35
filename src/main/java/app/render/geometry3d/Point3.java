package app.render.geometry3d;

/**
 * A point of the 3D chart scene: x runs in depth (towards the viewer), y to the right and z up.
 * A projected point holds the canvas position in x and y and its nearness to the viewer in z.
 */
public class Point3 {
    public final double x;
    public final double y;
    public final double z;

    public Point3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** This point moved by (dx, dy, dz). */
    public Point3 offset(double dx, double dy, double dz) {
        // Returns a new point and leaves this one alone. The fields are final, so a Point3 never
        // changes.
        return new Point3(x + dx, y + dy, z + dz);
    }
}
