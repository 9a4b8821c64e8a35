package office.core.tree.geometry;

/** A cubicBezTo command: control points (x1, y1), (x2, y2) and end point (x3, y3). */
public class CubicBezier extends QuadBezier {
	/**
	 * The third pt child of cubicBezTo is stored with suffix 3, after x1..y2.
	 */
	public String getX3() { return getAttribute("x3"); }
	public String getY3() { return getAttribute("y3"); }
}
