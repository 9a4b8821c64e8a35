/*
 * Front object for editing a laid-out document in a reader view. It builds one selection, one
 * annotation and one search handler over the same view and context, passing itself to each, and
 * most public methods forward straight to one of them. Touch callbacks from page views go to the
 * selection handler, and all but one report the event as consumed. Drawing runs the annotation,
 * search and selection layers in that order, so selection marks paint last. Edit mode and state
 * restore depend on whether the view allows edits, and saved selection state is pushed into the
 * view's touch handler.
 */
package app.editor.column;

import app.doc.shape.Layer;
import app.docx.controller.DocxController;
import app.docx.layout.DocContext;
import app.reader.PageView;
import app.reader.ReaderView;

import app.office.reader.handler.AnnotationHandler;
import app.office.reader.handler.search.SearchHandler;
import app.office.reader.handler.selection.SelectionHandler;
import app.office.reader.handler.selection.TouchResult;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Layout Editor for Docx
 *
 */
public class DocxEditManager {

	private static final String TAG = "EditDocxManager"; //$NON-NLS-1$

	ReaderView docView;	// 视图
	DocContext docContext;	// 上下文
	/**
	 * Host that supplies the current page view and receives title changes and refresh requests.
	 */
	private DocxController activityHost;	// 容器

	private SelectionHandler selectionHandler;
	private AnnotationHandler annotationHandler;
	private SearchHandler searchHandler;

	/**
	 * All three handlers get the same view, the same context and this manager, so each can call
	 * back into it. They are created here and never reassigned, so the forwarding methods below
	 * always find them set.
	 */
	public DocxEditManager(ReaderView docView, DocContext docContext, DocxController activityHost) {
		this.docView = docView;
		this.docContext = docContext;
		this.activityHost = activityHost;
		
		selectionHandler = new SelectionHandler(docView, docContext, this);
		annotationHandler = new AnnotationHandler(docView, docContext, this);
		searchHandler = new SearchHandler(docView, docContext, this);
	}
	
	public void startSelecting() {
		selectionHandler.startSelecting();
	}
	public void updateSelecting() {
		selectionHandler.updateSelecting();
	}
	public void setHighlightEnabled(boolean enabled) {
		selectionHandler.setHighlightEnabled(enabled);
	}
	/**
	 * The document closes: selecting stops, and the search and the notes go.
	 */
	public void release() {
		// Unlike stopSelecting, this also resets the search and clears the annotations.
		selectionHandler.stopSelecting();
		searchHandler.resetSearch();
		annotationHandler.clearAnnotations();
	}
	public void stopSelecting() {
		selectionHandler.stopSelecting();
	}
	public void pauseSelecting() {
		selectionHandler.pauseSelecting();
	}
	public void resumeSelecting() {
		selectionHandler.resumeSelecting();
	}
	

	public void setAnnotationColor (int color) {
		annotationHandler.setAnnotationColor(color);
	}

	/**
	 * The view's canEdit decides the outcome. Example: the view can edit, is editing, and enable
	 * is false; changed is true, so editing turns off and pending edits are cancelled. If the view
	 * was not editing, nothing is cancelled. When the view cannot edit, editing is forced off
	 * whatever enable says.
	 */
	public void setEditMode(boolean enable) {
		if (docView.canEdit()) {
			// Captures the editing state before it changes; only a view that was editing has edits
			// to cancel.
			boolean changed = docView.isEditing();
			docView.setEditing(enable);
			if (enable) {
				getReaderView().refreshEdits();
				saveState();
			} else if (changed) {
				getReaderView().cancelEdits();
			}
		} else {
			docView.setEditing(false);
		}
		// This runs after both branches, so enabling refreshes edits and saves state a second
		// time. A view that ends up not editing skips it.
		if (docView.isEditing()) {
			getReaderView().refreshEdits();
			saveState();
		}
	}

	public void setAnnotationEnabled(boolean enabled) {
		annotationHandler.setAnnotationEnabled(enabled);
	}

	/**
	 * Reports the event as handled whatever the selection handler did with it.
	 */
	public boolean onSelectionTouch(PageView viewer, MotionEvent event) {
		selectionHandler.onSelectionTouch(viewer, event);
		return true;
	}

	public void selectText(String text) {
		selectionHandler.selectText(text);
	}
	
	public void clearSelection() {
		selectionHandler.clearSelection();
	}
	
	public void copySelection() {
		selectionHandler.copySelection();
	}

	public void deleteSelection() {
		selectionHandler.deleteSelection();
	}
	
	/**
	 * Refreshing the search after the commit keeps the search state in step with the committed
	 * text.
	 */
	public void commitEdits() {
		selectionHandler.commitEdits();
		searchHandler.refreshSearch();
	}
	
	public void refreshSelection() {
		selectionHandler.refreshSelection();
	}
	
	public void nextMatch() {
		searchHandler.nextMatch();
	}
	
	public void previousMatch() {
		searchHandler.previousMatch();
	}
	
	public void clearSearchHighlights() {
		searchHandler.clearSearchHighlights();
	}


	/**
	 * Copies the selection handler's state bundle into the view's touch handler; setEditMode calls
	 * this whenever editing ends up on.
	 */
	public void saveState() {
		Bundle bundle = selectionHandler.saveBundle();
		docView.getTouchHandler().applyBundle(bundle);
	}

