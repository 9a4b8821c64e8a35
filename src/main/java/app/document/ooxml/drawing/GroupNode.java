package app.document.ooxml.drawing;

/** A group of shapes of a drawing part (xdr:grpSp). */
public class GroupNode extends ShapeNode {
}
