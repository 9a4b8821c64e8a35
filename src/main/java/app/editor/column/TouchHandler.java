/*
 * Defines the default behaviour of a touch handler, which a subclass changes by overriding only
 * the hooks it needs; most hooks here do nothing or return a fixed value. It holds three pieces of
 * state: a SpanState in accessNode, an enabled flag, and a StateHolder in callbacks that decides
 * which style bundle dispatchTo writes with. Merge partners can share one StateHolder through
 * handleCallbacks, and removeCallbacks detaches it again. The second group of methods forwards to
 * first-group hooks, and splitCell reaches the one abstract method, findShapeNode.
 */
package app.editor.column;

import app.drawing.shape.Shape2;
import app.xml.writer.XmlWriter;
import app.editor.state.style.StyleState;
import app.text.style.MeasureContext;
import app.docx.elements.ElementTree;
import app.editor.view.hit.result.HitResult;
import app.doc.shape.Layer;
import app.doc.shape.RequestBatch;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public abstract class TouchHandler {

    /**
     * Span state checked by hasAccessNode; null makes hasAccessNode return false.
     */
    public SpanState accessNode = null;

    /**
     * Optional holder of the style to write with; it may be the same object as a merge partner's
     * after handleCallbacks.
     */
    public StateHolder callbacks = null;

    /**
     * Starts true, and setEnabled is the only method here that changes it.
     */
    private boolean enabled = true;

    /**
     * With a holder, writing happens only when w is non-null and uses the held style's bundle or
     * null; without a holder, style.write runs directly with a null bundle, whatever w is.
     */
    public void dispatchTo(XmlWriter w, MeasureContext style) {
        if (callbacks != null)
            callbacks.notifyOwner(w, style);
        else
            style.write(w, null);
    }

    public boolean hasAccessNode() {
        return (accessNode != null) ? accessNode.isReady() : false;
    }
    
    public void setEnabled(boolean enabled) {
    
        this.enabled = enabled;
    }

    public boolean isEnabled() {
    
        return enabled;
    }

    /**
     * Inner non-static class, so each instance belongs to an enclosing TouchHandler; all four
     * offsets start at -1 until a handler sets them.
     */
    public class SpanState extends StyleState {
        
        public int anchorStart = -1;
        public int anchorEnd = -1;
        public int focusStart = -1;
        public int focusEnd = -1;

        public TouchHandler parentSpan = null;
    }
    
    /**
     * Default 0; getIndexAt forwards here with its index as the mode.
     */
    public int priorityFor(int mode, LayoutNode layout) {
    
        return 0;
    }
    
    public boolean handleTouch(LayoutNode layout, float localX, float localY, Layer shape, boolean flag, int startIndex) {
    
        return false;
    }
    
    public boolean checkEdit(LayoutNode anchor, LayoutNode layout, TextStyle style) {
        
        return false;
    }
    
    public boolean onFlag(LayoutNode layout, boolean offset) {
        
        return false;
    }
    
    public boolean handleSwipe(ActionQueue id, LayoutNode layout) {
        
        return false;
    }

    public void setActive(boolean hasFocus) { }

    public boolean accepts(TouchHandler other) { return true; }
    
    public boolean tryMerge(ActionQueue id, TouchHandler other, LayoutNode node) {
        
        return false;
    }
    
    public void reset() { }
    
    public void onMode(int mode) {  }

    public boolean isEditable(LayoutNode layout) {
    
        return false;
    }

    public boolean canSplit(LayoutNode layout) {
    
        return false;
    }

    public void onShape(Shape2 shape, LayoutNode layout) {
        
    }
    
    public void onBatch(RequestBatch batch) {

    }
    
    public void onElement(ElementTree tree, int viewMode, String mode, boolean follows) {
    
    }

    public void onNode(LayoutNode layout) {
    
    }
    
    public void collectRects(LayoutNode anchor, LayoutNode layout, ArrayList<RectF> rects, int mode, PointF forPos) {
    
    }
    
    public void collectText(LayoutNode anchor, LayoutNode layout, ArrayList<RectF> rects, int mode, PointF forPos, StringBuilder out) {
    
    }
    
    public HitResult hitTest(PointF point, Layer shape, int localIndex) {
        
        return null;
    }

    public String describe(LayoutNode anchor, LayoutNode layout, int mode) {

        return "";
    }
    
    public void clearState() { }
    
    public void onBatchResult(RequestBatch result) {

    }
    
    public RequestBatch getBatch() {
    
        return null;
    }
    
    /**
     * The only abstract method. It returns app.doc.shape.LayoutNode, a different type from this
     * package's LayoutNode parameter, and splitCell forwards to it.
     */
    public abstract app.doc.shape.LayoutNode findShapeNode(ActionQueue book, LayoutNode node);
    
    /**
     * Default 0, which getCellCount returns as well.
     */
    public int getIndex(LayoutNode node) {
    
        return 0;
    }
    
    /**
     * Null is a third answer meaning no value to report; getFlag forwards here.
     */
    public Boolean probeNode(LayoutNode column, Layer target) {
        
        return null;
    }
    
    /**
     * Default -1, which getCount returns as well.
     */
    public int getRank(LayoutNode layout) {
        
        return -1;
    }

    public boolean checkRange(LayoutNode node1, LayoutNode node2, TextStyle style) {

        return false;
    }

    public boolean checkRangeIn(ActionQueue id, LayoutNode node, LayoutNode saveNode, LayoutNode next, TextStyle style) {

        return false;
    }

    public boolean applyRange(ActionQueue id, LayoutNode node, LayoutNode next, LayoutNode saveNode, TextStyle style) {

        return false;
    }

    public void onShapeEvent(ActionQueue id, Shape2 shape, LayoutNode node) {

    }

    public void onNodeShape(ActionQueue id, LayoutNode node, Shape2 shape) {

    }

    public void sendText(ActionQueue book, String text, TextStyle style, LayoutNode node, boolean differentStyle) {

    }
    
    public float getRatio() {
        
        return 0;
    }

    /*
     * The names that the cells (TextCell, and MergeCell on its handler) use. Each calls the base
     * name above for its default.
     */

    public StateHolder getCallbacks() {
        return callbacks;
    }

    /** Takes over the callbacks of a merge partner, so both write with the same style. */
    public void handleCallbacks(StateHolder holder) {
        // Replaces any holder already set without copying, so a later setOwner on the shared
        // holder changes what both partners write in dispatchTo.
        callbacks = holder;
    }

    /** Drops the callbacks taken from a partner whose merge is cancelled. */
    public void removeCallbacks(StateHolder holder) {
        // Compares by identity: if another holder was set after the partner's, this call leaves it
        // in place.
        if (callbacks == holder)
            callbacks = null;
    }

    public int getCount(LayoutNode node) {
        return getRank(node);
    }

    public float getWidth() {
        return getRatio();
    }

    public app.doc.shape.LayoutNode splitCell(ActionQueue action, LayoutNode node) {
        return findShapeNode(action, node);
    }

    public int getCellCount(LayoutNode node) {
        return getIndex(node);
    }

    public String getText(LayoutNode begin, LayoutNode end, int index) {
        return describe(begin, end, index);
    }

    /**
     * Forwards to collectText with offset as its forPos point.
     */
    public void appendRects(LayoutNode begin, LayoutNode end, ArrayList<RectF> bounds, int index, PointF offset, StringBuilder sb) {
        collectText(begin, end, bounds, index, offset, sb);
    }

    public Boolean getFlag(LayoutNode node, Layer type) {
        return probeNode(node, type);
    }

    public boolean setFlag(LayoutNode node, boolean checked) {
        return onFlag(node, checked);
    }

    public void addCommit(ActionQueue action, String script, TextStyle style, LayoutNode node, boolean atEndOfLine) {
        sendText(action, script, style, node, atEndOfLine);
    }

    /**
     * Forwards to checkRangeIn rather than applyRange: begin becomes its node, end its saveNode
     * and node its next argument.
     */
    public boolean applyRangeOrSkip(ActionQueue action, LayoutNode begin, LayoutNode end, LayoutNode node, TextStyle style) {
        return checkRangeIn(action, begin, end, node, style);
    }

    public boolean deleteText(ActionQueue action, LayoutNode node) {
        return handleSwipe(action, node);
    }

    public int getIndexAt(int index, LayoutNode node) {
        return priorityFor(index, node);
    }

    /**
     * The text string arrives in onElement as its mode parameter and pending as its follows flag.
     */
    public void applyElement(ElementTree tree, int index, String text, boolean pending) {
        onElement(tree, index, text, pending);
    }

    public void removeCell(LayoutNode node) {
        onNode(node);
    }

    public HitResult findCellAt(PointF point, Layer type, int index) {
        return hitTest(point, type, index);
    }

    public void clearAll() {
        clearState();
    }

    public void setVisible(boolean visible) {
        setActive(visible);
    }

    public void applyStyle(Shape2 text, LayoutNode node) {
        onShape(text, node);
    }

    public void replaceText(ActionQueue action, Shape2 text, LayoutNode node) {
        onShapeEvent(action, text, node);
    }

    public void insertText(ActionQueue action, LayoutNode node, Shape2 text) {
        onNodeShape(action, node, text);
    }
}
