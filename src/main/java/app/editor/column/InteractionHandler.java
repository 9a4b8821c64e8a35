/*
 * Defines the default behaviour of an interaction handler for layout columns, which a subclass
 * changes by overriding only the hooks it needs. Each hook with a body here does nothing or
 * returns a fixed false, null, zero, -1, empty string or true. The second group of methods
 * forwards straight to a first-group hook, so overriding that hook also changes the forwarding
 * method. The only state is the edit state in accessNode, which release commits or drops, and the
 * host node that isEmpty and isLocked read.
 */
package app.editor.column;

import app.drawing.shape.Shape2;
import app.editor.state.style.StyleState;
import app.docx.elements.ElementTree;
import app.editor.view.hit.result.HitResult;
import app.doc.shape.AbstractLayoutNode;
import app.doc.shape.Layer;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public abstract class InteractionHandler {

    /**
     * Edit state for the handler, read by isAccessReady and release; null means there is none, and
     * release with any mode other than 2 sets it back to null.
     */
    public StyleState accessNode = null;
    /**
     * Node the handler works on, which subclasses fill in; a null host counts as empty for isEmpty
     * and as not locked for isLocked.
     */
    protected AbstractLayoutNode host;

    /**
     * The only abstract method here, so every concrete handler must decide whether it takes
     * touches.
     */
    abstract public boolean isTouchable();

    public boolean isEnabled() {
        return false;
    }

    /**
     * False when there is no edit state; otherwise the answer comes from the state's own isReady.
     */
    public boolean isAccessReady() {
        
        return (accessNode != null) ? accessNode.isReady() : false;
    }
    
    /**
     * Returns a Boolean rather than a boolean, so null is a third answer meaning the handler has
     * no value to report; getFlag forwards here.
     */
    public Boolean probeNode(LayoutNode node, Layer layer) {
        
        return null;
    }

    public AbstractLayoutNode findHost(ActionQueue queue, LayoutNode node) {
        return null;
    }

    /** Whether the handler has no content: no node, or an empty one. */
    public boolean isEmpty() {
        return host == null || host.isEmpty();
    }

    public boolean isEditable(LayoutNode column) {
        return false;
    }
    
    public boolean canSplit(LayoutNode column) {
        return false;
    }
    
    public boolean isMerged(LayoutNode column) {
        return false;
    }
    
    public boolean onFlag(LayoutNode column, boolean offset) {
        return false;
    }
    
    /**
     * Default index is 0; getIndexAt forwards here with its arguments in the same order.
     */
    public int resolveIndex(int id, LayoutNode column) {
        return 0;
    }
    
    public void onShape(Shape2 shape, LayoutNode column) {
    
    }
    
    public void onElement(ElementTree element, int viewMode) {
    
    }
    
    /**
     * Default is -1, which getCellCount returns unchanged unless a subclass overrides this.
     */
    public int getPriority(LayoutNode column) {
    
        return -1;
    }
    
    public float getRatio(int yOffset) {
    
        return 0;
    }
    
    public boolean checkEdit(LayoutNode column, LayoutNode nextColumn, TextStyle addStyle) {
    
        return false;
    }
    
    public boolean checkRange(LayoutNode column, LayoutNode nextColumn, TextStyle addStyle) {
    
        return false;
    }

    /**
     * Accepts any other handler by default; cancelMerge forwards here, so by default cancelMerge
     * returns true.
     */
    public boolean accepts(int viewMode, InteractionHandler handler) { return true; }
    
    public boolean handleTouch(LayoutNode column, float flLeft, float flTop, Layer shape, boolean flag, int startIndex) {
    
        return false;
    }
    
    public boolean handleSwipe(ActionQueue book, LayoutNode column) {
    
        return false;
    }

    public void setActive(boolean hasFocus) { }

    /** The caret state column is handed to this handler (its row and sort key already set). */
    public void begin(LayoutNode column) { }
    
    /**
     * Default rank is 0, which getCount returns as well.
     */
    public int getRank(LayoutNode column) {
    
        return 0;
    }
    
    public InteractionHandler getOwnerHandler() {
    
        return null;
    }
    
    public void applyRange(ActionQueue book, LayoutNode column, LayoutNode nextColumn, LayoutNode saveNode, TextStyle style) {
    
    }

    public void onShapeEvent(ActionQueue book, Shape2 shape, LayoutNode column) {

    }

    public void onNodeShape(ActionQueue book, LayoutNode column, Shape2 shape) {

    }

    public void sendText(ActionQueue book, String text, TextStyle style, LayoutNode column, boolean differentStyle) {

    }

    public boolean tryMerge(ActionQueue book, InteractionHandler other, LayoutNode column) {

        return false;
    }

    public TouchHandler getTouchHandler() {
        
        return null;
    }

    public void collectRects(LayoutNode column, LayoutNode nextColumn, ArrayList<RectF> rects, int startId) {

    }
    
    public void collectText(LayoutNode column, LayoutNode nextColumn, ArrayList<RectF> rects, int id, StringBuilder text) {
    
    }
    
    public HitResult hitTest(PointF point, Layer affectId, int idx) {
        
        return null;
    }

    public void clear() { }
    
    public void reset() { }
    
    public String describe(LayoutNode column, LayoutNode nextColumn, int startIndex) {
    
        return "";
    }

    /**
     * Does nothing when there is no edit state. Mode 2 commits the state and keeps the reference,
     * so isAccessReady still asks it; any other mode, for example 0, drops it without committing,
     * and isAccessReady then returns false.
     */
    public void release(int mode) {

        if (accessNode != null) {

            if (mode == 2) {
                accessNode.commit();
            }
            else {
            
                accessNode = null;
            }
        }
    }

    /*
     * The names that the cell handlers (MergeCell, RowCell) override. Each calls the base name
     * above for its default, so a handler that overrides neither keeps the default.
     */

    /** The host node is locked: the cell takes no edits, hits or text requests. */
    public boolean isLocked() {
        return host != null && host.isLocked();
    }

    /** Mode 2 keeps the edit state, any other mode drops it (see release). */
    public void notifyChanged(int mode) {
        release(mode);
    }

    /**
     * Forwards to getRank, so a handler that only overrides getRank changes both answers.
     */
    public int getCount(LayoutNode node) {
        return getRank(node);
    }

    public TouchHandler getHandler() {
        return getTouchHandler();
    }

    public InteractionHandler getMergePartner() {
        return getOwnerHandler();
    }

    public boolean isMergedAt(LayoutNode node) {
        return isMerged(node);
    }

    /**
     * Marking a merge runs reset, which does nothing unless a subclass overrides it.
     */
    public void markMerged() {
        reset();
    }

    /**
     * Forwards to findHost with the same queue and node, giving null by default.
     */
    public AbstractLayoutNode splitCell(ActionQueue action, LayoutNode node) {
        return findHost(action, node);
    }

    public int getCellCount(LayoutNode node) {
        return getPriority(node);
    }

    public float getWidth(int index) {
        return getRatio(index);
    }

    /**
     * Passes index on as the view mode of accepts and the anchor as the other handler.
     */
    public boolean cancelMerge(int index, InteractionHandler anchor) {
        return accepts(index, anchor);
    }

    public HitResult findCellAt(PointF point, Layer type, int index) {
        return hitTest(point, type, index);
    }

    public String getText(LayoutNode begin, LayoutNode end, int index) {
        return describe(begin, end, index);
    }

    /**
     * Forwards to collectText, the hook that also receives the StringBuilder, not to collectRects,
     * so only a collectText override affects this method.
     */
    public void appendRects(LayoutNode begin, LayoutNode end, ArrayList<RectF> bounds, int index, StringBuilder sb) {
        collectText(begin, end, bounds, index, sb);
    }

    public Boolean getFlag(LayoutNode node, Layer type) {
        return probeNode(node, type);
    }

    public boolean setFlag(LayoutNode node, boolean checked) {
        return onFlag(node, checked);
    }

    /**
     * The atEndOfLine flag arrives in sendText as its differentStyle parameter.
     */
    public void addCommit(ActionQueue action, String script, TextStyle style, LayoutNode node, boolean atEndOfLine) {
        sendText(action, script, style, node, atEndOfLine);
    }

    public void replaceText(ActionQueue action, Shape2 text, LayoutNode node) {
        onShapeEvent(action, text, node);
    }

    public void insertText(ActionQueue action, LayoutNode node, Shape2 text) {
        onNodeShape(action, node, text);
    }

    public void applyStyle(Shape2 text, LayoutNode node) {
        onShape(text, node);
    }

    /**
     * Deleting text is routed to handleSwipe, which returns false by default.
     */
    public boolean deleteText(ActionQueue action, LayoutNode node) {
        return handleSwipe(action, node);
    }

    public void applyElement(ElementTree tree, int index) {
        onElement(tree, index);
    }

    public int getIndexAt(int index, LayoutNode node) {
        return resolveIndex(index, node);
    }

    public void onClear() {
        clear();
    }

    /**
     * Visibility goes to setActive as its focus flag.
     */
    public void setVisible(boolean visible) {
        setActive(visible);
    }
}
