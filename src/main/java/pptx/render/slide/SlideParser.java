package pptx.render.slide;

import app.ooxml.names.ColorConverter;

/**
 * Reads a slide part (p:sld) into a tree: its shape tree (spTree) a GroupShape of the shapes in order.
 */
public class SlideParser extends GenericPartParser {

	/**
	 * Adds no node types; the shape tree comes from the base parser.
	 */
	public SlideParser(ColorConverter context) {
		super(context);
	}
}
