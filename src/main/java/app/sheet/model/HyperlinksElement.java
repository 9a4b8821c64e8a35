package app.sheet.model;

import app.ooxml.names.TreeNode;

/** The &lt;hyperlinks&gt; element of a worksheet. */
public class HyperlinksElement extends TreeNode {
}
