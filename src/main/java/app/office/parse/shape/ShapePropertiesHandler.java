package app.office.parse.shape;

import app.chart.parse.TagSearchHandler;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.drawing.ShapeProperties;

import org.xml.sax.Attributes;

/**
 * Parses shape properties (spPr) into a ShapeProperties node: its fill, ln and effectLst elements
 * and everything under them become child nodes by name, with their attributes, as the colour
 * resolution and the fill and line readers look them up.
 */
public class ShapePropertiesHandler extends TagSearchHandler {
	public ShapePropertiesHandler(ColorConverter context) {
		super(context);
	}

	@Override
	public void onBegin(String title, String name, String tag, Attributes attrs) {
		// The spPr element itself becomes the ShapeProperties, named by its local name, so readers
		// can test its type. Its attributes are copied onto it.
		this.node = new ShapeProperties();
		this.node.name = name;
		this.applyAttributes(attrs);
	}
}
