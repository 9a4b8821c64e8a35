package app.office.pptx.part;

import app.ooxml.names.ColorConverter;

import pptx.render.slide.GenericPartParser;

/**
 * Reads a legacy VML drawing part of a slide: the root's children are its shapes, with their ids
 * (id, o:spid) and a picture (v:imagedata o:relid) as the named child "imagedata".
 */
public class VmlDrawingParser extends GenericPartParser {

	public VmlDrawingParser(ColorConverter context) {
		// Nothing is added to GenericPartParser; the shapes are read with its node handling.
		super(context);
	}
}
