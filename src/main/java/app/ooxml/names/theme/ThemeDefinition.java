package app.ooxml.names.theme;

import app.ooxml.names.TreeNode;

/**
 * Root node of a parsed theme part (a:theme), as ThemeElementHandler builds it.
 */
public class ThemeDefinition extends TreeNode {

	/**
	 * The a:clrScheme entry named schemeName (dk1, lt1, accent1, hlink ...), or null when the theme
	 * has no such slot.
	 */
	public TreeNode getColorElement(String schemeName) {
		// Any missing level gives null rather than an exception.
		TreeNode elements = getChild("themeElements");
		TreeNode scheme = elements == null ? null : elements.getChild("clrScheme");
		return scheme == null ? null : scheme.getChild(schemeName);
	}
}
