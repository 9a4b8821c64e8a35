/*
 * Callback contract through which layout creates pages for a range of text, reports page, section
 * and layout changes, and asks whether runs may be selected.
 */
package app.text.style;

import app.doc.shape.LayoutContext;
import app.doc.shape.Page;
import app.document.util.AndroidHost;
import app.drawing.shape.ShapeHost;

/**
 * Handles text runs and pages during layout
 */
public interface PageLayoutListener {
	/**
	 * Returns page interface
	 * @return
	 */
    Page createLayout(AndroidHost host, TextLayoutSettings settings, int start, int end);
    
    void setPageState(int state, Page page);
    
    void setPageStateWithBounds(int state, Page page, LayoutContext context);
    
    void onSectionChanged(ShapeHost cursor);
    
    void onLayoutChanged(Page page);
    
    boolean handleSectionUpdate(ShapeHost section, boolean upstream);
    
    boolean isSelectable(TextRun run, Page page);
    
    void onSelectionChanged(TextRun run, Page page);
}
