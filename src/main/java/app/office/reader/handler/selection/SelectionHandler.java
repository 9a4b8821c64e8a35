package app.office.reader.handler.selection;

import app.docx.layout.DocContext;
import app.document.reader.dispatch.selection.MotionState;
import app.editor.column.DocxEditManager;
import app.editor.column.LayoutNode;
import app.reader.PageView;
import app.reader.ReaderView;
import app.reader.dispatch.ReaderCallbackDispatcher;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * The reader's text selection on the page view: its two ends (caret nodes, in the view's content
 * coordinates, that touches or the engine set), the text it holds, and the text an edit puts in
 * its place. The host hears each change of the selection (ReaderCallbackDispatcher.applyState:
 * its rectangle, and whether it can be edited).
 */
public class SelectionHandler {
    /** How near (in pixels) a touch must come to an end of the selection to take hold of it. */
    private static final float HANDLE_SLOP = 24;

    private final ReaderView view;
    private final DocContext docContext;
    private LayoutNode start;
    private LayoutNode end;
    private String selectedText = "";
    private String replaceText;
    private String searchQuery;
    private boolean selecting;
    private boolean paused;
    private boolean highlight = true;
    /** Which end a touch took hold of (TouchResult.START or END). */
    private int dragging = TouchResult.END;
    private final Paint paint = new Paint();
    /** The selections confirmed so far, as saveBundle gives them. */
    private final ArrayList<Bundle> history = new ArrayList<>();

    public SelectionHandler(ReaderView view, DocContext docContext, DocxEditManager editor) {
        this.view = view;
        this.docContext = docContext;
        paint.setColor(0x5533B5E5);
    }

    public void startSelecting() {
        selecting = true;
        paused = false;
        start = end = null;
        selectedText = "";
    }

    /** Tells the host where the selection is now (nothing while there is none). */
    public void updateSelecting() {
        ReaderCallbackDispatcher host = view.getTouchHandler();
        if (!hasSelection()) {
            host.resetState();
            return;
        }
        MotionState state = new MotionState();
        state.type = ReaderCallbackDispatcher.MODE_SINGLE;
        state.rect = getSelectionBounds();
        state.editable = view.isEditing();
        host.applyState(state);
    }

    public void stopSelecting() {
        selecting = false;
        paused = false;
    }

    public void pauseSelecting() {
        paused = true;
    }

    public void resumeSelecting() {
        paused = false;
        updateSelecting();
    }

    public boolean isSelecting() {
        return selecting && !paused;
    }

    public boolean hasSelection() {
        return start != null && end != null;
    }

    public void toggleSelection() {
        if (selecting) {
            stopSelecting();
        } else {
            startSelecting();
        }
    }

    /** Keeps the selection and ends selecting; the selection goes into the history. */
    public void confirmSelection() {
        if (hasSelection()) {
            history.add(saveBundle());
        }
        stopSelecting();
        updateSelecting();
    }

    public void cancelSelection() {
        clearSelection();
        stopSelecting();
    }

    public void clearSelection() {
        start = end = null;
        selectedText = "";
        updateSelecting();
    }

    public void clearSelectionHistory() {
        history.clear();
    }

    /** The engine placed the caret (the node's label is the text it marks). */
    public void setSelection(LayoutNode node) {
        end = new LayoutNode(node);
        if (start == null || !selecting) {
            start = end;
        }
        if (node.label != null) {
            selectedText = node.label;
        }
    }

    /** Selects text given by the host (as the engine found it). */
    public void selectText(String text) {
        selectedText = text != null ? text : "";
    }

    public String getSelectedText() {
        return selectedText;
    }

    public void setReplaceText(String text) {
        replaceText = text;
    }

    /** The query the host searches for while selecting. */
    public void setSearchQuery(String query) {
        searchQuery = query;
    }

    public void setSelectionColor(int color) {
        paint.setColor(color);
    }

    public void setHighlightEnabled(boolean enabled) {
        highlight = enabled;
    }

