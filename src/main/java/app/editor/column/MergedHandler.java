package app.editor.column;

import app.doc.shape.TextBlock;

/**
 * The touch handler of a paragraph block. While the block is hidden (a paragraph merged into
 * another one) the handler blocks it: the block is then neither measured, laid out nor drawn.
 */
public class MergedHandler extends TouchHandler {
    private final TextBlock block;

    public MergedHandler(TextBlock block) {
        this.block = block;
    }

    public boolean isBlocking() {
        return block.isHidden();
    }

    /** Every place in the block finds the block itself. */
    @Override
    public app.doc.shape.LayoutNode findShapeNode(ActionQueue book, LayoutNode node) {
        return block;
    }
}
