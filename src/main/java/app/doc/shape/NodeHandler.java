package app.doc.shape;

import app.node.BaseNode;
import app.xml.writer.XmlWriter;

/**
 * Writes a layout node out in place of its own writeTo (TextBlock.render hands itself over when
 * a handler is set).
 */
public interface NodeHandler {
    /**
     * The handler writes node through writer in place of the node's own writeTo.
     */
    void handle(XmlWriter writer, BaseNode node);
}
