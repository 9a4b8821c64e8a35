package app.office.pptx.part.rel;

import app.ooxml.names.TreeNode;

import java.util.Map;

/**
 * An entry of the presentation's slide-master list (p:sldMasterId), naming its part by
 * relationship id.
 */
public class SlideRelation extends TreeNode {

	/**
	 * The r:id attribute. The entry also has a plain id, and attributes are keyed by local name, so
	 * the relationship id is read from the qualified names.
	 */
	public String getRelationId() {
		if (properties != null) {
			for (Map.Entry<String, String> e : properties.entrySet()) {
				// Any prefix is accepted, since the prefix bound to the relationships namespace
				// can differ between files.
				if (e.getKey().endsWith(":id")) {
					return e.getValue();
				}
			}
		}
		// Falls back to the plain id only when no qualified id is stored.
		return getAttribute("id");
	}
}
