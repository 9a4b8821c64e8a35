/*
 * Bridges a reader host, a page layout context and an edit manager. The constructor builds a
 * DocContext that reports back through this object, and a DocxEditManager bound to both; most
 * public methods forward straight to one of them. Layout events come in through the listener
 * callbacks (page loaded, page changed, layout finished, selection changed). They become calls on
 * the attached PageView and on the host's callback. View work after a page loads is posted to the
 * UI thread via host.runOnUi, and each posted step first checks whether the host has been closed.
 */
package app.docx.controller;

import app.docx.layout.DocContext;
import app.docx.layout.PageEventListener;
import app.document.util.DocError;
import app.editor.column.DocxEditManager;
import app.editor.column.LayoutNode;
import app.reader.BitmapRenderer;
import app.reader.ControllerCallback;
import app.reader.DocumentModel;
import app.reader.PageView;
import app.reader.ReaderView;

import android.graphics.Bitmap;
import android.os.Bundle;

public class DocxController implements PageEventListener, ControllerCallback {
    private static final String TAG = "DocxController";

    private DocumentModel document;
    private PageView view = null;

    private ReaderView host;

    private BitmapRenderer pageRenderer;

    private DocxEditManager textEditor;

    private DocContext pageManager;

    /**
     * Construction order matters: the edit manager receives the page context, so pageManager must
     * exist before textEditor is built.
     */
    public DocxController(ReaderView context, DocumentModel doc) {
        host = context;
        document = doc;

        pageManager = new DocContext(host, this);
        textEditor = new DocxEditManager(host, pageManager, this);
    }

    @Deprecated
    public DocxEditManager getEditManager() {
        return textEditor;
    }

    @Deprecated
    public DocContext getDocContext() {
        return pageManager;
    }

    private void refreshView() {
        if (view != null) {
            view.refreshPages();
        }
    }

    /**
     * Runs on the UI thread once the first page has loaded. If the host was closed meanwhile, it
     * reports ERROR_CODE_70098 as both a status and the open result and skips the ready
     * notifications. Otherwise it tells the view the document is ready, then reports SUCCESS
     * followed by onOpenFinished.
     */
    private void notifyDocumentOpened() {
        if (host.isClosed()) {
            host.getCallback().onStatus(DocError.ERROR_CODE_70098, "show:ui cancel");
            host.getCallback().onOpenResult(DocError.ERROR_CODE_70098);

            return;
        }

        if (view != null) {
            view.onDocumentReady();
        }
        host.getCallback().onOpenResult(DocError.SUCCESS);
        host.getCallback().onOpenFinished();
    }

    /**
     * The host's first-page flag makes this one-shot per host. The flag is set right after
     * posting, so the notification itself may still run later on the UI thread.
     */
    private void postDocumentOpened() {
        if (host.isFirstPageShown())
            return;

        host.runOnUi(this::notifyDocumentOpened);
        host.setFirstPageShown(true);
    }

    /**
     * A successful open clears the password; a failed one passes the context's open error to the
     * host callback. The return value is 0 in both cases, so the outcome reaches callers only
     * through the callback.
     */
    public int openDocument(String replacementString, int primaryColor) throws Throwable {
        if (pageManager.open(replacementString, primaryColor)) {
            pageManager.setPassword(null);
        }
        else host.getCallback().onOpenResult(pageManager.getOpenError());
        return 0;
    }

    /**
     * Attaching a view hands it the layout context and the edit manager; passing null detaches the
     * view and skips both calls.
     */
    @Deprecated
    public void setPageView(PageView pageView) {
        view = pageView;
        if (view != null) view.setDocument(pageManager);
        if (view != null) view.setEditor(textEditor);
    }

    public PageView getPageView() {
        return view;
    }

    public float getPageWidth(int index) {
        return pageManager.getPageWidth(index);
    }

    public float getPageHeight(int index) {
        return pageManager.getPageHeight(index);
    }

    @Override
    public void onPageChanged(boolean uiLoopRequired, int pageIndex, boolean viewRedrawRequired) {
        host.getCallback().onPageChanged(pageIndex, pageManager.getPageCount(), uiLoopRequired);

        if (viewRedrawRequired) {
            invalidateView();
        }

        host.getCallback().onPageChangeDone(uiLoopRequired);
    }

