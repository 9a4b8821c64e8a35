package office.core.tree.geometry;

import app.office.model.geom.DefaultGuide;
import app.ooxml.names.TreeNode;

/**
 * A list of guides (avLst or gdLst) in document order; each entry has the attributes name and
 * fmla.
 */
public class GuideList extends TreeNode {

	/** Appends a guide such as ("adj", "val 16667"). */
	public void addGuide(String name, String fmla) {
		// This builds the same gd node as GeometryFactory, so ResultCallback reads name and fmla
		// the same way for both.
		DefaultGuide guide = new DefaultGuide();
		guide.name = "gd";
		guide.putAttribute("name", name);
		guide.putAttribute("fmla", fmla);
		addChild(guide);
	}

	/** The i-th guide, or null past the end. */
	public TreeNode get(int i) {
		return getChildAt(i);
	}
}
