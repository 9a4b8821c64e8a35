package app.office.impl.paging;

import app.docx.layout.DocumentPageLayout;
import app.office.docx.paging.api.Paginator;
import app.office.docx.render.api.LayoutEngine;
import app.ooxml.names.TreeNode;
import app.reader.Position;
import app.text.style.PageLayoutListener;
import app.text.style.TextLayoutSettings;

/**
 * Pages the document body for one page item: flush() walks the body's nodes in order, and the
 * run of nodes the engine lays out becomes a page, attached at the position of its first node
 * (the node's index in the body) and handed to the listener.
 */
public class DefaultPaginator implements Paginator {
    private final DocumentPageLayout item;
    private LayoutEngine engine;
    private TreeNode root;
    private PageLayoutListener listener;

    public DefaultPaginator(DocumentPageLayout item) {
        this.item = item;
    }

    @Override
    public void setLayoutEngine(LayoutEngine engine) {
        this.engine = engine;
    }

    @Override
    public void setRoot(TreeNode root) {
        this.root = root;
    }

    @Override
    public void setListener(PageLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void flush() {
        TreeNode body = root != null && root.getChild("body") != null ? root.getChild("body") : root;
        if (body == null || body.children == null) return;
        int start = -1, end = -1;
        for (int i = 0; i < body.children.size(); i++) {
            if (!engine.canLayout(body.children.get(i))) continue;
            if (start < 0) start = i;
            end = i;
        }
        if (start < 0) return;
        item.attachPage(new Position(start), null, false);
        if (listener != null)
            listener.onLayoutChanged(listener.createLayout(item.getReader(), new TextLayoutSettings(), start, end));
    }
}
