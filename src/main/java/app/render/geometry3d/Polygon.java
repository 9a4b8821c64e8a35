package app.render.geometry3d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A flat face of the scene, its corners in order. A solid (box, cylinder, pyramid, a slab of an
 * area) is a polygon made of several faces that close a convex body.
 */
public class Polygon {
    /**
     * Protected so that subclasses can build the outline directly. getVertices returns this live
     * list itself.
     */
    protected final ArrayList<Point3> vertices = new ArrayList<>();
    private final ArrayList<Polygon> faces = new ArrayList<>();

    public Polygon() {
    }

    public Polygon(Point3[] vertices) {
        Collections.addAll(this.vertices, vertices);
    }

    public void addVertex(Point3 vertex) {
        vertices.add(vertex);
    }

    public List<Point3> getVertices() {
        return vertices;
    }

    /** The faces to draw: the polygon itself, or a solid's faces. */
    public List<Polygon> getFaces() {
        // A plain polygon is its own single face, so callers can draw getFaces() without checking
        // isSolid().
        return faces.isEmpty() ? Collections.singletonList(this) : faces;
    }

    /** Whether the faces close a convex body, so that those turned away from the viewer are hidden. */
    public boolean isSolid() {
        return !faces.isEmpty();
    }

    /** Adds a face of a solid through the given corners and returns it. */
    protected Polygon addFace(Point3... corners) {
        // Each face gets its own vertex list, and the solid's own vertices stay untouched.
        Polygon face = new Polygon(corners);
        faces.add(face);
        return face;
    }
}
