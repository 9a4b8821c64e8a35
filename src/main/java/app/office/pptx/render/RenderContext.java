package app.office.pptx.render;

import app.ooxml.names.ColorConverter;

/**
 * What SlideRenderer renders a slide part with: the parse context of the presentation.
 */
public class RenderContext {
	private final ColorConverter context;

	public RenderContext(ColorConverter context) {
		this.context = context;
	}

	public ColorConverter getContext() {
		return context;
	}
}
