package app.chart.series;

import app.ooxml.names.TreeNode;

import java.util.ArrayList;

/**
 * A string cache (c:strCache): its points (StringPoint) are the children, in document order.
 */
public class StrCache extends TreeNode {
	/** The text of each point, in order. */
	public ArrayList<String> readValues() {
		ArrayList<String> values = new ArrayList<String>();
		if (children != null) {
			for (TreeNode pt : children) {
				// Every child must be a StringPoint, or the cast throws ClassCastException. A
				// point without v adds null.
				values.add(((StringPoint) pt).getText());
			}
		}
		return values;
	}
}
