package org.apache.poi.hslf.model;

import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.external.and.awt.Color;

import app.drawing.shape.SolidFill;

/**
 * The fill of a legacy presentation shape, read from its Escher options: fill on or off (447 bit
 * 0x10), colour (385) and opacity (386).
 */
public class Fill {
	private final Shape shape;

	public Fill(Shape shape) {
		this.shape = shape;
	}

	public boolean isFilled() {
		EscherSimpleProperty p = shape.getEscherSimpleProperty((short) 447);
		// Only bit 0x10 of property 447 counts. When the property is absent the shape is not
		// filled, whatever its type.
		return p != null && (p.getPropertyValue() & 0x10) != 0;
	}

	public Color getForegroundColor() {
		// White when property 385 is absent; property 386 gives the opacity.
		return shape.getColor((short) 385, (short) 386, 0xFFFFFF, false, false);
	}

	/**
	 * The drawing fill: one colour, or null when the shape is not filled. Pattern, picture and
	 * gradient fill types (384) are drawn in their foreground colour.
	 */
	public app.drawing.shape.Fill generateTxFill() {
		if (!isFilled())
			return null;
		return new SolidFill(getForegroundColor().getRGB());
	}
}
