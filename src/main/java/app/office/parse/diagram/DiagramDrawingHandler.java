package app.office.parse.diagram;

import app.office.model.shape.GroupShape;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;

import pptx.render.slide.GenericPartParser;

/**
 * Reads a SmartArt drawing part (dsp:drawing); the result is its shape tree (dsp:spTree), a
 * GroupShape of the drawn shapes.
 */
public class DiagramDrawingHandler extends GenericPartParser {

	public DiagramDrawingHandler(ColorConverter context) {
		super(context);
	}

	@Override
	public void onEndElement(String uri, String localName, String qName) {
		TreeNode root = elementHandler.getNode();
		TreeNode tree = root == null ? null : root.getChild("spTree");
		// A missing root, a missing spTree or an spTree not parsed as a GroupShape all give null:
		// no drawing.
		result = tree instanceof GroupShape ? tree : null;
	}
}
