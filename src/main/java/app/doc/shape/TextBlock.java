/*
 * Layout node for a paragraph-like block that hands most of its work to a RequestBatch attached
 * with setPage. Without a batch, each query falls back to a local default, usually based on scale.
 * layoutChild lays the batch out in a copy of the given rect, passing in the measuring context of
 * a preceding TextBlock. It stores the measured result in scale, which measureAt and adjustValue
 * use when no batch is attached. Rendering writes a p element containing the layout output, the
 * cache's dispatch and the superclass content. A blocking cache suppresses measuring, layout and
 * drawing.
 */
package app.doc.shape;

import android.graphics.PointF;
import android.graphics.RectF;

import app.office.run.RenderItem;
import app.graphics.PageCanvas;
import app.node.DirtyList;
import app.xml.writer.XmlWriter;
import app.editor.column.MergedHandler;
import app.editor.column.TouchHandler;
import app.reader.Layouts;
import app.reader.Position;
import app.reader.Slots;
import app.text.style.MeasureContext;
import app.text.style.TextStyleCalc;

import java.util.ArrayList;
import java.util.List;

public class TextBlock extends LayoutNode {
    /**
     * Null until setPage; every method that delegates to it checks for null first.
     */
    private RequestBatch page = null;
    public Integer sizeHintX = null;
    public Integer sizeHintY = null;
    /**
     * Created lazily by getCache. measureAt, draw and layoutChild read the field directly, so
     * before the first getCache call they never see a blocking cache.
     */
    private MergedHandler cache = null;
    private boolean hidden = false;

    private static final String[] tagNames = { "ppr", "r" };

    public TextBlock(MeasureContext doc) {
        // A null doc keeps the fresh context that LayoutNode created.
        if(doc != null) document = doc;
    }

    @Override
    public String[] getTagNames() {
        return tagNames;
    }

    @Override
    public boolean contains(Layer bullet) {
        if(page != null) return page.contains(bullet);
        return super.contains(bullet);
    }

    @Override
    public int[] getCounts() {
        // Sums the per-item counts of the batch's render items, and returns all zeros without a
        // batch. A framed item adds zeros to the sum but first sets the PRESENT slot to 1, and the
        // later sums are added on top of it. So one framed item plus one item counting 2 in
        // PRESENT gives 3 there.
        int[] counts = new int[Slots.SIZE];
        if(page != null) {
            List<RenderItem> items = page.getItems();
            int[] countArray;
            List<int[]> countList = new ArrayList();
            for (int i = 0; i < items.size(); i++) {
                countArray = new int[Slots.SIZE];
                RenderItem item = items.get(i);
                if(item.getFrame() != null) {
                    // a framed item marks the block itself
                    counts[Slots.PRESENT] = 1;
                }
                else {
                    countArray = Layouts.countsOf(item.getData());
                }
                countList.add(countArray);
            }
            for (int i = 0; i < countList.size(); i++) {
                for (int n = 0; n < Slots.SIZE; n++) {
                    counts[n] += countList.get(i)[n];
                }
            }
        }
        return counts;
    }

    @Override
    public TouchHandler getCache() {
        if(cache == null) cache = new MergedHandler(this);
        return cache;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hide) {
        hidden = hide;
    }

    public boolean isBlockLike() {
        return mode == 1 || mode == 2;
    }

    @Override
    public FormattedRun getPageData() {
        if(page != null) {
            return page.getLayoutRun();
        }
        return null;
    }

    @Override
    public RequestBatch getPage() {
        return page;
    }

    @Override
    public boolean isFinished() {
        if(page != null) return page.isComplete();
        return false;
    }

    @Override
    public float adjustValue(int index, float scroll) {
        if(page != null) return page.adjustValue(index, scroll);
        // Without a batch, scroll is offset by the last measured scale.
        return scale + scroll;
    }

    @Override
    public RectF boundsAt(int hint) {
        if(page != null) return page.boundsAt(hint);
        return null;
    }

    @Override
    public RectF boundsOf(Layer layer) {
        if(page != null) return page.boundsOf(layer);
        return null;
    }

    @Override
    public boolean wrapAround(ArrayList<RectF> exclusions, int index, float width, float measured, boolean rtl) {
        if(page != null) return page.wrapAround(exclusions, index, width, measured, rtl);
        return false;
    }

    @Override
    public float valueAt(int index) {
        if(page != null) return page.valueAt(index);
        return 0;
    }

    @Override
    public float measureAt(Layer source, int level) {
        // A blocking cache makes this return 0 before the batch is asked.
        if(cache != null && cache.isBlocking()) return 0;
        if(page != null) return page.measureAt(level);
        return scale;
    }

