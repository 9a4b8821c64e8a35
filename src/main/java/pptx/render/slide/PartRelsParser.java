package pptx.render.slide;

import app.office.pptx.part.PartRelations;
import app.office.pptx.part.BackgroundPart;
import app.ooxml.names.ColorConverter;

/**
 * Reads the relationships of a slide layout or of a chart part.
 */
public class PartRelsParser extends RelationshipsParser {

	public PartRelsParser(ColorConverter context) {
		super(context);
	}

	/**
	 * The root is a BackgroundPart, for layouts and charts alike.
	 */
	@Override
	protected PartRelations createRelations() {
		return new BackgroundPart();
	}
}
