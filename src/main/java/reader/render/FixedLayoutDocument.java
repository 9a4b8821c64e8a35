package reader.render;

import java.util.List;

import app.graphics.PageCanvas;

/** A fixed-layout document whose pages the PageRenderer thread renders into RenderPages. */
public abstract class FixedLayoutDocument {
	/**
	 * Volatile: setFind runs on the search thread, and mark on the render thread.
	 */
	private volatile String findText;
	private volatile int findPage = -1;
	private volatile int findOrdinal = -1;

	/** The page size in the document's own units; pages are laid out at this aspect ratio. */
	public abstract float getWidth();

	public abstract float getHeight();

	public abstract int getPageCount();

	/** Renders the page at its size into its bitmap; true when done. */
	public abstract boolean render(RenderPage page, PageRenderer.RenderCallback callback);

	/** The text of each paragraph that the page draws, for a search. */
	public abstract List<String> getTexts(int page);

	public abstract void close() throws Exception;

	/** A search's text that the pages mark (null: none), its current match the ordinal-th drawn on page. */
	void setFind(String text, int page, int ordinal) {
		findText = text;
		findPage = page;
		findOrdinal = ordinal;
	}

	/** Hands the search to the canvas that draws page. */
	protected void mark(PageCanvas canvas, int page) {
		canvas.findText = findText;
		// Only the page of the current match gets its ordinal. A findPage of -1 (no match) equals
		// no page index.
		canvas.findCurrent = page == findPage ? findOrdinal : -1;
	}
}
