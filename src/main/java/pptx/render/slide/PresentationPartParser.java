package pptx.render.slide;

import app.office.pptx.part.PresentationRelations;
import app.office.pptx.part.rel.NotesRelation;
import app.office.pptx.part.rel.SlideRelation;
import app.office.pptx.part.rel.SlideRelationItem;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;

/**
 * Reads the presentation part (p:presentation) into a PresentationRelations, whose master, slide
 * and notes-master entries are typed for their relationship ids.
 */
public class PresentationPartParser extends GenericPartParser {

	public PresentationPartParser(ColorConverter context) {
		super(context);
	}

	@Override
	protected TreeNode createNode(String name, TreeNode parent) {
		// The null parent marks the root element, p:presentation.
		if (parent == null) {
			return new PresentationRelations();
		}
		// Entries are typed by local name wherever they appear. Other names fall back, so spTree
		// and grpSp still become GroupShapes.
		switch (name) {
			case "sldMasterId":
				return new SlideRelation();
			case "sldId":
				return new SlideRelationItem();
			case "notesMasterId":
				return new NotesRelation();
			default:
				return super.createNode(name, parent);
		}
	}
}
