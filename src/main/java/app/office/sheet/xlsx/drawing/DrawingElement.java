package app.office.sheet.xlsx.drawing;

import app.ooxml.names.TreeNode;

/** The &lt;drawing r:id&gt; element of a worksheet: the relationship of its drawing part. */
public class DrawingElement extends TreeNode {
}
