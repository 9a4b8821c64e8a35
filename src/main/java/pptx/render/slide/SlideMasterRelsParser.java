/*
 * Reads a slide master's relationships into a plain PartRelations, each target resolved against
 * the root path.
 */
package pptx.render.slide;

import app.office.pptx.part.PartRelations;
import app.ooxml.names.ColorConverter;

/**
 * Reads the relationships of a slide master.
 */
public class SlideMasterRelsParser extends RelationshipsParser {

	public SlideMasterRelsParser(ColorConverter context) {
		super(context);
	}

	/**
	 * Replaces the base parser's PresentationPart.
	 */
	@Override
	protected PartRelations createRelations() {
		return new PartRelations();
	}
}
