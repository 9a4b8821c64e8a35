/*
 * Base for layout nodes built on BaseNode: holds a measuring context, a scale and mode, an owning
 * page processor and a map of range entries keyed by tag. Most query and layout hooks return
 * neutral defaults here, and subclasses such as TextBlock override them. Range handling runs in
 * this order: setRange creates or refreshes an entry, updateRange narrows its start and end
 * values, and readRangeStart or readRangeEnd copy the entry into a Metrics. The copy is shifted by
 * the owner's offsets, and fully only when the owner was not set with ignoreOffset. The measuring
 * helpers return their input unchanged when there is no context.
 */
package app.doc.shape;

import android.graphics.RectF;
import android.util.SparseArray;

import app.graphics.PageCanvas;
import app.node.BaseNode;
import app.docx.elements.ElementTree;
import app.editor.column.TouchHandler;
import app.text.style.FrameProperties;
import app.text.style.MeasureContext;
import app.xml.writer.XmlWriter;

import java.util.ArrayList;

public abstract class LayoutNode extends BaseNode {
    /**
     * Starts as a fresh context; the TextBlock constructor replaces it with the supplied one when
     * that one is not null.
     */
    protected MeasureContext document = new MeasureContext();
    /**
     * Set by subclass layout; TextBlock.layoutChild stores the measured value here and reuses it
     * when no batch is attached.
     */
    public float scale = 0;
    public int mode = 0;
    public Integer sizeHint = null;
    private PageProcessor layoutOwner = null;
    /**
     * Comes from setLayoutOwner's ignoreOffset. When true, the range reads shift only y and z and
     * leave x, start, end and the rects alone.
     */
    private boolean fixed = false;
    private RectF bounds = null;
    protected String tag = "p";
    protected NodeHandler handler = null;

    /**
     * startValues are written only by the first setRange for a tag and endValues by every call;
     * visited records that the first write has happened.
     */
    private class RangeEntry {
        public Metrics startValues;
        public Metrics endValues;
        public boolean visited = false;

        RangeEntry() {
            startValues = new Metrics();
            endValues = new Metrics();
        }
    }

    /**
     * Created by the first setRange; until then every range read, update and removal does nothing.
     */
    private SparseArray<RangeEntry> rangeMap = null;

    public abstract int[] getCounts();

    public abstract boolean layoutChild(Layer bullet, RectF rect, LayoutNode node, int level);

    public float adjustValue(int level, float value) {
        return value;
    }

    public float measureAt(Layer layer, int level) {
        return 0;
    }

    public abstract void updateAt(Layer parent, boolean recalc, int level);

    public RectF boundsOf(Layer layer) {
        return null;
    }

    public boolean contains(Layer bullet) {
        return false;
    }

    public RectF boundsAt(int level) {
        return null;
    }

    public String nameAt(int level) {
        return "";
    }

    public abstract float valueAt(int level);

    public TouchHandler getCache() {
        return null;
    }

    public RequestBatch getPage() {
        return null;
    }

    public String getTag() {
        return tag;
    }

    public int indexOf(String name) {
        return 0;
    }

    public boolean isActiveAt(int level) {
        return true;
    }

    public boolean isVisibleAt(int level) {
        return true;
    }

    public boolean isAllowed(boolean inline) {
        return false;
    }

    public boolean wrapAround(ArrayList<RectF> exclusions, int index, float width, float height, boolean wrapIgnore) {
        return false;
    }

    public boolean isFinished() {
        return false;
    }

    public abstract void draw(PageCanvas canvas);

    public abstract FormattedRun getPageData();

    public void writeNode(ElementTree tree, int offset, String id, boolean isImage) {
        //empty
    }

    /** Writes what the node's layout adds before its content; a plain node adds nothing. */
    public void writeLayout(XmlWriter writer) {
    }

    public MeasureContext getDocumentState() {
        return document;
    }

    public FrameProperties getDocument() {
        if (document != null) return document.frame;
        return null;
    }

    public PageProcessor getLayoutOwner() {
        return layoutOwner;
    }

    public boolean isMarked() {
        return document.marked;
    }

    public boolean isActive() {
        if (document != null) return document.isActive();
        return false;
    }

    public void attachBatch(RequestBatch instance) {
        //empty
    }

    public void detachBatch(RequestBatch instance) {
        //empty
    }

    /**
     * Copies the entry's endValues into values and leaves values untouched when there is no entry.
     * With an owner, y gets the owner's x offset and z its y offset. When not fixed, x and any
     * non-null start or end also get the x offset, and the owner's outer and inner rects are
     * attached. Example: endValues x=10, y=20, z=30, start=5 with owner offsets (100, 50) gives
     * x=110, y=120, z=80, start=105.
     */
    public void readRangeStart(Metrics values, int index) {
        if(rangeMap != null) {
            RangeEntry entry = rangeMap.get(index);
            if(entry != null && entry.endValues != null) {
                values.start = entry.endValues.start;
                values.end = entry.endValues.end;
                values.x = entry.endValues.x;
                values.y = entry.endValues.y;
                values.z = entry.endValues.z;
                PageProcessor owner = layoutOwner;
                if(owner != null) {
                    values.y += owner.getOffsetX();
                    values.z += owner.getOffsetY();
                    if(!fixed) {
                        if(values.start != null) values.start += owner.getOffsetX();
                        if(values.end != null) values.end += owner.getOffsetX();
                        values.x += owner.getOffsetX();
                        values.outer = owner.getOuter();
                        values.inner = owner.getInner();
                    }
                }
            }
        }
    }

