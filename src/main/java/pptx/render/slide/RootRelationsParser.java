package pptx.render.slide;

import app.office.pptx.part.PartRelations;
import app.office.pptx.part.PresentationInfo;
import app.ooxml.names.ColorConverter;

/**
 * Reads the package's root relationships (_rels/.rels); its targets are package paths.
 */
public class RootRelationsParser extends RelationshipsParser {

	public RootRelationsParser(ColorConverter context) {
		super(context);
	}

	/**
	 * The root is a PresentationInfo; targets resolve against the package root.
	 */
	@Override
	protected PartRelations createRelations() {
		return new PresentationInfo();
	}
}
