package app.ooxml.names.text;

import app.ooxml.names.TreeNode;

/**
 * DrawingML character properties (a:rPr, a:defRPr, a:endParaRPr): size, bold and the like are
 * attributes; the colour is the child solidFill and the typeface the child latin.
 */
public class CharacterProperties extends TreeNode {
	/** The latin typeface name, null when not set. */
	public String getTypeface() {
		// Only latin is read; ea and cs typefaces are ignored.
		TreeNode latin = getChild("latin");
		return latin != null ? latin.getAttribute("typeface") : null;
	}

	/** The colour container (solidFill), as ColorConverter.resolveColorNode takes it. */
	public TreeNode getColorNode() {
		// Only solidFill counts; any other fill kind gives null.
		return getChild("solidFill");
	}
}
