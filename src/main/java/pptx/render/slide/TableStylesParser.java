package pptx.render.slide;

import app.ooxml.names.ColorConverter;

/**
 * Reads a table styles part (a:tblStyleLst) into a tree, each table style (tblStyle) a child in order.
 */
public class TableStylesParser extends GenericPartParser {

	/**
	 * Adds no node types; each tblStyle is a plain node.
	 */
	public TableStylesParser(ColorConverter context) {
		super(context);
	}
}