	public String getSelectedText() {
		return selectionHandler.getSelectedText();
	}

	public PointF getSelectionPoint() {
		return selectionHandler.getSelectionPoint();
	}

	public RectF getSelectionBounds() {
		return selectionHandler.getSelectionBounds();
	}

	/**
	 * Looked up through the host on each call rather than stored, so it follows whatever page view
	 * the host currently shows.
	 */
	public PageView getReaderView() {
		return activityHost.getPageView();
	}


	public SelectionHandler getSelectionHandler() {
		return selectionHandler;
	}
	public AnnotationHandler getAnnotationHandler() {
		return annotationHandler;
	}

	@Deprecated
	public int getSelectionState() {
		return selectionHandler.getSelectionState();
	}

	public boolean hasSelection() {
		return selectionHandler.hasSelection();
	}

	public boolean isSelecting() {
		return selectionHandler.isSelecting();
	}

	public void refreshHost() {
		activityHost.onRefreshRequested();
	}

	public void refreshDocContext() {
		docContext.refresh();
	}

	public void clearSelectionHistory() {
		selectionHandler.clearSelectionHistory();
	}
	
	public void clearAnnotations() {
		annotationHandler.clearAnnotations();
	}


	/**
	 * Does nothing for a null or empty bundle, or when the view cannot edit. Only selection state
	 * is restored, the same part that saveState writes.
	 */
	public void restoreState(Bundle instanceState) {
		if (instanceState == null) {
			return;
		}
		if (!docView.canEdit()) {
			return;
		}
		
		if (instanceState.isEmpty()) {
			return;
		}
		
		selectionHandler.restoreState(instanceState);
	}

	/**
	 * The same pass goes to all three layers; the selection layer is not given the root layer.
	 */
	public void drawLayer(Canvas canvas, Layer root, int pass) {
		annotationHandler.drawLayer(canvas, root, pass);
		// search
		searchHandler.drawLayer(canvas, root, pass);
		
		// selection
		selectionHandler.drawLayer(canvas, pass);
	}

	public void search(String query) {
		searchHandler.search(query);
	}

	public void setSelection(LayoutNode node) {
		selectionHandler.setSelection(node);
	}



	public void setAnnotationActive(boolean who) {
		annotationHandler.setAnnotationActive(who);
	}

	/**
	 * The touch handler's flags are set before the selection handler sees the press.
	 */
	public boolean onTouchDown(PageView viewer, MotionEvent event) {
		docView.getTouchHandler().setTouchFlags(true, false);
		selectionHandler.onTouchDown(viewer, event);
		return true;
	}

	public void setReplaceText(String text) {
		selectionHandler.setReplaceText(text);
	}

	public void setSelectionColor(int color) {
		selectionHandler.setSelectionColor(color);
	}

	public void toggleSelection() {
		selectionHandler.toggleSelection();
	}

	public boolean onTouchMove(PageView viewer, MotionEvent event) {
		selectionHandler.onTouchMove(viewer, event);
		return true;
	}

	/**
	 * Drags are ignored while the view is not touchable; otherwise the page view is invalidated so
	 * the moved selection repaints.
	 */
	public void onTouchDrag(PageView viewer, MotionEvent event) {
		if (!docView.isTouchable()) {
			return;
		}
		selectionHandler.onTouchDrag(viewer, event);
		viewer.invalidate();
	}
	public void resetSearch() {
		searchHandler.resetSearch();
	}
	/**
	 * The query goes to the selection handler, not to the search handler that search uses.
	 */
	public void setSearchQuery(String query) {
		selectionHandler.setSearchQuery(query);
	}


	public void cancelSelection() {
		selectionHandler.cancelSelection();
	}

	public void confirmSelection() {
		selectionHandler.confirmSelection();
	}

	public boolean onTouchUp(PageView viewer, MotionEvent event) {
		selectionHandler.onTouchUp(viewer, event);
		return true;
	}

	public TouchResult onTouchSelection(PageView viewer, MotionEvent event) {
		return selectionHandler.onTouchSelection(viewer, event);
	}

	/**
	 * Unlike the other touch callbacks, this one always reports the event as not consumed.
	 */
	public boolean onTouchAnnotation(PageView viewer, MotionEvent event) {
		selectionHandler.onTouchAnnotation(viewer, event);
		return false;
	}



	public void addAnnotation (int page, String text) {
		annotationHandler.addAnnotation(page, text);
	}


	public void setHostTitle(String title) {
		activityHost.setDocumentTitle(title);
	}

	/**
	 * Puts the picture file in at the selection's first end (the document's PictureInserter, on
	 * the caret's row), and lays the pages out again; the inserted shape, or null when there is no
	 * caret or the file is no picture.
	 */
	public app.drawing.shape.Shape2 insertPicture(String path) {
		// The caret comes from the selection handler; a missing caret or a negative row index
		// means there is nowhere to insert.
		LayoutNode caret = selectionHandler.getCaret();
		if (caret == null || caret.rowIndex < 0) {
			return null;
		}
		app.drawing.shape.Shape2 shape = docContext.getPictures().insertFromFile(caret, path);
		// The context's queued actions run before the pages are laid out again.
		docContext.getActionQueue().processQueue();
		docContext.relayout();
		return shape;
	}


}
