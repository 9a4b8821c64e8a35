package app.drawing.render.format;

/**
 * One layout pass over a text body: the index of the selected paragraph (-1 for none) and the
 * RenderContext its paragraphs write into.
 */
public class LayoutContext {
	private final int index;
	/**
	 * Each LayoutContext makes its own RenderContext, and getContext returns that same instance
	 * every time.
	 */
	private final RenderContext context = new RenderContext();

	public LayoutContext(int index) {
		this.index = index;
	}

	public RenderContext getContext() {
		return context;
	}
}
