/*
 * Writes a picture as WordprocessingML drawing markup through an XmlWriter. writeXml emits a
 * w:drawing holding either wp:inline or wp:anchor, then the picture graphic inside: its a:blip
 * names embedId, and its shape properties are sized from the layout. The same cx/cy strings set
 * both the drawing's extent and the picture's transform. The helpers empty and position write the
 * repeated leaf and offset elements. A layout must be set before writing for the picture to get a
 * size; without one, every size and offset is 0.
 */
package app.drawing.document.node;

import app.drawing.shape.ShapeLayout;
import app.node.BaseNode;
import app.xml.writer.XmlWriter;

/**
 * Document node of a picture: it is written with the layout of the shape that shows it, as a
 * w:drawing that holds the picture inline in its run or anchored at it, showing the image part
 * that embedId names.
 */
public class PictureNode extends BaseNode {
    /** EMUs in one layout unit (a pixel at 96 dpi). */
    private static final long EMU_PER_UNIT = 9525;
    /**
     * Null until setLayout is called; writeXml then writes a zero extent and zero offsets.
     */
    protected ShapeLayout layout = null;
    /**
     * Relationship id written as the blip's r:embed; while it is null, writeXml writes nothing.
     */
    private String embedId;
    private boolean anchored;

    public PictureNode() {
    }

    public PictureNode(String embedId, boolean anchored) {
        this.embedId = embedId;
        this.anchored = anchored;
    }

    public void setLayout(ShapeLayout layout) {
        this.layout = layout;
    }

    public void write(XmlWriter writer) {
        writeXml(writer);
    }

    @Override
    public void writeXml(XmlWriter writer) {
        // With no image to point at, not even the w:drawing wrapper is written.
        if (embedId == null) return;
        // Layout units become EMUs, rounded; for example, a width of 100 gives 100 * 9525 =
        // 952500.
        String cx = String.valueOf(layout != null ? Math.round(layout.width * EMU_PER_UNIT) : 0);
        String cy = String.valueOf(layout != null ? Math.round(layout.height * EMU_PER_UNIT) : 0);
        writer.startElement("w", "drawing", "");
        // The anchored flag picks wp:anchor, which also gets wrap and position settings, over
        // wp:inline.
        writer.startElement("wp", anchored ? "anchor" : "inline", "");
        if (anchored) {
            // These attributes belong to the anchor start tag, so they are written before
            // simplePos opens its first child.
            writer.attribute("", "behindDoc", "", "0");
            writer.attribute("", "locked", "", "0");
            writer.attribute("", "layoutInCell", "", "1");
            writer.attribute("", "allowOverlap", "", "1");
            writer.attribute("", "relativeHeight", "", "0");
            writer.attribute("", "simplePos", "", "0");
            empty(writer, "wp", "simplePos", "x", "0", "y", "0");
            // The horizontal offset counts from the column and the vertical from the paragraph,
            // both converted to EMUs by position.
            position(writer, "positionH", "column", layout != null ? layout.x : 0);
            position(writer, "positionV", "paragraph", layout != null ? layout.y : 0);
        }
        // The same cx and cy strings are reused in a:ext below, so the drawing frame and the
        // picture's own size match.
        empty(writer, "wp", "extent", "cx", cx, "cy", cy);
        // Only an anchored picture takes a wrap setting, placed after its extent.
        if (anchored) empty(writer, "wp", "wrapSquare", "wrapText", "bothSides");
        empty(writer, "wp", "docPr", "id", "1", "name", "Picture");
        writer.startElement("a", "graphic", "");
        // The DrawingML namespace is declared on a:graphic and the picture namespace on pic:pic,
        // so their prefixes are bound where first used.
        writer.attribute("xmlns", "a", "", "http://schemas.openxmlformats.org/drawingml/2006/main");
        writer.startElement("a", "graphicData", "");
        writer.attribute("", "uri", "", "http://schemas.openxmlformats.org/drawingml/2006/picture");
        writer.startElement("pic", "pic", "");
        writer.attribute("xmlns", "pic", "", "http://schemas.openxmlformats.org/drawingml/2006/picture");
        writer.startElement("pic", "nvPicPr", "");
        empty(writer, "pic", "cNvPr", "id", "0", "name", "Picture");
        empty(writer, "pic", "cNvPicPr");
        writer.endElement();
        writer.startElement("pic", "blipFill", "");
        // Points the fill at the image part through the relationship id.
        empty(writer, "a", "blip", "r:embed", embedId);
        writer.startElement("a", "stretch", "");
        empty(writer, "a", "fillRect");
        writer.endElement();
        writer.endElement();
        writer.startElement("pic", "spPr", "");
        writer.startElement("a", "xfrm", "");
        empty(writer, "a", "off", "x", "0", "y", "0");
        empty(writer, "a", "ext", "cx", cx, "cy", cy);
        writer.endElement();
        writer.startElement("a", "prstGeom", "");
        writer.attribute("", "prst", "", "rect");
        writer.endElement();
        writer.endElement();
        // Closes pic:pic, a:graphicData, a:graphic, the anchor or inline element and w:drawing, in
        // that order; each close matches a start above.
        writer.endElement();
        writer.endElement();
        writer.endElement();
        writer.endElement();
        writer.endElement();
    }

    /** An element with the given attribute names and values and no content. */
    private static void empty(XmlWriter writer, String prefix, String name, String... attrs) {
        writer.startElement(prefix, name, "");
        // Attributes come as name and value pairs; for example, ("x", "0", "y", "0") gives two
        // attributes, and an odd trailing name is skipped.
        for (int i = 0; i + 1 < attrs.length; i += 2) writer.attribute("", attrs[i], "", attrs[i + 1]);
        // The flag passed on is true only when any attribute was given.
        writer.closeEmpty("", attrs.length > 0);
    }

    /**
     * Writes wp:positionH or wp:positionV with its relativeFrom and a posOffset text in EMUs; an
     * offset of 10 gives 95250.
     */
    private static void position(XmlWriter writer, String name, String from, float offset) {
        writer.startElement("wp", name, "");
        writer.attribute("", "relativeFrom", "", from);
        writer.startElement("wp", "posOffset", "");
        writer.writeText(String.valueOf(Math.round(offset * EMU_PER_UNIT)));
        writer.endElement();
        writer.endElement();
    }
}
