package app.chart.series;

import android.graphics.Color;
import android.graphics.Paint;

import app.document.util.AndroidHost;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.drawing.shape.SolidFill;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;
import app.ooxml.names.theme.ThemeDefinition;

/**
 * What reading a parsed chart for drawing needs from its document: the theme and colour map that
 * scheme colours resolve through, the host that evaluates formulas, and the making of fills and
 * lines from DrawingML elements.
 */
public class ParseContext {
	private final ThemeDefinition theme;
	private final TreeNode colorMap;
	private final AndroidHost host;

	public ParseContext(ThemeDefinition theme, TreeNode colorMap, AndroidHost host) {
		this.theme = theme;
		this.colorMap = colorMap;
		this.host = host;
	}

	public ThemeDefinition getTheme() {
		return theme;
	}

	public TreeNode getColorMap() {
		return colorMap;
	}

	public AndroidHost getHost() {
		return host;
	}

	/**
	 * The fill of a fill element: solidFill gives its colour, gradFill the colour of a stop (the
	 * last, as shape properties keep one child by name), noFill a fill that paints nothing; null for
	 * no element or one not read here.
	 */
	public Fill createFill(TreeNode fillNode, ThemeDefinition theme, TreeNode styleColor, TreeNode colorMap) {
		if (fillNode == null) {
			return null;
		}
		if ("noFill".equals(fillNode.name)) {
			// noFill gives a SolidFill flagged to paint nothing, so a caller can tell it apart
			// from null (no fill element).
			SolidFill none = new SolidFill();
			none.noFill = true;
			return none;
		}
		TreeNode colorNode = fillNode;
		if ("gradFill".equals(fillNode.name)) {
			TreeNode stops = fillNode.getChild("gsLst");
			colorNode = stops != null ? stops.getChild("gs") : null;
		} else if (!"solidFill".equals(fillNode.name)) {
			return null;
		}
		// A gradFill with no gsLst, or a gsLst with no gs, reaches here with a null colour node.
		String color = ColorConverter.resolveColorNode(colorNode, colorMap, styleColor, theme);
		// Color.parseColor throws IllegalArgumentException if the resolved string is not a colour
		// it can parse.
		return color != null ? new SolidFill(Color.parseColor(color)) : null;
	}

	/** The fill element (noFill, solidFill, gradFill, blipFill, pattFill) of spPr, bgPr, ln, tcPr and the like, or null. */
	public static TreeNode fillOf(TreeNode props) {
		// The first name found in this order is returned. A null props gives null.
		for (String name : new String[] {"noFill", "solidFill", "gradFill", "blipFill", "pattFill"}) {
			if (props != null && props.getChild(name) != null) {
				return props.getChild(name);
			}
		}
		return null;
	}

	/**
	 * The line of an ln element: width (EMU, 9525 to a pixel), cap, join, preset dash and the
	 * colour of its fill; null for no element.
	 */
	public LineStyle createLine(TreeNode lnNode, ThemeDefinition theme, TreeNode styleColor, TreeNode colorMap) {
		if (lnNode == null) {
			return null;
		}
		LineStyle line = new LineStyle();
		String width = lnNode.getAttribute("w");
		if (width != null) {
			try {
				// Example: w="19050" gives a width of 2. A width that does not parse leaves the
				// LineStyle's default width.
				line.width = Float.parseFloat(width) / 9525f;
			} catch (NumberFormatException e) {
			}
		}
		String cap = lnNode.getAttribute("cap");
		if ("rnd".equals(cap)) {
			line.cap = Paint.Cap.ROUND;
		} else if ("sq".equals(cap)) {
			line.cap = Paint.Cap.SQUARE;
		}
		// All three join flags are read from the children that are there. With none of them, all
		// three stay false.
		line.roundJoin = lnNode.getChild("round") != null;
		line.bevelJoin = lnNode.getChild("bevel") != null;
		line.miterJoin = lnNode.getChild("miter") != null;
		TreeNode dash = lnNode.getChild("prstDash");
		if (dash != null) {
			line.dashPreset = dash.getAttribute("val");
		}
		// createFill gives only a SolidFill or null, so the check here only skips null. A noFill
		// line gets a SolidFill that has noFill set.
		Fill fill = createFill(fillOf(lnNode), theme, styleColor, colorMap);
		if (fill instanceof SolidFill) {
			line.fill = (SolidFill) fill;
		}
		return line;
	}
}
