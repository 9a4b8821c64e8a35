package office.core.tree.geometry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ooxml.names.TreeNode;

/**
 * Evaluates a preset geometry in a frame: the built-in guides (w, h, ss, cd4, ...), the adjust
 * values (avLst) and the guide formulas (gdLst) of DrawingML, so that the path commands' guide
 * names and numbers resolve to coordinates inside the frame, from (0, 0) to (w, h).
 *
 * <p>With a scale s the geometry is evaluated at height h / s and stretched back by s when it is
 * drawn (ShapeGeom applies {@link #scale} vertically), for presets whose proportions the legacy
 * format keeps differently.
 */
public class ResultCallback {
	/**
	 * This must not be 0, because the frame height is divided by it.
	 */
	public float scale = 1f;

	private final double width;
	private final double height;
	private final Map<String, Double> guides = new HashMap<String, Double>();
	private TreeNode tree;

	public ResultCallback(OverlayRenderer layout) {
		this(layout, 1f);
	}

	public ResultCallback(OverlayRenderer layout, float scale) {
		this.scale = scale;
		this.width = layout.right - layout.left;
		// For example, a frame 200 tall with scale 2 gives the guides h = 100.
		this.height = (layout.bottom - layout.top) / scale;
		builtIns(width, height);
	}

	/**
	 * Angles are in 60000ths of a degree: cd4 = 90° = 5400000. ss is the shorter side and ls the
	 * longer.
	 */
	private void builtIns(double w, double h) {
		double ss = Math.min(w, h);
		guides.put("w", w);
		guides.put("h", h);
		guides.put("l", 0d);
		guides.put("t", 0d);
		guides.put("r", w);
		guides.put("b", h);
		guides.put("hc", w / 2);
		guides.put("vc", h / 2);
		guides.put("ls", Math.max(w, h));
		guides.put("ss", ss);
		for (int d : new int[]{2, 3, 4, 5, 6, 8, 10, 12, 16, 32}) {
			guides.put("wd" + d, w / d);
			guides.put("hd" + d, h / d);
			guides.put("ssd" + d, ss / d);
		}
		guides.put("cd2", 10800000d);
		guides.put("cd4", 5400000d);
		guides.put("cd8", 2700000d);
		guides.put("3cd4", 16200000d);
		guides.put("3cd8", 8100000d);
		guides.put("5cd8", 13500000d);
		guides.put("7cd8", 18900000d);
	}

	/**
	 * Evaluates the preset's adjust values, then its guides in order. avLst holds the shape's own
	 * adjust values, named adj0..adj9 after their index; the i-th one replaces the i-th adjust
	 * value of the preset. A value of at most 1 is a fraction, a larger one is in the legacy 21600
	 * units of the shape's size; both become the preset's 100000 scale.
	 */
	public void apply(BaseGeometry geo, GuideList avLst) {
		apply(geo, avLst, null);
	}

