package app.office.sheet.model.strings;

import app.ooxml.names.TreeNode;

/**
 * A shared string's text: an &lt;t&gt; element, its text in content.
 */
public class TextNode extends TreeNode {
}
