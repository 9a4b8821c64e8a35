package org.apache.poi.hwpf.model.shape;

import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.hwpf.HWPFDocument;

/** A drawing shape that is neither a group nor WordArt: a picture, a text box, a line, an autoshape. */
public class SimpleShape extends Shape {
    /**
     * Adds nothing to Shape. ShapeFactory picks it when the container is neither a group nor
     * WordArt.
     */
    public SimpleShape(EscherContainerRecord dggContainer, EscherContainerRecord spContainer, FSPA fspa, HWPFDocument doc) {
        super(dggContainer, spContainer, fspa, doc);
    }
}
