package app.office.sheet.model.strings;

import app.ooxml.names.TreeNode;

/**
 * A run's font properties (&lt;rPr&gt;): colour, font, size, bold and so on, each a child.
 */
public class RunPropertiesNode extends TreeNode {
}
