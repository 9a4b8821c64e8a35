package app.office.docx.render.api;

import java.util.List;

import app.doc.shape.AbstractLayoutNode;
import app.office.docx.paging.api.Paginator;
import app.ooxml.names.TreeNode;
import word.SectionInfo;

/** Lays out the document's body nodes; says which nodes it can lay out. */
public interface LayoutEngine {
    /**
     * Whether layout() takes the node; ask before handing a node to layout().
     */
    boolean canLayout(TreeNode node);

    /** Makes the node's layout rows and hands them to the paginator. */
    void layout(TreeNode node, Paginator paginator);

    /** The page geometry of a section's properties (w:sectPr; defaults where null). */
    SectionInfo section(TreeNode sectPr);

    /** The rows of a header's or footer's paragraphs (the part of that name), made anew for each page. */
    List<AbstractLayoutNode> story(String part);
}
