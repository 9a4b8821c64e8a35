package app.chart.series;

import app.ooxml.names.TreeNode;

import java.util.ArrayList;

/**
 * The categories of a series (c:cat): a string reference (strRef with a StrCache) or a number
 * reference (numRef with a NumCache).
 */
public class SeriesRefModel extends TreeNode {
	/** The category labels in cache order; empty when neither cache is there. */
	public ArrayList<String> getCategoryList() {
		ArrayList<String> list = new ArrayList<String>();
		TreeNode strRef = getChild("strRef");
		TreeNode numRef = getChild("numRef");
		// strRef is read first, so with both references the string cache wins here.
		if (strRef != null && strRef.getChild("strCache") != null) {
			// The strCache child must be a StrCache, or the cast throws ClassCastException.
			list.addAll(((StrCache) strRef.getChild("strCache")).readValues());
		} else if (numRef != null && numRef.getChild("numCache") != null) {
			NumCache cache = (NumCache) numRef.getChild("numCache");
			int count = cache.children != null ? cache.children.size() : 0;
			for (int i = 0; i < count; i++) {
				// The flag is true here and false in ValuesNode.getStringValues.
				list.add(cache.getValueAt(i, true));
			}
		}
		return list;
	}
}
