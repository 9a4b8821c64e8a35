package app.sheet.model;

import app.ooxml.names.TreeNode;

/** The &lt;cols&gt; element of a worksheet: its children are the ColElements. */
public class ColsElement extends TreeNode {
}
