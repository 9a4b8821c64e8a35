package app.office.docx.render.api;

import app.ooxml.names.TreeNode;

/** Lays out the document's body nodes; says which nodes it can lay out. */
public interface LayoutEngine {
    boolean canLayout(TreeNode node);
}
