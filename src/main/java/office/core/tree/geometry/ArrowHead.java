package office.core.tree.geometry;

import app.drawing.vector.line.LineEnd;

/** A line end of a legacy drawing line, named by its DrawingML type (arrow, stealth, diamond, oval, triangle). */
public class ArrowHead extends LineEnd {
	/**
	 * type is the DrawingML line-end name, handed unchanged to LineEnd.
	 */
	public ArrowHead(String type) {
		super(type);
	}
}
