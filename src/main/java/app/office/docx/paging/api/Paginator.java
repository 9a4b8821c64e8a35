package app.office.docx.paging.api;

import app.office.docx.render.api.LayoutEngine;
import app.ooxml.names.TreeNode;
import app.text.style.PageLayoutListener;

/**
 * Splits a document's body into pages: the engine says which body nodes it lays out, and flush()
 * hands the pages on.
 */
public interface Paginator {
    void setLayoutEngine(LayoutEngine engine);

    void setRoot(TreeNode root);

    void setListener(PageLayoutListener listener);

    void flush();
}
