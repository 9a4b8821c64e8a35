package org.apache.poi.hwpf.model.shape;

import org.apache.poi.sl.usermodel.ShapeType;

/** Names of the MSO drawing shape types. */
public final class ShapeTypes {
    private ShapeTypes() {
    }

    /** The preset geometry name (DrawingML) of an MSO shape type, e.g. "roundRect" for 2, or null for an unknown type. */
    public static String typeName(int type) {
        // false means type is the binary MSO id, not an OOXML one.
        ShapeType shapeType = ShapeType.forId(type, false);
        return shapeType == null ? null : shapeType.getOoxmlName();
    }
}
