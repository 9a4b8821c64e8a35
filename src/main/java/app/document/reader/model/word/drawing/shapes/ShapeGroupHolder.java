package app.document.reader.model.word.drawing.shapes;

import org.apache.poi.hwpf.model.shape.ShapeGroup;

/** A body item holding a group of drawing shapes. */
public class ShapeGroupHolder {
	/**
	 * Set once by the constructor; null is stored as given.
	 */
	public final ShapeGroup shapeGroup;

	public ShapeGroupHolder(ShapeGroup shapeGroup) {
		this.shapeGroup = shapeGroup;
	}
}
