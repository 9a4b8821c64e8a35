package pptx.render.slide;

import app.ooxml.names.ColorConverter;

/**
 * Reads a notes master part (p:notesMaster) into a tree: its shape tree (spTree) a GroupShape of the shapes in order.
 */
public class NotesMasterParser extends GenericPartParser {

	/**
	 * Adds no node types: spTree and grpSp already become GroupShapes in the base parser.
	 */
	public NotesMasterParser(ColorConverter context) {
		super(context);
	}
}
