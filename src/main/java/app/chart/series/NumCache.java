package app.chart.series;

import app.ooxml.names.TreeNode;

import org.apache.poi.ss.usermodel.DataFormatter;

/**
 * A number cache (c:numCache): the format code in the child formatCode, and its points (c:pt,
 * attribute idx, value in the child v, optional formatCode of its own) as the children, in order.
 */
public class NumCache extends TreeNode {
	public String getFormatCode() {
		TreeNode code = getChild("formatCode");
		// This is the text of the formatCode child, or null when there is none.
		return code != null ? code.getContent() : null;
	}

	public String getIndexAt(int i) {
		// i counts points in stored order, not by idx, and idx values may skip. For example,
		// points with idx 0 and 2 sit at i 0 and 1.
		TreeNode pt = getChildAt(i);
		return pt != null ? pt.getAttribute("idx") : null;
	}

	/**
	 * The value of point i as the cache holds it; for a category the number is shown in its format
	 * code (the point's own, else the cache's), as Excel shows the category labels.
	 */
	public String getValueAt(int i, boolean formatAsCategory) {
		TreeNode pt = getChildAt(i);
		TreeNode v = pt != null ? pt.getChild("v") : null;
		String value = v != null ? v.getContent() : null;
		// Values that are not categories, and points with no v, are returned exactly as stored.
		if (!formatAsCategory || value == null) {
			return value;
		}
		String code = pt.getAttribute("formatCode");
		if (code == null) {
			code = getFormatCode();
		}
		try {
			double number = Double.parseDouble(value);
			// The index -1 means the format comes only from the code. For example, "0.25" with
			// "0.0%" gives "25.0%". Text that is not a number is returned unchanged.
			return new DataFormatter().formatRawCellContents(number, -1, code == null ? "General" : code);
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
