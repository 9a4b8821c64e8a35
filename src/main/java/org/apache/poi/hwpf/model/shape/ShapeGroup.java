package org.apache.poi.hwpf.model.shape;

import java.util.ArrayList;

import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.hwpf.HWPFDocument;

/**
 * A group of drawing shapes: its own shape record (with the group's coordinate space, see
 * getSpgrRect) and its members, which are marked as children.
 */
public class ShapeGroup extends Shape {
    private final ArrayList<Shape> shapes = new ArrayList<Shape>();

    public ShapeGroup(EscherContainerRecord dggContainer, EscherContainerRecord spgrContainer, FSPA fspa, HWPFDocument doc) {
        // Child 0 of a group container is the group's own shape record; members start at child 1.
        super(dggContainer, (EscherContainerRecord) spgrContainer.getChild(0), fspa, doc);
        for (int i = 1; i < spgrContainer.getChildRecords().size(); i++) {
            // Members get no anchor; only the group carries the FSPA. A member group becomes a
            // nested ShapeGroup.
            Shape shape = ShapeFactory.create(doc, dggContainer, (EscherContainerRecord) spgrContainer.getChild(i), null);
            shape.isChild = true;
            shapes.add(shape);
        }
    }

    public ArrayList<Shape> getGroupShapeList() {
        return shapes;
    }
}
