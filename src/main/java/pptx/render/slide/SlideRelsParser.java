/*
 * Reads a slide's relationships into a SlideRels, each target resolved against the root path given
 * through setRootPath.
 */
package pptx.render.slide;

import app.office.pptx.part.PartRelations;
import app.office.pptx.part.SlideRels;
import app.ooxml.names.ColorConverter;

/**
 * Reads the relationships of a slide.
 */
public class SlideRelsParser extends RelationshipsParser {

	public SlideRelsParser(ColorConverter context) {
		super(context);
	}

	@Override
	protected PartRelations createRelations() {
		return new SlideRels();
	}
}
