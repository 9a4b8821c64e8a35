package app.office.xls.model.record;

import app.office.excel.io.RecordInput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A LINEFORMAT record: colour (red, green, blue, reserved), pattern (5 is no line), weight
 * (-1 hairline, 0 single, 1 double, 2 triple), flags, and the palette index.
 */
public class ShapeLine {
    public int rgb;
    public int pattern;
    public int weight;
    public boolean auto;
    public int colorIndex;
    public boolean hidden;

    public void read(RecordInput r) {
        rgb = readRgb(r);
        pattern = r.readUShort();
        // Read signed because the hairline weight is -1.
        weight = r.readShort();
        auto = (r.readUShort() & 1) != 0;
        colorIndex = r.readUShort();
        hidden = pattern == 5;
    }

    /**
     * Four bytes red, green, blue, reserved, packed as 0xRRGGBB: bytes 0x12 0x34 0x56 0x00 give
     * 0x123456.
     */
    static int readRgb(RecordInput r) {
        int red = r.readUByte(), green = r.readUByte(), blue = r.readUByte();
        r.readUByte();
        return red << 16 | green << 8 | blue;
    }

    /**
     * Six upper-case hex digits; bits above 24 are masked off, so 0xFF gives 0000FF.
     */
    static String hex(int rgb) {
        return String.format("%06X", rgb & 0xFFFFFF);
    }

    /** Writes a:ln with the weight in EMU, the colour and the dash kind. */
    public int writeXml(Document xmlDoc, Element parent) {
        Element ln = xmlDoc.createElement("a:ln");
        parent.appendChild(ln);
        // 12700 EMU to a point: weight 0 gives 12700, 1 gives 25400 and 2 gives 38100; a hairline
        // is 3175, a quarter point.
        ln.setAttribute("w", String.valueOf(weight < 0 ? 3175 : 12700 * (weight + 1)));
        Element fill = xmlDoc.createElement("a:solidFill");
        ln.appendChild(fill);
        Element clr = xmlDoc.createElement("a:srgbClr");
        fill.appendChild(clr);
        clr.setAttribute("val", hex(rgb));
        // Pattern 0 (solid) and anything above 4, including 5, add no a:prstDash; hidden is not
        // consulted here.
        String dash = pattern == 1 ? "dash" : pattern == 2 ? "sysDot" : pattern == 3 ? "dashDot"
                : pattern == 4 ? "lgDashDotDot" : null;
        if (dash != null) {
            Element d = xmlDoc.createElement("a:prstDash");
            ln.appendChild(d);
            d.setAttribute("val", dash);
        }
        return 0;
    }
}