    /**
     * Shifts the values the same way as readRangeStart, but copies from the entry's startValues.
     */
    public void readRangeEnd(Metrics values, int index) {
        if(rangeMap != null) {
            RangeEntry entry = rangeMap.get(index);
            if(entry != null && entry.startValues != null) {
                values.start = entry.startValues.start;
                values.end = entry.startValues.end;
                values.x = entry.startValues.x;
                values.y = entry.startValues.y;
                values.z = entry.startValues.z;
                PageProcessor owner = layoutOwner;
                if(owner != null) {
                    values.y += owner.getOffsetX();
                    values.z += owner.getOffsetY();
                    if(!fixed) {
                        if(values.start != null) values.start += owner.getOffsetX();
                        if(values.end != null) values.end += owner.getOffsetX();
                        values.x += owner.getOffsetX();
                        values.outer = owner.getOuter();
                        values.inner = owner.getInner();
                    }
                }
            }
        }
    }

    /**
     * True once setRange has run for this index and the entry has not been removed since.
     */
    public boolean isRangeFlag(int index) {
        RangeEntry entry;
        if(rangeMap != null) {
            entry = rangeMap.get(index);
            if(entry != null) return entry.visited;
        }
        return false;
    }

    public void removeRange(int index) {
        if(rangeMap != null) {
            rangeMap.remove(index);
        }
    }

    public void setHandler(NodeHandler value) {
        handler = value;
    }

    /**
     * Without a context, the same frame object is returned unchanged.
     */
    public RectF mapBounds(RectF frame) {
        if (document != null) return document.mapRect(frame);
        return frame;
    }

    @Deprecated
    public float measureRect(RectF frame) {
        if(frame == null) return 0;
        if (document != null) return document.measureRect(frame);
        return frame.height();
    }

    public float measureValue(float value) {
        if (document != null) return document.measureValue(value);
        return value;
    }

    /**
     * Must be called before the range reads for any offset to apply; ignoreOffset decides which
     * fields are shifted.
     */
    public void setLayoutOwner(PageProcessor value, boolean ignoreOffset) {
        layoutOwner = value;
        fixed = ignoreOffset;
    }

    /**
     * Works only on an existing entry. The first update whose value differs from startValues.x
     * sets start, and also end when end is unset; a value equal to x changes nothing. Later
     * updates lower start to the minimum only when preview is true, and otherwise return. Each
     * update that gets through sets endValues start and end the first time and afterwards keeps
     * endValues.start at the running minimum. Example with x=10: update(12) makes start and end 12
     * in both; update(8, preview) lowers both starts to 8, and end stays 12.
     */
    public void updateRange(float value, int tag, boolean preview) {
        RangeEntry entry;
        if(rangeMap != null) {
            entry = rangeMap.get(tag);
            if(entry != null) {

                if(entry.startValues.start == null) {
                    if(entry.startValues.end == null && value != entry.startValues.x) {
                        entry.startValues.end = value;
                    }
                    if(value != entry.startValues.x) {
                        entry.startValues.start = value;
                    }
                    else {
                        return;
                    }
                }
                else {
                    if(preview) {
                        entry.startValues.start = Math.min(entry.startValues.start, value);
                    }
                    else {
                        return;
                    }
                }

                if(entry.endValues.start == null) {
                    entry.endValues.start = value;
                    entry.endValues.end = value;
                }
                else {
                    entry.endValues.start = Math.min(entry.endValues.start, value);
                }
            }
        }
    }

    /**
     * Returns false when either node has no context.
     */
    public boolean sameDocument(LayoutNode intersection) {
        if(document != null && intersection.document != null) return document.isSameDocument(intersection.document);
        return false;
    }

    /**
     * Creates the entry when needed. After setRange(1,2,3,t) and then setRange(4,5,6,t),
     * startValues hold (1,2,3) and endValues hold (4,5,6); the start and end Floats are left as
     * they were.
     */
    public void setRange(float value, float left, float right, int tag) {
        if(rangeMap == null) rangeMap = new SparseArray<RangeEntry>();
        RangeEntry entry = rangeMap.get(tag);
        if(entry == null) entry = new RangeEntry();
        if (!entry.visited) {
            entry.visited = true;
            entry.startValues.x = value;
            entry.startValues.y = left;
            entry.startValues.z = right;
        }
        entry.endValues.x = value;
        entry.endValues.y = left;
        entry.endValues.z = right;
        // The put is required for a new entry; for an existing one it just stores the same object
        // again.
        rangeMap.put(tag, entry);
    }
}
