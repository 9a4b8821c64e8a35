package app.document.sheet;

/** The drawings of a sheet's drawing part, and how each is anchored to the cells. */
public class DrawingProvider {

    /** xdr:twoCellAnchor, xdr:oneCellAnchor, xdr:absoluteAnchor; NONE for no anchor. */
    public enum AnchorType {NONE, TWO_CELL_ANCHOR, ONE_CELL_ANCHOR, ABSOLUTE}
}
