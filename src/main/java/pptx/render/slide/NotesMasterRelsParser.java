/*
 * Reads a notes master's relationships into a PartRelations whose targets resolve against the root
 * path.
 */
package pptx.render.slide;

import app.office.pptx.part.PartRelations;
import app.ooxml.names.ColorConverter;

/**
 * Reads the relationships of a notes master.
 */
public class NotesMasterRelsParser extends RelationshipsParser {

	public NotesMasterRelsParser(ColorConverter context) {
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
