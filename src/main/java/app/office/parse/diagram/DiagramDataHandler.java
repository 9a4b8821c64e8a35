package app.office.parse.diagram;

import app.office.model.diagram.DiagramRelations;
import app.office.pptx.part.PartRelations;
import app.ooxml.names.ColorConverter;

import pptx.render.slide.RelationshipsParser;

/**
 * Reads the relationships of a SmartArt data or drawing part into DiagramRelations.
 */
public class DiagramDataHandler extends RelationshipsParser {

	public DiagramDataHandler(ColorConverter context) {
		super(context);
	}

	@Override
	protected PartRelations createRelations() {
		// Gives the diagram part its own relations type, so its images resolve against that part.
		return new DiagramRelations();
	}
}