    @Override
    public String nameAt(int index) {
        if(page != null) return page.nameAt(index);
        return super.nameAt(index);
    }

    @Override
    public void updateAt(Layer parent, boolean fixed, int index) {
        // The change listener is notified only while the batch still reports incomplete after the
        // update; without a batch, scale is reset to 0.
        if(page != null)  {
            page.updateAt(parent, fixed, index);
            if(document != null) {
                if(document.changeListener != null) {
                    if(!page.isComplete()) document.changeListener.notifyChanged();
                }
            }
        }
        else scale = 0;
    }

    @Override
    public void draw(PageCanvas canvas) {
        // While the cache is blocking, nothing is drawn and save and restore are skipped as well.
        if(cache != null && cache.isBlocking()) return;

        // save and restore bracket the batch's drawing, so changes it makes to the canvas state do
        // not reach later nodes.
        canvas.save();
        if (page != null) {
            // The batch is not drawn when it contains the canvas target layer. A target that is
            // not a Layer throws ClassCastException at this cast.
            if (!page.contains((Layer) canvas.target)) page.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public int indexOf(String name) {
        if(page != null) return page.indexOf(name);
        return 0;
    }

    @Override
    public boolean isActiveAt(int index) {
        if(page != null) return page.isActiveAt(index);
        // Without a batch, returns true only while scale is 0 or negative.
        return scale <= 0;
    }

    @Override
    public boolean isVisibleAt(int index) {
        // Visibility comes from the batch's fixed state at that index.
        if(page != null) return page.isFixedAt(index);
        return super.isVisibleAt(index);
    }

    @Override
    public boolean isAllowed(boolean top) {
        if(page != null) return  page.isAllowed(top);
        return true;
    }

    @Override
    protected void writeDirty(DirtyList dirtyList, XmlWriter writer) {
        // Writes the render item for each dirty id through the batch's locator and skips ids it
        // cannot find. The list is cleared even when no batch is attached, so those ids are then
        // dropped.
        if (dirtyList.isDirty()) {
            for (int id : dirtyList.getIds()) {
                if (page != null) {
                    RenderItem item = page.getLocator().getItem(id);
                    if (item != null) item.write(writer);
                }
            }
            dirtyList.clear();
        }
    }

    @Override
    public void render(XmlWriter parent) {
        // Writes nothing while the cache has an access node or the node is inactive. Calling
        // getCache here creates the cache when needed, which makes later blocking checks take
        // effect.
        if (!getCache().hasAccessNode() && active) {
            if(page != null) page.getLocator().register(this);
            if (parent != null) {
                if (handler != null) handler.handle(parent, this);
                else writeTo(parent);
            }
        }
    }

    @Override
    public void writeTo(XmlWriter parent) {
        // The order is fixed: layout output first, then the cache's dispatch, then the superclass
        // content, all inside one p element that endElement closes.
        parent.startElement("", "p", "");
        writeLayout(parent);
        getCache().dispatchTo(parent, document);
        super.render(parent);
        parent.endElement();
    }

    @Override
    public boolean layoutChild(Layer bullet, RectF rect, LayoutNode previous, int level) {
        // Layout works on a copy, so the caller's rect is never changed.
        RectF bounds = new RectF(rect);
        boolean complete = true;
        MeasureContext last = null;
        if(page != null) {
            // A blocking cache ends layout early and reports it complete, leaving scale as it was.
            if(cache != null && cache.isBlocking()) return true;
            // Only a TextBlock predecessor passes on its context; for any other node, last stays
            // null.
            if(previous instanceof TextBlock) {
              RequestBatch prev = previous.getPage();
              if(prev != null) last = prev.measureContext;
            }
            complete = page.layoutItem(bullet, bounds, last, level);
            scale = page.measureAt(level);
        }
        else {
            // Without a batch, the text settings are reset to their defaults, and scale is
            // computed from the context's scaled size, width, height, padding and density.
            document.textSettings.copyFrom(document.textSettings.settings.defaults);
            scale = TextStyleCalc.compute(document.textSettings.scaledSize, document.width, document.height, document.padding, document.density);
        }
        // The layer is refreshed only when it is its own owner, is visible and something positive
        // was measured.
        if(bullet.getOwner() == bullet) if(bullet.isVisible() && scale > 0) bullet.refresh();
        return complete;
    }

    public void setPage(RequestBatch value) {
        // Links the block and the batch both ways; passing null throws NullPointerException on the
        // next line.
        page = value;
        page.block = this;
    }

    public boolean handleTouch(Layer layer, Position position, PointF point, int level) {
        return false;
    }
}
