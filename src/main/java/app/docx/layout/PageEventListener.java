package app.docx.layout;

import app.editor.column.LayoutNode;

/** What the document engine (DocContext) reports to the viewer as it opens, lays out and edits. */
public interface PageEventListener {
    void onPageChanged(boolean uiLoopRequired, int pageIndex, boolean viewRedrawRequired);

    void onRefreshRequested();

    /** Pages up to pageCount are laid out. */
    void onPageLoaded(int pageCount);

    void onSelectionChanged(LayoutNode node, boolean updateUiRequired);

    void onSearchFinished();

    void onLayoutFinished();

    void onAnnotationAdded(int pageIndex, String text);

    void onResumeSelecting();
}
