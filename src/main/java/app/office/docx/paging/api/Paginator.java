package app.office.docx.paging.api;

import java.util.List;

import app.doc.shape.AbstractLayoutNode;
import app.doc.shape.CellProps;
import app.office.docx.render.api.LayoutEngine;
import app.ooxml.names.TreeNode;
import app.text.style.PageLayoutListener;
import word.SectionInfo;

/**
 * Splits a document's body into pages: the engine lays out the body's nodes as rows, which the
 * paginator measures and puts down the pages of their section, and flush() hands the pages on.
 * A document read by other means (a .doc) hands its sections and rows in directly.
 */
public interface Paginator {
    /**
     * flush() uses this engine to lay out the root's body, so set it before flush().
     */
    void setLayoutEngine(LayoutEngine engine);

    /**
     * The tree whose body flush() lays out; without one, flush() only ends the last page.
     */
    void setRoot(TreeNode root);

    /**
     * Receives the pages that flush() hands on.
     */
    void setListener(PageLayoutListener listener);

    /** Lays the root's body out (when there is one) and ends the last page. */
    void flush();

    /** Starts a section: its first page, of the section's size and margins (pixels). */
    void startSection(SectionInfo section);

    /** Lays a row out below the one before, going on at the next page while it does not fit. */
    void add(AbstractLayoutNode row);

    /** Lays out a table row: each cell's rows side by side, with the cell's borders (props, one a cell). */
    void addCells(List<List<AbstractLayoutNode>> cells, List<CellProps> props);
}