	/**
	 * As apply(geo, avLst), and a DrawingML shape's own adjust values (a:avLst: gd with the name of
	 * one of the preset's and fmla "val n" in its units) in place of the preset's.
	 */
	public void apply(BaseGeometry geo, GuideList avLst, TreeNode shapeAv) {
		// The order matters. First come the preset defaults, then the legacy overrides, then the
		// shape's own values, and only then gdLst. The guides read the final adjust values, so
		// evaluating them earlier would use the defaults.
		TreeNode presetAv = geo.getAvList();
		if (presetAv != null && presetAv.children != null) {
			List<TreeNode> av = presetAv.children;
			for (TreeNode gd : av) {
				evaluate(gd);
			}
			if (avLst != null && avLst.children != null) {
				for (TreeNode own : avLst.children) {
					String name = own.getAttribute("name");
					// Names other than adj followed by a number give -1 and are skipped.
					int index = name != null && name.startsWith("adj") ? parseIndex(name.substring(3)) : -1;
					// Indices past the preset's adjust count are ignored.
					if (index < 0 || index >= av.size()) {
						continue;
					}
					// fmla must be "val n": substring(4) drops "val ". For example, "val 10800"
					// gives 10800/21600 = 0.5, stored as 50000; "val 0.25" is taken as a fraction
					// and stored as 25000.
					double value = Double.parseDouble(own.getAttribute("fmla").substring(4).trim());
					double fraction = value <= 1 ? value : value / 21600d;
					guides.put(av.get(index).getAttribute("name"), fraction * 100000d);
				}
			}
			// A shape's own gd counts only when its name matches one of the preset's adjust
			// values. Its whole formula is evaluated.
			for (TreeNode own : shapeAv == null || shapeAv.children == null ? java.util.Collections.<TreeNode>emptyList() : shapeAv.children) {
				for (TreeNode gd : av) {
					if (gd.getAttribute("name").equals(own.getAttribute("name"))) {
						evaluate(own);
					}
				}
			}
		}
		TreeNode gdLst = geo.getGdList();
		if (gdLst != null && gdLst.children != null) {
			for (TreeNode gd : gdLst.children) {
				evaluate(gd);
			}
		}
		// The paths are set last, so getTree stays null until apply has run.
		tree = geo.getPathList();
	}

	private static int parseIndex(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void evaluate(TreeNode gd) {
		guides.put(gd.getAttribute("name"), formula(gd.getAttribute("fmla")));
	}

	/** The paths of the geometry (ShapePathList children), or null before apply. */
	public TreeNode getTree() {
		return tree;
	}

	/** An x coordinate; a path with its own width w is scaled to the frame. */
	public double resolveX(String value, long pathWidth) {
		double v = value(value);
		// For example, with path w 21600 and a frame 200 wide, x 10800 maps to 100. Without w,
		// values are already in frame units.
		return pathWidth > 0 ? v * width / pathWidth : v;
	}

	public double resolveY(String value, long pathHeight) {
		double v = value(value);
		// height is the scaled height, so y is stretched back by scale only when drawn.
		return pathHeight > 0 ? v * height / pathHeight : v;
	}

	/** An angle in 60000ths of a degree. */
	public double resolveAngle(String value) {
		return value(value);
	}

	/**
	 * Guide names are looked up first, then numbers. Anything else, including a guide not yet
	 * evaluated, becomes 0.
	 */
	private double value(String token) {
		Double g = guides.get(token);
		if (g != null) {
			return g;
		}
		try {
			return Double.parseDouble(token);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double rad(double ang) {
		return Math.toRadians(ang / 60000d);
	}

	private double formula(String fmla) {
		String[] t = fmla.trim().split("\\s+");
		double x = t.length > 1 ? value(t[1]) : 0;
		double y = t.length > 2 ? value(t[2]) : 0;
		double z = t.length > 3 ? value(t[3]) : 0;
		switch (t[0]) {
			case "*/": return x * y / z;
			case "+-": return x + y - z;
			case "+/": return (x + y) / z;
			case "?:": return x > 0 ? y : z;
			case "abs": return Math.abs(x);
			// The result is in 60000ths of a degree: at2 1 1 gives 45°, which is 2700000.
			case "at2": return Math.toDegrees(Math.atan2(y, x)) * 60000d;
			case "cat2": return x * Math.cos(Math.atan2(z, y));
			case "sat2": return x * Math.sin(Math.atan2(z, y));
			case "cos": return x * Math.cos(rad(y));
			case "sin": return x * Math.sin(rad(y));
			case "tan": return x * Math.tan(rad(y));
			case "max": return Math.max(x, y);
			case "min": return Math.min(x, y);
			// This is the length of the vector (x, y, z).
			case "mod": return Math.sqrt(x * x + y * y + z * z);
			// y is clamped into [x, z].
			case "pin": return y < x ? x : (y > z ? z : y);
			case "sqrt": return Math.sqrt(x);
			case "val": return x;
			default: return 0;
		}
	}
}
