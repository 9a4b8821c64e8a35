/*
 * Reads a gradient fill as a flag and five doubles, then writes it as string attributes, either
 * onto a DOM element or into an XmlAttributes list. Both writers share attributes(), so a path
 * fill gives type, left, right, top and bottom, while a linear fill gives only degree.
 */
package biff.style;

import app.office.excel.io.RecordInput;
import app.office.xls.xml.XmlAttributes;

import org.w3c.dom.Element;

/**
 * A gradient fill (XFPropGradient): linear at an angle, or path with its four edges, written as
 * the attributes of a gradientFill element.
 */
public class PropertyBlock extends Record {
    public boolean path;
    public double degree;
    public double left;
    public double right;
    public double top;
    public double bottom;

    @Override
    public void read(RecordInput in) {
        // Any nonzero 32-bit value means a path gradient; degree is still read for path fills so
        // the four edges that follow stay in place.
        path = in.readUInt() != 0;
        degree = in.readDouble();
        left = in.readDouble();
        right = in.readDouble();
        top = in.readDouble();
        bottom = in.readDouble();
    }

    private String[][] attributes() {
        if (path) {
            return new String[][]{{"type", "path"}, {"left", String.valueOf(left)}, {"right", String.valueOf(right)},
                    {"top", String.valueOf(top)}, {"bottom", String.valueOf(bottom)}};
        }
        return new String[][]{{"degree", String.valueOf(degree)}};
    }

    public void writeDomAttributes(Element element) {
        for (String[] a : attributes()) {
            element.setAttribute(a[0], a[1]);
        }
    }

    public void writeXmlAttributes(XmlAttributes attrs) {
        for (String[] a : attributes()) {
            attrs.add(a[0], a[1]);
        }
    }
}
