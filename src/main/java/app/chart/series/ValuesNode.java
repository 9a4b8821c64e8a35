package app.chart.series;

import app.ooxml.names.TreeNode;

import java.util.ArrayList;

/**
 * The values of a series (c:val, c:yVal, c:xVal, c:bubbleSize): a number reference (numRef with a
 * NumCache) or a string reference (strRef with a StrCache).
 */
public class ValuesNode extends TreeNode {
	/** The values as text, in cache order; empty when neither cache is there. */
	public ArrayList<String> getStringValues() {
		ArrayList<String> list = new ArrayList<String>();
		TreeNode numRef = getChild("numRef");
		TreeNode strRef = getChild("strRef");
		// numRef is read first here, the reverse of SeriesRefModel, so with both references the
		// numbers win.
		if (numRef != null && numRef.getChild("numCache") != null) {
			NumCache cache = (NumCache) numRef.getChild("numCache");
			// A cache with no children gives an empty list.
			int count = cache.children != null ? cache.children.size() : 0;
			for (int i = 0; i < count; i++) {
				list.add(cache.getValueAt(i, false));
			}
		} else if (strRef != null && strRef.getChild("strCache") != null) {
			list.addAll(((StrCache) strRef.getChild("strCache")).readValues());
		}
		return list;
	}
}
