package app.document.ooxml.drawing;

/** A graphic frame of a drawing part (xdr:graphicFrame) that holds no chart the reader could read. */
public class ChartFrameNode extends ShapeNode {
}
