/*
 * Builds paged layout for a reader item: startLayout creates a paginator bound to this object and
 * a layout engine over the inherited document, then gives the paginator that engine, the document
 * root and the inherited page listener. accepts and flush forward to the engine and the paginator,
 * so both need startLayout to have run first; until then those fields are null.
 */
package app.docx.layout;

import app.reader.Position;
import app.reader.ReaderView;
import app.office.docx.paging.api.Paginator;
import app.office.docx.render.api.LayoutEngine;
import app.doc.shape.AbstractLayoutNode;
import app.office.docx.shape.LayoutZone;
import app.office.impl.paging.DefaultPaginator;
import app.office.impl.render.DefaultLayoutEngine;
import app.ooxml.names.TreeNode;
import app.document.util.DocException;

public class DocumentPageLayout extends BubbleItem
{
    private LayoutEngine layoutEngine = null;

    private Paginator paginator = null;

    public boolean attached = false;
    public boolean detached = false;

    protected DocumentPageLayout(ReaderView map, DocContext state, String node)
    {
        super(map, state, node);
    }

    @Override
    public void startLayout() throws DocException {
        paginator = new DefaultPaginator(this);

        layoutEngine = new DefaultLayoutEngine(document, this);

        try {
            paginator.setLayoutEngine(layoutEngine);
            paginator.setRoot(document.getRoot());
            paginator.setListener(pageListener);
        } finally
        {
        }
      }

    public void attachPage(Position cx, LayoutZone zone, boolean state)
    {
        // With state true the call changes nothing; otherwise a null position is still stored as
        // first and last and added to positions, and it only additionally sets detached.
        if (state)
            return;

        if (cx == null) {
            detached = true;
        }

        attached = true;
        this.zone = zone;

        firstPosition = cx;
        lastPosition = cx;

        positions.add(cx);

        host.refresh();
    }

    @Override
    public boolean accepts(TreeNode node)
    {
        return layoutEngine.canLayout(node);
    }

    @Override
    public void flush()
    {
        paginator.flush();
    }

    @Override
    public void applyLayout(AbstractLayoutNode token) {
        AbstractLayoutNode layout = getCurrentNode();

        // A token whose owner is the current node's owner is dropped; with no current node, every
        // token reaches super.
        if ((layout == null) || (layout.getOwner() != token.getOwner()))
            super.applyLayout(token);
    }

    // Status updates are ignored by this layout.
    @Override
    public void setStatus(boolean state, String message) {}

    /** The paginator that startLayout made (null before). */
    public Paginator getPaginator() {
        return paginator;
    }

}
