package office.core.tree.geometry;

import app.ooxml.names.TreeNode;

/**
 * One a:path of a geometry: its coordinate space (w, h), fill mode (fill) and stroke flag
 * (stroke), with the drawing commands (moveTo, lnTo, arcTo, quadBezTo, cubicBezTo, close) as
 * children in order.
 */
public class ShapePathList extends TreeNode {

	/** The width of the path's coordinate space, 0 when absent (the shape's own width is used). */
	public long getWidth() {
		// A missing or non-integer w, such as "21600.0", gives 0, and resolveX then treats
		// coordinates as frame units.
		return parseLong(getAttribute("w"));
	}

	public long getHeight() {
		return parseLong(getAttribute("h"));
	}

	/**
	 * Whether the path is stroked: true unless stroke is "0" or "false". ShapeGeom draws a path's
	 * outline only when this holds.
	 */
	public boolean isFilled() {
		// This reads stroke, not fill. Any other value, including "1", "true" or absence, counts
		// as stroked.
		String stroke = getAttribute("stroke");
		return stroke == null || !(stroke.equals("0") || stroke.equalsIgnoreCase("false"));
	}

	/** The fill mode: none, norm, lighten, lightenLess, darken or darkenLess; null means norm. */
	public String getMode() {
		return getAttribute("fill");
	}

	private static long parseLong(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
