package pptx.render.slide;

import app.ooxml.names.ColorConverter;

/**
 * Reads a slide master part (p:sldMaster), with its colour map (clrMap) and text styles
 * (txStyles), into a tree: its shape tree (spTree) a GroupShape of the shapes in order.
 */
public class SlideMasterParser extends GenericPartParser {

	/**
	 * Adds no node types; clrMap and txStyles stay plain nodes, found by name.
	 */
	public SlideMasterParser(ColorConverter context) {
		super(context);
	}
}
