/*
 * Holds the state common to layout nodes (parent link, lock, selection, document order) and a set
 * of per-index boolean flags that work as simple locks. Subclasses supply measuring, layout,
 * drawing and page data through the abstract methods. The non-abstract hooks return neutral
 * defaults until a subclass overrides them. Flags are created lazily and are only touched while
 * holding the node's own monitor, so waitFlag, clearFlag and compareAndSetFlag can coordinate
 * threads with wait and notifyAll on the node. While a node is locked, getParent and findChild
 * both return null.
 */
package app.doc.shape;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import app.editor.view.hit.result.HitResult;
import app.graphics.PageCanvas;
import app.node.DirtyList;
import app.xml.writer.XmlWriter;
import app.drawing.shape.ShapeSpan;
import app.editor.column.InteractionHandler;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractLayoutNode {
    public boolean selected;
    /**
     * Integer.MAX_VALUE means the node has no order yet, and isDetached tests for exactly this
     * value, so setOrder(Integer.MAX_VALUE) detaches a node again.
     */
    private int order = Integer.MAX_VALUE;
    private AbstractLayoutNode parent = null;
    /**
     * While true, findChild returns null at once and getParent hides the parent, which cuts the
     * node off from upward lookups.
     */
    private boolean locked;
    /**
     * Maps an index to its flag; entries are added on first use and are never removed, only reset
     * to false.
     */
    private SparseArray<AtomicBoolean> flags = new SparseArray<AtomicBoolean>();
    protected PointF point = null;
    protected InteractionHandler layout = null;
    protected NodeHandler handler = null;
    protected boolean enabled = false;
    public boolean visible;

    /**
     * Recurses up the parent chain. A node whose parent is item returns null, so the node below it
     * returns itself and each node further down passes that answer on. For example, with chain
     * D→C→B→A and item A, B gives null, C gives C and D gives C. With an unrelated item the root
     * is returned.
     */
    public AbstractLayoutNode findChild(AbstractLayoutNode item) {
        if(locked) return null;
        if(parent != null && parent != item) {
            AbstractLayoutNode result = parent.findChild(item);
            if(result == null) {
                return this;
            }
            else return result;
        }
        else {
            if(parent == item || item == this) {
                return null;
            }
        }
        return this;
    }

    public void setSelected(boolean value) {
        selected = value;
    }

    /**
     * Asking about an index that was never set creates its flag as false.
     */
    public boolean isFlagged(int index) {
        synchronized (this) {
            return flagAt(index).get();
        }
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int value) {
        order = value;
    }

    public AbstractLayoutNode getParent() {
        return locked ? null : parent;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean value) {
        locked = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * Callers already hold this monitor and the inner lock is reentrant. SparseArray.append is
     * fastest for ascending keys but places any key correctly.
     */
    private AtomicBoolean flagAt(int offset) {
        synchronized (this) {
            AtomicBoolean result = flags.get(offset);
            if(result == null) {
                result = new AtomicBoolean();
                flags.append(offset, result);
            }
            return result;
        }
    }

    /**
     * A node that was never given its place in the document (setOrder) is detached: the editor
     * takes no touches or hit tests on it.
     */
    public boolean isDetached() {
        return order == Integer.MAX_VALUE;
    }

    /**
     * Starts a batch of edits on a row: claims the row's flag, waiting while another batch holds
     * it.
     */
    public void beginBatch(int index) {
        // A delay of 0 makes each wait untimed, so every pass blocks until clearFlag or
        // compareAndSetFlag notifies. An interrupt is only printed, so the loop keeps trying until
        // this thread itself turns the flag from false to true.
        while (!waitFlag(index, 0)) {
            // Woken while the row is still held; wait again.
        }
    }

    /** Ends the row's batch: frees its flag and wakes those waiting for it. */
    public void endBatch(int index) {
        // Must be paired with beginBatch on the same index; clearing does not check which thread
        // holds the flag.
        clearFlag(index);
    }

    public void setParent(AbstractLayoutNode value) {
        parent = value;
    }

    public void clearFlag(int offset) {
        synchronized (this) {
            // Only a set flag is cleared, but waiters are woken either way.
            flagAt(offset).compareAndSet(true, false);
            this.notifyAll();
        }
    }

    /**
     * Waits without a timeout if the flag is held, tries once more, and drops the result, so the
     * caller cannot tell whether it got the flag.
     */
    public void waitFlag(int offset) {
        waitFlag(offset, 0);
    }

    /**
     * Unlike clearFlag, this does not wake any waiters.
     */
    public void setFlag(int offset, boolean value) {
        synchronized (this) {
            flagAt(offset).set(value);
        }
    }

    public boolean compareAndSetFlag(int offset, boolean value, boolean state) {
        synchronized (this) {
            AtomicBoolean source = flagAt(offset);
            boolean result = source.compareAndSet(value, state);
            // Wakes waiters only when the new state is false, that is, when a flag may have been
            // released.
            if (state == false) {
                this.notifyAll();
            }
            return result;
        }
    }

    /**
     * Claims the flag by turning it from false to true. If the flag is held, waits up to delay
     * milliseconds (0 means until notified) and tries exactly once more. Returns false when that
     * second attempt fails, for example after a wake-up caused by another index.
     */
    public boolean waitFlag(int offset, long delay) {
        synchronized (this) {
            AtomicBoolean value = flagAt(offset);
            boolean result = value.compareAndSet(false, true);
            if (!result) {
                try {
                    // wait releases the node's monitor, which lets clearFlag run while this thread
                    // sleeps.
                    this.wait(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                result = value.compareAndSet(false, true);
            }

            return result;
        }
    }

    public void setHandler(NodeHandler value) {
        handler = value;
    }

    /**
     * Acts only when a subclass returns both a layout and a result list. The list is marked active
     * when the layout is disabled, and that mark is set even when writer is null; only the
     * rendering is skipped.
     */
    public void writeLayout(XmlWriter writer) {
        if (getLayout() != null) {
            DirtyList list = getLayoutResult();
            if (list != null) {
                list.active = !getLayout().isEnabled();
                if (writer != null) list.render(writer);
            }
        }
    }

    public boolean isInteractive() {
        return false;
    }

    public abstract float measureAt(Layer layer, int level);

    public abstract void addBlock(TextBlock block);

    public void collectSegments(Layer layer, ArrayList<MotionState> segments, ShapeSpan range) {
        //empty
    }
    public abstract float adjustValue(int level, float value);
    public abstract void updateAt(Layer parent, int level, boolean contentOnly);
    public abstract void draw(PageCanvas canvas);

    public boolean wrapAround(ArrayList<RectF> exclusions, int index, float width, float height, boolean wrapIgnore) {
        return false;
    }

    public boolean isAllowed(boolean isBandHeader) {
        return false;
    }

    public RectF boundsAt(int level) {
        return null;
    }

    public abstract void layoutChildren(boolean clip, ArrayList<LayoutNode> canvas);

    public int indexOf(String name) {
        return 0;
    }

    public abstract int[] getCounts();

    public void setAttribute(String tag, String value) {
        //empty
    }

    public HitResult hitTest(PointF point, Layer layer, int level) {
        return null;
    }

    public abstract int getChildCount();

    public RectF boundsOf(Layer layer) {
        return null;
    }

    public boolean isEnabledAt(int index) {
        return false;
    }

    public boolean isSelectedAt(int index) {
        return false;
    }

    public String nameAt(int index) {
        return "";
    }

    public abstract FormattedRun getPageData();

    public InteractionHandler getLayout() {
        return null;
    }

    public DirtyList getLayoutResult() {
        return null;
    }

    public void setLevel(int value) {
        //empty
    }

    public LayoutNode getOwner() {
        return null;
    }

    public abstract boolean isEmpty();
    public abstract boolean layoutChild(Layer bullet, RectF rect, AbstractLayoutNode node, int level);

    public boolean isNested() {
        return false;
    }

    public boolean isRoot() {
        return false;
    }

    public boolean isContinued() {
        return false;
    }

    public boolean isPinned() {
        return false;
    }
}
