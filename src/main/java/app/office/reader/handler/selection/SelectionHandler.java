package app.office.reader.handler.selection;

import app.docx.layout.DocContext;
import app.document.reader.dispatch.selection.MotionState;
import app.editor.column.DocxEditManager;
import app.editor.column.LayoutNode;
import app.editor.column.PageController;
import app.doc.shape.Layer;
import app.reader.PageView;
import app.reader.ReaderView;
import app.reader.dispatch.ReaderCallbackDispatcher;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * The reader's text selection on the page view: its two ends (caret nodes on the document's body
 * layer: a touched point is hit-tested on the laid-out pages through a PageController), the text
 * between them, and the text an edit puts in its place. The host hears each change of the
 * selection (ReaderCallbackDispatcher.applyState: its rectangle, and whether it can be edited).
 */
public class SelectionHandler {
    /** How near (in pixels) a touch must come to an end of the selection to take hold of it. */
    private static final float HANDLE_SLOP = 24;

    private final ReaderView view;
    private final DocContext docContext;
    private LayoutNode start;
    private LayoutNode end;
    /**
     * This is never null: every path that sets it maps null to "", and copySelection relies on
     * that.
     */
    private String selectedText = "";
    /**
     * null means no edit is pending, and commitEdits then does nothing.
     */
    private String replaceText;
    private String searchQuery;
    private boolean selecting;
    /**
     * While paused, selecting stays set but isSelecting is false, so touches leave the selection
     * alone.
     */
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
        // Starting a selection clears both ends and the text, but not the history.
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
        // The selection can be edited only while the view is editing.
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
            // This is saved before stopSelecting, so the history entry records selecting as true
            // if it was being made.
            history.add(saveBundle());
        }
        stopSelecting();
        // The kept selection is still reported to the host after selecting ends.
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
        // Outside selecting, or with no start yet, the caret collapses both ends onto the node.
        // While selecting, start stays and only end follows the engine.
        if (start == null || !selecting) {
            start = end;
        }
        // A node without a label leaves the previous text in place.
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

    /** A colour with no alpha (the page count that the controller hands in) leaves the highlight's colour. */
    public void setSelectionColor(int color) {
        if (Color.alpha(color) != 0) paint.setColor(color);
    }

    public void setHighlightEnabled(boolean enabled) {
        highlight = enabled;
    }

    /** Puts the selected text on the clipboard. */
    public void copySelection() {
        // Nothing is copied when the text is empty or the view has no context.
        if (selectedText.isEmpty() || view.getContext() == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", selectedText));
    }

    public void deleteSelection() {
        // Deleting is replacing the selection with empty text.
        replaceText = "";
        commitEdits();
    }

    /**
     * Puts the replacement text in place of the selection: the paragraph of its first end takes
     * it through a PageController (the row's handler types it in place of the selected text, to
     * that paragraph's end where the selection goes on), the paragraphs after it to the last end
     * lose the selected text, the editor's queue hands the document the edit state, and the pages
     * are laid out again. The selection becomes a caret after the text put in.
     */
    public void commitEdits() {
        PageController controller = controller();
        LayoutNode[] ends = ordered();
        // An edit needs pending text, a controller, and both ends on laid-out rows.
        if (replaceText == null || ends == null || controller == null || ends[0].rowIndex < 0 || ends[1].rowIndex < 0) {
            return;
        }
        // Rows are edited from the last back to the first, each by the index and positions taken
        // before any edit. The first row, which takes the replacement, is changed last.
        for (int row = ends[1].rowIndex; row >= ends[0].rowIndex; row--) {
            LayoutNode at = new LayoutNode(row == ends[0].rowIndex ? ends[0] : ends[1]);
            at.rowIndex = row;
            // From row 2 at 5 to row 4 at 3: row 4 loses 0 to 3, row 3 loses everything (to
            // Integer.MAX_VALUE), and row 2 gets the new text from 5 to its end.
            at.setStartColumn(row == ends[0].rowIndex ? ends[0].getPosition() : 0);
            at.setEndColumn(row == ends[1].rowIndex ? ends[1].getPosition() : Integer.MAX_VALUE);
            controller.applyText(row == ends[0].rowIndex ? replaceText : "", null, at, false);
        }
        // The queued edits reach the document before the state is set and the pages are laid out
        // again.
        docContext.getActionQueue().processQueue();
        // The count is the change in length: replacing "hello" with "hi" gives -3.
        docContext.getState().setCount(replaceText.length() - selectedText.length());
        docContext.getState().setOffset(ends[0].getPosition() + replaceText.length());
        // The first end moves past the new text, and both ends collapse onto it as a caret.
        ends[0].setPosition(ends[0].getPosition() + replaceText.length());
        start = end = ends[0];
        selectedText = "";
        replaceText = null;
        docContext.relayout();
    }

    /** A PageController over the document's body layer (layer 0), or null before it is laid out. */
    private PageController controller() {
        Layer body = docContext.getLayer(0);
        if (body == null) {
            return null;
        }
        PageController controller = new PageController(docContext.getDocument());
        // The action queue is given to the controller so that applyText goes through it;
        // commitEdits then processes it.
        controller.setActionQueue(docContext.getActionQueue());
        controller.attach(body);
        return controller;
    }

    /** The selection's ends in the document's order (by row, then place in it), or null. */
    private LayoutNode[] ordered() {
        if (!hasSelection()) {
            return null;
        }
        // The ends are swapped only when end comes before start; when they are at the same place,
        // start stays first.
        boolean swap = end.rowIndex < start.rowIndex || (end.rowIndex == start.rowIndex && end.getPosition() < start.getPosition());
        return swap ? new LayoutNode[] {end, start} : new LayoutNode[] {start, end};
    }

    /** The selection's first end (where text or a picture goes in), or null. */
    public LayoutNode getCaret() {
        LayoutNode[] ends = ordered();
        return ends != null ? ends[0] : null;
    }

    /** The text between the selection's ends, as the laid-out rows give it. */
    private void takeText() {
        LayoutNode[] ends = ordered();
        PageController controller = controller();
        if (ends != null && controller != null && ends[0].rowIndex >= 0 && ends[1].rowIndex >= 0) {
            String text = controller.collectText(ends[0], ends[1]);
            // Without laid-out ends or a controller, the previous text stays; a null result
            // becomes "".
            selectedText = text != null ? text : "";
        }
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
            // Only the ends' rectangles are saved, not their rows or positions.
            bundle.putParcelable("start", new RectF(start.bounds));
            bundle.putParcelable("end", new RectF(end.bounds));
        }
        return bundle;
    }

    public void restoreState(Bundle state) {
        // paused is left as it was, and the host is not told of the restored selection.
        selecting = state.getBoolean("selecting");
        selectedText = state.getString("text", "");
        RectF first = state.getParcelable("start");
        RectF last = state.getParcelable("end");
        start = end = null;
        if (first != null && last != null) {
            // Restored ends carry only their rectangles.
            start = new LayoutNode();
            start.bounds.set(first);
            end = new LayoutNode();
            end.bounds.set(last);
        }
    }

    public PointF getSelectionPoint() {
        // start is where the selection began, which may come after end in the document.
        return hasSelection() ? new PointF(start.bounds.left, start.bounds.top) : null;
    }

    /** The rectangle from the start to the end of the selection, or null when there is none. */
    public RectF getSelectionBounds() {
        if (!hasSelection()) {
            return null;
        }
        RectF a = new RectF(start.bounds), b = new RectF(end.bounds);
        // sort puts left before right and top before bottom, so ends in either order give the same
        // bounds.
        a.sort();
        b.sort();
        return new RectF(Math.min(a.left, b.left), Math.min(a.top, b.top), Math.max(a.right, b.right), Math.max(a.bottom, b.bottom));
    }

    /** 0: no selection; 1: one is being made; 2: one is made. */
    public int getSelectionState() {
        return !hasSelection() ? 0 : selecting ? 1 : 2;
    }

    /** The selected text's rectangles (one a line, through a PageController) where the view shows them. */
    public void drawLayer(Canvas canvas, int pass) {
        LayoutNode[] ends = ordered();
        PageController controller = controller();
        // With highlighting off, the selection is kept but not drawn.
        if (!highlight || ends == null || controller == null || view.getCoordinateMapper() == null || ends[0].rowIndex < 0) {
            return;
        }
        ArrayList<RectF> rects = controller.collectRects(ends[0], ends[1], null, 0);
        for (int i = 0; rects != null && i < rects.size(); i++) {
            canvas.drawRect(docContext.toView(view.getCoordinateMapper(), rects.get(i)), paint);
        }
    }

    /**
     * The caret at the touched point: the point in the body layer (the view's CoordinateMapper)
     * hit-tested on the laid-out pages, nearest row taken; a point where nothing is laid out is a
     * caret of its own there.
     */
    private LayoutNode nodeAt(PageView viewer, MotionEvent event) {
        PointF point = view.getCoordinateMapper() != null ? docContext.toLayout(view.getCoordinateMapper(), event.getX(), event.getY()) : null;
        PageController controller = controller();
        LayoutNode node = point != null && controller != null ? controller.hitTest(null, point, true, false) : null;
        // A touch with no mapper or no controller, or off the laid-out rows, gives a zero-size
        // caret at the point. Without a mapper, the point comes from the scroll and the view's
        // document Y.
        if (node == null || node.rowIndex < 0) {
            node = new LayoutNode();
            float x = point != null ? point.x : event.getX() + viewer.getScrollX();
            float y = point != null ? point.y : viewer.toDocY(event.getY());
            node.bounds.set(x, y, x, y);
        }
        return node;
    }

    /** A touch while selecting starts a new selection at the point. */
    public void onTouchDown(PageView viewer, MotionEvent event) {
        if (isSelecting()) {
            // A touch collapses both ends onto the point; a touch made while not selecting or
            // while paused is ignored.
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
        // The last move is applied before the text is read, so the text covers the final position;
        // then the host is told.
        onTouchMove(viewer, event);
        takeText();
        updateSelecting();
    }

    /** Which part of the selection the touch is on; an end that is hit is the one a drag moves. */
    public TouchResult onTouchSelection(PageView viewer, MotionEvent event) {
        if (!hasSelection()) {
            return new TouchResult(TouchResult.NONE);
        }
        LayoutNode at = nodeAt(viewer, event);
        float x = at.bounds.left, y = at.bounds.top;
        // start is tested first, so when both ends are near, as with a caret, the drag moves
        // start.
        if (near(start, x, y)) {
            dragging = TouchResult.START;
            return new TouchResult(TouchResult.START);
        }
        if (near(end, x, y)) {
            dragging = TouchResult.END;
            return new TouchResult(TouchResult.END);
        }
        // Inside means inside the ends' bounding rectangle, which may take in points beside the
        // selected lines.
        return new TouchResult(getSelectionBounds().contains(x, y) ? TouchResult.INSIDE : TouchResult.NONE);
    }

    private static boolean near(LayoutNode node, float x, float y) {
        RectF r = node.bounds;
        // An end is caught within HANDLE_SLOP on every side: a zero-width end at x = 100 catches
        // 76 to 124.
        return x >= Math.min(r.left, r.right) - HANDLE_SLOP && x <= Math.max(r.left, r.right) + HANDLE_SLOP
                && y >= r.top - HANDLE_SLOP && y <= r.bottom + HANDLE_SLOP;
    }
}
