package pptx.render.slide;

import app.ooxml.names.ColorConverter;

/**
 * Reads a slide layout part (p:sldLayout) into a tree: its shape tree (spTree) a GroupShape of the shapes in order.
 */
public class SlideLayoutParser extends GenericPartParser {

	/**
	 * Adds no node types; the shape tree comes from the base parser.
	 */
	public SlideLayoutParser(ColorConverter context) {
		super(context);
	}
}
