/*
 * Parses a part with the generic parser, but makes its root element a DiagramPart.
 */
package app.office.parse.diagram;

import app.office.model.diagram.DiagramPart;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;

import pptx.render.slide.GenericPartParser;

/**
 * Reads a SmartArt data part (dgm:dataModel) into a DiagramPart.
 */
public class DiagramColorHandler extends GenericPartParser {

	public DiagramColorHandler(ColorConverter context) {
		super(context);
	}

	@Override
	protected TreeNode createNode(String name, TreeNode parent) {
		// Only the root, which has no parent, becomes a DiagramPart; the base class builds every
		// deeper element.
		return parent == null ? new DiagramPart() : super.createNode(name, parent);
	}
}
