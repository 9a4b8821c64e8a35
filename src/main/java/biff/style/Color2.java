/*
 * Reads a FullColorExt (type, tint, value, then 8 skipped bytes) and writes it as an XLSX color
 * element. attributes builds the name and value pairs anew on each call. appendColor puts them on
 * a DOM element and writeColor on a SAX element, and each leaves out pairs whose value is null.
 */
package biff.style;

import app.office.excel.io.RecordInput;
import app.office.xls.xml.XmlAttributes;

import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A full color (FullColorExt): automatic, palette index, ARGB or theme color, with a tint; written
 * as an XLSX color element (auto, indexed, rgb or theme attribute, and tint).
 */
public class Color2 extends Record {
    public int colorType;
    public int tintShade;
    public long value;

    @Override
    public void read(RecordInput in) {
        colorType = in.readUShort();
        // Read signed, so tints below zero keep their sign.
        tintShade = in.readShort();
        value = in.readUInt();
        in.skip(8);
    }

    private String[][] attributes() {
        // Scaled by 32767, so 16383 gives about 0.49998 and -32767 gives -1.0; zero gives null and
        // so no tint attribute.
        String tint = tintShade != 0 ? String.valueOf(tintShade / 32767.0) : null;
        switch (colorType) {
            case 0:
                return new String[][]{{"auto", "1"}, {"tint", tint}};
            case 1:
                return new String[][]{{"indexed", String.valueOf(value)}, {"tint", tint}};
            case 2: {
                // stored as R, G, B, A bytes; XLSX writes AARRGGBB
                long argb = (value >>> 24 & 0xFF) << 24 | (value & 0xFF) << 16 | (value >>> 8 & 0xFF) << 8 | (value >>> 16 & 0xFF);
                // For example, a value of 0x44332211 gives the text 44112233.
                return new String[][]{{"rgb", String.format("%08X", argb)}, {"tint", tint}};
            }
            default:
                // Any type other than 0, 1 and 2 is written as a theme index.
                return new String[][]{{"theme", String.valueOf(value)}, {"tint", tint}};
        }
    }

    public void appendColor(Document doc, Element parent, String tag) {
        Element e = doc.createElement(tag);
        parent.appendChild(e);
        for (String[] a : attributes()) {
            if (a[1] != null) {
                e.setAttribute(a[0], a[1]);
            }
        }
    }

    public void writeColor(TransformerHandler hd, String tag) throws SAXException {
        XmlAttributes attrs = new XmlAttributes();
        for (String[] a : attributes()) {
            if (a[1] != null) {
                attrs.add(a[0], a[1]);
            }
        }
        // An empty element: the color lives only in its attributes.
        hd.startElement("", "", tag, attrs);
        hd.endElement("", "", tag);
    }
}
