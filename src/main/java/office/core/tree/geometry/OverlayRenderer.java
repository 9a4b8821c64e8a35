package office.core.tree.geometry;

/** The frame a geometry is laid out in: the shape's anchor edges, in drawing units. */
public class OverlayRenderer {
	/**
	 * ResultCallback uses only right - left and bottom - top, not the position.
	 */
	public double left;
	public double top;
	public double right;
	public double bottom;
}
