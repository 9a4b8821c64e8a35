package app.ooxml.util;

import app.chart.series.ManualLayout;
import app.drawing.chart.model.LabelPosition;
import app.ooxml.charting.model.ChartLayout;

/**
 * Turns chart setting values into render values: manual layouts, marker symbols and label
 * positions.
 */
public class ChartValueParser {
	/** Marker symbols (c:symbol), in the order of the schema; MARKER_UNSET when none is given. */
	public static final String[] MARKER_SYMBOLS = {"circle", "dash", "diamond", "dot", "none", "picture", "plus",
			"square", "star", "triangle", "x", "auto"};
	/**
	 * parseMarkerType returns positions in MARKER_SYMBOLS, so reordering that array changes every
	 * result it gives.
	 */
	public static final int MARKER_UNSET = -1;

	/** The layout of a c:manualLayout, null when there is none. */
	public static ChartLayout toLayout(ManualLayout node) {
		if (node == null) {
			return null;
		}
		ChartLayout layout = new ChartLayout();
		// Each number is NaN when absent or unparseable, which is ChartLayout's unset value.
		layout.x = toFloat(node.getAttribute("x"));
		layout.y = toFloat(node.getAttribute("y"));
		layout.width = toFloat(node.getAttribute("w"));
		layout.height = toFloat(node.getAttribute("h"));
		// The mode and target strings are kept as given, and are null when absent.
		layout.xMode = node.getAttribute("xMode");
		layout.yMode = node.getAttribute("yMode");
		layout.target = node.getAttribute("layoutTarget");
		return layout;
	}

	/** The index of the symbol in MARKER_SYMBOLS, MARKER_UNSET for null or an unknown name. */
	public static int parseMarkerType(String symbol) {
		for (int i = 0; i < MARKER_SYMBOLS.length; i++) {
			// An exact, case-sensitive match; null matches nothing, as equals(null) is false.
			if (MARKER_SYMBOLS[i].equals(symbol)) {
				return i;
			}
		}
		return MARKER_UNSET;
	}

	/** The LabelPosition constant of a dLblPos value, DEFAULT for null or an unknown value. */
	public static int parseLabelPosition(String pos) {
		if (pos == null) {
			return LabelPosition.DEFAULT;
		}
		// Values must match exactly; case variants fall to DEFAULT.
		switch (pos) {
			case "bestFit":
				return LabelPosition.BEST_FIT;
			case "b":
				return LabelPosition.BOTTOM;
			case "ctr":
				return LabelPosition.CENTER;
			case "inBase":
				return LabelPosition.INSIDE_BASE;
			case "inEnd":
				return LabelPosition.INSIDE_END;
			case "l":
				return LabelPosition.LEFT;
			case "outEnd":
				return LabelPosition.OUTSIDE_END;
			case "r":
				return LabelPosition.RIGHT;
			case "t":
				return LabelPosition.TOP;
			default:
				return LabelPosition.DEFAULT;
		}
	}

	private static float toFloat(String value) {
		if (value != null) {
			try {
				return Float.parseFloat(value);
			} catch (NumberFormatException e) {
			}
		}
		// Reached for null and for text that Float.parseFloat rejects, such as abc.
		return Float.NaN;
	}
}
