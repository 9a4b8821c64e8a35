package reader.render;

/** A fixed-layout document whose pages the PageRenderer thread renders into RenderPages. */
public abstract class Document2 {
	/** The page size in the document's own units; pages are laid out at this aspect ratio. */
	public abstract float getWidth();

	public abstract float getHeight();

	public abstract int getPageCount();

	/** Renders the page at its size into its bitmap; true when done. */
	public abstract boolean render(RenderPage page, PageRenderer.RenderCallback callback);

	public abstract void close() throws Exception;
}
