package app.document.reader.model.word.drawing.shapes;

import org.apache.poi.hwpf.model.shape.Shape;

/** A body item that holds a drawing shape. */
public interface ShapeContainer {
	/**
	 * ShapeHolder returns the shape it was made with.
	 */
	Shape getShape();
}