    /** Puts the selected text on the clipboard. */
    public void copySelection() {
        if (selectedText.isEmpty() || view.getContext() == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", selectedText));
    }

    public void deleteSelection() {
        replaceText = "";
        commitEdits();
    }

    /**
     * Puts the replacement text in place of the selection: the document's edit state takes the
     * change in length, and the pages are drawn again.
     */
    public void commitEdits() {
        if (replaceText == null || !hasSelection()) {
            return;
        }
        docContext.getState().setCount(replaceText.length() - selectedText.length());
        docContext.getState().setOffset(start.getPosition() + replaceText.length());
        selectedText = replaceText;
        replaceText = null;
        docContext.refresh();
    }

    public void refreshSelection() {
        updateSelecting();
    }

    /** The selection's ends, its text and whether it is being made. */
    public Bundle saveBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("selecting", selecting);
        bundle.putString("text", selectedText);
        if (hasSelection()) {
            bundle.putParcelable("start", new RectF(start.bounds));
            bundle.putParcelable("end", new RectF(end.bounds));
        }
        return bundle;
    }

    public void restoreState(Bundle state) {
        selecting = state.getBoolean("selecting");
        selectedText = state.getString("text", "");
        RectF first = state.getParcelable("start");
        RectF last = state.getParcelable("end");
        start = end = null;
        if (first != null && last != null) {
            start = new LayoutNode();
            start.bounds.set(first);
            end = new LayoutNode();
            end.bounds.set(last);
        }
    }

    public PointF getSelectionPoint() {
        return hasSelection() ? new PointF(start.bounds.left, start.bounds.top) : null;
    }

    /** The rectangle from the start to the end of the selection, or null when there is none. */
    public RectF getSelectionBounds() {
        if (!hasSelection()) {
            return null;
        }
        RectF a = new RectF(start.bounds), b = new RectF(end.bounds);
        a.sort();
        b.sort();
        return new RectF(Math.min(a.left, b.left), Math.min(a.top, b.top), Math.max(a.right, b.right), Math.max(a.bottom, b.bottom));
    }

    /** 0: no selection; 1: one is being made; 2: one is made. */
    public int getSelectionState() {
        return !hasSelection() ? 0 : selecting ? 1 : 2;
    }

    public void drawLayer(Canvas canvas, int pass) {
        if (highlight && hasSelection()) {
            canvas.drawRect(getSelectionBounds(), paint);
        }
    }

    /** A caret node at the touched point, in the view's content coordinates. */
    private static LayoutNode nodeAt(PageView viewer, MotionEvent event) {
        LayoutNode node = new LayoutNode();
        float x = event.getX() + viewer.getScrollX();
        float y = viewer.toDocY(event.getY());
        node.bounds.set(x, y, x, y);
        return node;
    }

    /** A touch while selecting starts a new selection at the point. */
    public void onTouchDown(PageView viewer, MotionEvent event) {
        if (isSelecting()) {
            start = end = nodeAt(viewer, event);
            dragging = TouchResult.END;
        }
    }

    public void onSelectionTouch(PageView viewer, MotionEvent event) {
        onTouchDown(viewer, event);
    }

    public void onTouchAnnotation(PageView viewer, MotionEvent event) {
        onTouchDown(viewer, event);
    }

    /** Moving the touch moves the end it holds. */
    public void onTouchMove(PageView viewer, MotionEvent event) {
        if (isSelecting() && hasSelection()) {
            if (dragging == TouchResult.START) {
                start = nodeAt(viewer, event);
            } else {
                end = nodeAt(viewer, event);
            }
        }
    }

    public void onTouchDrag(PageView viewer, MotionEvent event) {
        onTouchMove(viewer, event);
    }

    public void onTouchUp(PageView viewer, MotionEvent event) {
        onTouchMove(viewer, event);
        updateSelecting();
    }

    /** Which part of the selection the touch is on; an end that is hit is the one a drag moves. */
    public TouchResult onTouchSelection(PageView viewer, MotionEvent event) {
        if (!hasSelection()) {
            return new TouchResult(TouchResult.NONE);
        }
        LayoutNode at = nodeAt(viewer, event);
        float x = at.bounds.left, y = at.bounds.top;
        if (near(start, x, y)) {
            dragging = TouchResult.START;
            return new TouchResult(TouchResult.START);
        }
        if (near(end, x, y)) {
            dragging = TouchResult.END;
            return new TouchResult(TouchResult.END);
        }
        return new TouchResult(getSelectionBounds().contains(x, y) ? TouchResult.INSIDE : TouchResult.NONE);
    }

    private static boolean near(LayoutNode node, float x, float y) {
        RectF r = node.bounds;
        return x >= Math.min(r.left, r.right) - HANDLE_SLOP && x <= Math.max(r.left, r.right) + HANDLE_SLOP
                && y >= r.top - HANDLE_SLOP && y <= r.bottom + HANDLE_SLOP;
    }
}
