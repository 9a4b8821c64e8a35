package app.office.parse.diagram;

import app.ooxml.names.ColorConverter;

import pptx.render.slide.GenericPartParser;

/**
 * Reads one of the definition parts of a SmartArt diagram into a tree; the index says which
 * (2 layout, 3 style, 4 colours) and is kept as the root's type.
 */
public class DrawingIndexHandler extends GenericPartParser {
	private final int index;

	public DrawingIndexHandler(ColorConverter context, int index) {
		super(context);
		this.index = index;
	}

	@Override
	public void onEndElement(String uri, String localName, String qName) {
		// The superclass sets result first. A null result, where nothing was parsed, is left null.
		super.onEndElement(uri, localName, qName);
		if (result != null) {
			result.type = index;
		}
	}
}
