/*
 * Holds the display state of one page of a layer: which document and page it shows, its bounds,
 * scale, page sizes, renderer and layer, and its visible and selected flags. setPage must run
 * before isDocumentReady, isRenderable or needsRedraw, since those read the document without a
 * null check.
 */
package app.doc.shape;

import android.graphics.RectF;

import app.drawing.shape.DynamicShape;

public class ViewState
{
    private Layer document = null;
    /**
     * Stays -1 until setPage assigns a page.
     */
    private int pageIndex = -1;
    private RectF bounds = null;
    public float scale = -1; 

    ViewLayer layer = null;
    PageRanges pageSizes = null;

    private boolean visible = true;
    private boolean selected = false;
    
    PageRenderer renderer = null;

    public ViewState() {

    }

    public void setRenderer(PageRenderer renderer)
    {
        this.renderer = renderer;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public RectF getBounds()
    {
        return bounds;
    }

    public Layer getDocument()
    {
        return document;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public ViewLayer getLayer()
    {
        return layer;
    }

    public int getRendererLayer() {
        // Requires setRenderer to have been called first.
        return renderer.layer;
    }

    public PageRanges getPageSizes() {
        return pageSizes;
    }

    public PageRenderer getRenderer()
    {
        return renderer;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public boolean isDocumentReady()
    {
        return document.getDocumentState().isReady();
    }

    public void setLayer(ViewLayer l) {
        layer = l;
    }

    public boolean isRenderable()
    {
        return document.isActive() && isVisible();
    }

    public void setPageSizes(PageRanges pageSizes)
    {
        this.pageSizes = pageSizes;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public void setPage(Layer doc, int pageIndex, RectF bounds)
    {
        this.document = doc;
        this.pageIndex = pageIndex;
        this.bounds = bounds;
    }

    public boolean needsRedraw() {
        // Selection is checked first, so a selected state asks for a redraw even before a document
        // is set.
        if (isSelected()) {
            return true;
        }

        // Otherwise a visible active document, dynamic shape content or a pending refresh each
        // forces a redraw; a hidden or inactive, static document with no refresh pending gives
        // false.
        if (isVisible() && getDocument().isActive()) {
            return true;
        }

        if (getDocument().getContent() instanceof DynamicShape) {
            return true;
        }
        
        if (getDocument().needsRefresh()) {
            return true;
        }
        
        return false;
    }
}
