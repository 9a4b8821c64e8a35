package app.office.pptx.part;

import app.ooxml.names.OoxmlConstants;
import app.ooxml.names.TreeNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The relationships of one part (a .rels part): each Relationship child in document order, and
 * by Id in relations. Each relationship also gets the attribute "path", its target as a package
 * path (resolved against the folder of the part that owns it; external targets stay as written).
 */
public class PartRelations extends TreeNode {
	public Map<String, TreeNode> relations = new LinkedHashMap<>();

	/** Fills relations and the "path" attributes; rootPath is the folder of the owning part. */
	public void resolve(String rootPath) {
		if (children == null) {
			return;
		}
		for (TreeNode rel : children) {
			String id = rel.getAttribute("Id");
			String target = rel.getAttribute("Target");
			// An entry lacking Id or Target stays in children but gets no "path" and is not in
			// relations.
			if (id == null || target == null) {
				continue;
			}
			// External targets (such as URLs) are not package paths, so joining them to the folder
			// would corrupt them.
			rel.putAttribute("path", "External".equals(rel.getAttribute("TargetMode")) ? target : resolvePath(rootPath, target));
			// A repeated Id replaces the earlier entry but keeps its first place in the insertion
			// order.
			relations.put(id, rel);
		}
	}

	/** A target relative to the folder root, or absolute from the package root ("/ppt/..."). */
	public static String resolvePath(String root, String target) {
		if (target.startsWith("/")) {
			// A leading slash means the package root, e.g. "/ppt/media/image1.png" gives
			// "ppt/media/image1.png".
			return OoxmlConstants.normalizePath(target.substring(1));
		}
		if (root == null || root.length() == 0) {
			return OoxmlConstants.normalizePath(target);
		}
		return OoxmlConstants.normalizePath(root + "/" + target);
	}

	/** The package path of relationship id, or null. */
	public String getTarget(String id) {
		TreeNode rel = id == null ? null : relations.get(id);
		return rel == null ? null : rel.getAttribute("path");
	}

	/**
	 * The package path of the first relationship whose type ends with "/" + type (for example
	 * "slideLayout", "theme"), or null.
	 */
	public String getTargetOfType(String type) {
		// Relationships are searched in document order, so the first match wins.
		for (TreeNode rel : relations.values()) {
			String t = rel.getAttribute("Type");
			// Matching on the slash keeps "theme" from matching a type that only ends in those
			// letters.
			if (t != null && t.endsWith("/" + type)) {
				return rel.getAttribute("path");
			}
		}
		return null;
	}
}
