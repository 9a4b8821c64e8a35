package app.chart.series;

import app.ooxml.names.TreeNode;

/**
 * The data labels of a series or chart group (c:dLbls). Its settings (dLblPos, showVal,
 * showCatName ...) are attributes; the labels of single points (c:dLbl, with their settings as
 * attributes too) are the children, in document order.
 */
public class DataLabelsNode extends TreeNode {
	/** The label position (dLblPos), null when not set. */
	public String getText() {
		return getAttribute("dLblPos");
	}

	/**
	 * A null result lets a caller tell an unset flag from "0".
	 */
	public String flagLegendKey() {
		return flag("showLegendKey");
	}

	public String flagCatName() {
		return flag("showCatName");
	}

	public String flagSerName() {
		return flag("showSerName");
	}

	public String flagPercent() {
		return flag("showPercent");
	}

	public String flagBubbleSize() {
		return flag("showBubbleSize");
	}

	public String flagValue() {
		return flag("showVal");
	}

	/** "1" or "0" for a setting that is there ("true" and "1" both count as on), null otherwise. */
	private String flag(String name) {
		String val = getAttribute(name);
		if (val == null) {
			return null;
		}
		// For example, "TRUE" and "1" give "1", while "0", "false" and "yes" give "0".
		return "1".equals(val) || "true".equalsIgnoreCase(val) ? "1" : "0";
	}
}
