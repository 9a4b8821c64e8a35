package app.drawing.document.node;

import app.drawing.shape.ShapeLayout;
import app.node.BaseNode;
import app.xml.writer.XmlWriter;

/**
 * Document node of a picture: it is written with the layout of the shape that shows it.
 */
public class PictureNode extends BaseNode {
    protected ShapeLayout layout = null;

    public void setLayout(ShapeLayout layout) {
        this.layout = layout;
    }

    public void write(XmlWriter writer) {
        writeXml(writer);
    }
}