    @Override
    @Deprecated
    public int getSelectionState() {
        return textEditor.getSelectionState();
    }

    @Override
    public void invalidateView() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    /**
     * Overload that always passes 1 as the second open argument and stores fontName as the
     * password on success; unlike the other overload, it returns nothing.
     */
    public void openDocument(String library, String fontName) throws Throwable {
        if (pageManager.open(library, 1)) {
            pageManager.setPassword(fontName);
        }
        else host.getCallback().onOpenResult(pageManager.getOpenError());
    }

    public void exportDocument(String documentName, String testTube, boolean ignoreParagraphMarks) {
        pageManager.export(documentName, testTube, ignoreParagraphMarks);
    }

    public void setHighlightEnabled(boolean heading) {
        textEditor.setHighlightEnabled(heading);
    }

    public void setDocumentTitle(String prePendedParagraph) {
        document.setTitle(prePendedParagraph);
    }

    @Override
    public void onRefreshRequested() {
        host.runOnUi(this::refreshView);
    }

    public boolean isLayoutFinished() {
        return pageManager.isLayoutFinished();
    }

    public void closeDocument() {
        document.close();
    }

    public void setZoom(int percent) {
        view.setZoom(percent);
    }

    public void selectText(String name) {
        textEditor.selectText(name);
    }

    public void setAnnotationActive(boolean shouldOpen) {
        textEditor.setAnnotationActive(shouldOpen);
    }

    public void setSearchQuery(String callerProcess) {
        textEditor.setSearchQuery(callerProcess);
    }

    public void setAnnotationEnabled(boolean selectionTextBox) {
        textEditor.setAnnotationEnabled(selectionTextBox);
    }

    /**
     * The renderer is created and started on the first call, then reused. The lock flag is set
     * before each render request so it applies to that request. destroy stops and drops it, so a
     * later call starts a fresh renderer.
     */
    public void renderPageBitmap(int yearOfTx, int reuse, int isEntity, int pageType, boolean lock) {
        if (pageRenderer == null) {
            pageRenderer = new BitmapRenderer(pageManager, this, "Page2BitmapRender");
            pageRenderer.start();
        }

        pageRenderer.setLocked(lock);

        pageRenderer.render(yearOfTx, reuse, isEntity, pageType);
    }

    @Override
    public void onBitmapRendered(int yearOfTx, Bitmap reuse) {
        host.getCallback().onBitmapReady(reuse);
    }

    public void clearAnnotations() {
        textEditor.clearAnnotations();
    }

    public void toggleSelection() {
        textEditor.toggleSelection();
    }

    public void commitEdits() {
        textEditor.commitEdits();
    }

    public void confirmSelection() {
        textEditor.confirmSelection();
    }

    public void clearSelection() {
        textEditor.clearSelection();
    }

    public void copySelection() {
        textEditor.copySelection();
    }

    /**
     * Teardown goes renderer first (stopped and cleared), then the editor, the layout context and
     * finally the view.
     */
    public void destroy() {
        if (pageRenderer != null) {
            pageRenderer.stop();
            pageRenderer = null;
        }

        textEditor.release();

        pageManager.release();

        view.release();
    }

    /**
     * Saved positions are stored unscaled and multiplied by the scale before scrolling. If the
     * orientation changed, the current view scale is kept and Y is recomputed from the saved page
     * index's offset. X becomes the current scroll divided by scale, which lands back near the
     * current X once rescaled.
     */
    private void restoreScroll(Bundle data) {
        if (data != null) {
            float scale = data.getFloat("Scale", view.getScale());
            int scrollPositionX = data.getInt("PositionX", 0);
            int scrollPositionY = data.getInt("PositionY", 0);

            int storedOrientation = data.getInt("Orientation", 0);
            int currentOrientation = data.getInt("CurrentOrientation", 0);

            if (storedOrientation != currentOrientation) {
                scale = view.getScale();
                scrollPositionY = Math.round(pageManager.getPageOffset(data.getInt("PageIndex", 0)));

                scrollPositionX = Math.round(view.getScrollX() / scale);
            }

            // Example: an unchanged orientation with Scale 2.0 and PositionY 300 gives a scroll Y
            // of 600.
            float posY = Math.round(scrollPositionY * scale);

            postScaleAndScroll(scale, Math.round(Math.round(scrollPositionX * scale)), Math.round(posY));
        }
    }

