package app.office.sheet.model.strings;

import app.ooxml.names.TreeNode;

/**
 * One formatted run (&lt;r&gt;) of a shared string: its &lt;t&gt; and &lt;rPr&gt; children.
 */
public class RunNode extends TreeNode {
}
