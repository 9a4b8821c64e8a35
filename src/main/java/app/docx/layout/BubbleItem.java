package app.docx.layout;

import app.doc.shape.AbstractLayoutNode;
import app.document.util.DocException;
import app.office.docx.shape.LayoutZone;
import app.ooxml.names.TreeNode;
import app.reader.Position;
import app.reader.ReaderView;
import app.text.style.PageLayoutListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A page item of the paged .docx layout: it lays out the document's body (startLayout, flush),
 * records the positions its pages start at, and tells the document's front to redraw.
 */
public abstract class BubbleItem {
    protected final ReaderView reader;
    /** The document's front; refresh() redraws once a page is attached. */
    protected final DocContext host;
    /** The laid-out document: its body root and its nodes. */
    protected final ItemLocator document;
    protected final String name;
    /** Told of the pages the paginator makes: the document's front. */
    protected PageLayoutListener pageListener = null;
    protected LayoutZone zone = null;
    protected Position firstPosition = null;
    protected Position lastPosition = null;
    protected final List<Position> positions = new ArrayList<Position>();
    private AbstractLayoutNode currentNode = null;

    protected BubbleItem(ReaderView reader, DocContext context, String name) {
        this.reader = reader;
        this.host = context;
        this.document = context.getDocument();
        this.name = name;
        this.pageListener = context;
    }

    public abstract void startLayout() throws DocException;

    public abstract boolean accepts(TreeNode node);

    public abstract void flush();

    public abstract void setStatus(boolean state, String message);

    /** Makes node the one being laid out. */
    public void applyLayout(AbstractLayoutNode node) {
        currentNode = node;
    }

    public AbstractLayoutNode getCurrentNode() {
        return currentNode;
    }

    public ReaderView getReader() {
        return reader;
    }

    /** The document's front that this item lays out for. */
    public DocContext getContext() {
        return host;
    }

    public List<Position> getPositions() {
        return positions;
    }
}