    public void refreshSelection() {
        textEditor.refreshSelection();
    }

    public void restoreState(Bundle data) {
        textEditor.restoreState(data);
    }

    public void startSelecting() {
        textEditor.startSelecting();
    }

    public void updateSelecting() {
        textEditor.updateSelecting();
    }

    public void cancelSelecting() {
        textEditor.cancelSelection();
    }

    public void resumeSelecting() {
        textEditor.resumeSelecting();
    }

    @Override
    public void onResumeSelecting() {
        resumeSelecting();
        invalidateView();
    }

    public void search(String patternToFind) {
        textEditor.search(patternToFind);
    }

    /**
     * Copies the current selection through the editor before starting a new search for the given
     * string.
     */
    public void searchAgain(String replacementString) {
        textEditor.copySelection();
        textEditor.search(replacementString);
    }

    public void stopSelecting() {
        textEditor.stopSelecting();
    }

    public String getSelectedText() {
        return textEditor.getSelectedText();
    }

    public void nextMatch() {
        textEditor.nextMatch();
    }

    /**
     * Restores only outside reload and preview modes, and only once the saved page index is below
     * the page count laid out so far. Example: with a saved index of 5, nothing happens while 3
     * pages exist; it restores once the count exceeds 5. The bundle is kept until then, so each
     * later onPageLoaded retries; it is cleared after use so restoring happens once.
     */
    public void restoreSavedState() {
        if (!(host.isReloading()) && !(host.isPreviewMode())) {
            Bundle stateToRestore = host.getSavedState();
            if (stateToRestore == null)
                return;

            if (host.getSavedPageIndex() < getPageCount()) {
                restoreScroll(stateToRestore);

                host.setSavedState(null);
            }
        }
    }

    /**
     * With no view attached, this reports not zoomed.
     */
    public boolean isZoomed() {
        if (view != null)
            return view.isZoomed();
        else
            return false;
    }

    public String getDocumentPath() {
        return pageManager.getDocumentPath();
    }

    @Override
    public void onPageLoaded(int pgNo) {
        postDocumentOpened();
        restoreSavedState();

        view.onPageReady(pgNo);

        if (pageManager.getPageCount() == pgNo) {
            textEditor.setSelectionColor(pgNo);
        }
        textEditor.setAnnotationColor(pgNo);
    }

    @Override
    public void onSelectionChanged(LayoutNode node, boolean updateUiRequired) {
        if (node != null) {
            textEditor.setSelection(node);
        }
        getPageView().updateSelection();

        getPageView().postInvalidate();
        host.getCallback().onSelectionChanged(updateUiRequired, updateUiRequired);

        host.getCallback().onSelectionUpdated(updateUiRequired);
    }

    @Override
    public void onSearchFinished() {
        clearSearchHighlights();

        host.getCallback().onSearchCleared();
    }

    public boolean isEncrypted() {
        return pageManager.isEncrypted();
    }

    @Override
    public void onLayoutFinished() {
        view.onLayoutFinished();
    }

    public int getPageCount() {
        return pageManager.getPageCount();
    }

    /**
     * Scale is set before scrolling because the target offsets are already multiplied by that
     * scale. A closed host gets only the ERROR_CODE_70098 status, with no open result. With no
     * view, nothing happens and onStateRestored is not sent.
     */
    private void applyScaleAndScroll(float targetScale, int targetX, int targetY) {
        if (host.isClosed()) {
            host.getCallback().onStatus(DocError.ERROR_CODE_70098, "show:ui cancel");

            return;
        }

        if (view != null) {
            view.setScale(targetScale);
            view.scrollTo(targetX, targetY);

            host.getCallback().onStateRestored(true);
        }
    }

    private void postScaleAndScroll(float targetScale, int targetX, int targetY) {
        host.runOnUi(() -> applyScaleAndScroll(targetScale, targetX, targetY));
    }

    @Override
    public void onAnnotationAdded(int yearOfTx, String partName) {
        textEditor.addAnnotation(yearOfTx, partName);
    }

    public void previousMatch() {
        textEditor.previousMatch();
    }

    public void clearSearchHighlights() {
        textEditor.clearSearchHighlights();
    }
}
