package app.office.sheet.model.style;

import app.ooxml.names.TreeNode;

/**
 * A &lt;color&gt; element of a font: its auto, indexed, rgb, theme and tint attributes.
 */
public class ColorNode extends TreeNode {
}
