package word.convert.handler;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.shape.Shape;
import org.apache.poi.hwpf.model.shape.ShapeFactory;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.OfficeDrawing;

import word.convert.PageProcessor;

/** Adds a drawing shape without a picture (a line, a rectangle, a group ...) to the block where it is anchored. */
public class DrawingHandler {
    public void handle(PageProcessor processor, HWPFDocument document, CharacterRun cr, OfficeDrawing shape, BlockSpec spec) {
        // the escher shape (org.apache.poi.hwpf.model.shape.Shape) where its records are found
        Shape drawing = ShapeFactory.create(document, shape);
        // When ShapeFactory gives no shape, the OfficeDrawing itself is added, so the element list
        // may hold either type.
        spec.addElement(drawing != null ? drawing : shape);
    }
}
