package app.document.reader.model.word.drawing.shapes;

import org.apache.poi.hwpf.model.shape.Shape;

/** A body item holding one drawing shape. */
public class ShapeHolder implements ShapeContainer {
	/**
	 * Set once by the constructor and never replaced.
	 */
	private final Shape shape;

	public ShapeHolder(Shape shape) {
		this.shape = shape;
	}

	@Override
	public Shape getShape() {
		return shape;
	}
}
