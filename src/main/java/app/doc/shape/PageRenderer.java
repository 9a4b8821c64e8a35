package app.doc.shape;

/** Draws the pages of one layer of the document: layer is that layer's index. */
public class PageRenderer {
    /**
     * Public and changeable after construction.
     */
    public int layer;

    public PageRenderer(int layer) {
        this.layer = layer;
    }
}
