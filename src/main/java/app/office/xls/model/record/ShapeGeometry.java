package app.office.xls.model.record;

import app.office.excel.io.RecordInput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An AREAFORMAT record: foreground and background colours, the fill pattern (0 none, 1 solid),
 * flags (bit 0 automatic, bit 1 inverted for negative values) and the palette indexes.
 */
public class ShapeGeometry {
    public int foreground;
    public int background;
    public int pattern;
    public boolean auto;
    public boolean invertNegative;
    public int foreIndex;
    public int backIndex;
    public boolean hidden;

    /**
     * Each colour takes four bytes, as ShapeLine.readRgb reads them. hidden comes from pattern 0
     * alone, never from the flags.
     */
    public void read(RecordInput r) {
        foreground = ShapeLine.readRgb(r);
        background = ShapeLine.readRgb(r);
        pattern = r.readUShort();
        int flags = r.readUShort();
        auto = (flags & 1) != 0;
        invertNegative = (flags & 2) != 0;
        foreIndex = r.readUShort();
        backIndex = r.readUShort();
        hidden = pattern == 0;
    }

    /** Writes the fill as a:solidFill in the foreground colour. */
    public int writeXml(Document xmlDoc, Element parent) {
        Element fill = xmlDoc.createElement("a:solidFill");
        parent.appendChild(fill);
        Element clr = xmlDoc.createElement("a:srgbClr");
        fill.appendChild(clr);
        // Only the foreground colour is written, so a patterned fill comes out solid; pattern,
        // auto and hidden are not consulted.
        clr.setAttribute("val", ShapeLine.hex(foreground));
        // Always returns 0.
        return 0;
    }
}
