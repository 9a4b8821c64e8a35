package app.document.ooxml.drawing;

import app.ooxml.names.TreeNode;

/**
 * A shape of a drawing part (xdr:sp, and the base of the other drawing elements); its attributes
 * are those of its non-visual properties (cNvPr: id, name, hidden).
 */
public class ShapeNode extends TreeNode {

    /** False when the drawing hides it (cNvPr hidden="1"). */
    public boolean isVisible() {
        String hidden = getAttribute("hidden");
        return !("1".equals(hidden) || "true".equalsIgnoreCase(hidden));
    }
}
