package app.editor.column;

import app.doc.shape.TextBlock;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * The touch handler of a paragraph block. While the block is hidden (a paragraph merged into
 * another one) the handler blocks it: the block is then neither measured, laid out nor drawn.
 */
public class MergedHandler extends TouchHandler implements CellDelegate {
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

    /** As a cell's delegate: the range's text goes to sb, with no offset for the bounds. */
    @Override
    public void collectRects(LayoutNode begin, LayoutNode end, ArrayList<RectF> bounds, int index, StringBuilder sb) {
        collectText(begin, end, bounds, index, null, sb);
    }

    /** As a cell's delegate: a merge asked with no partner handler. */
    @Override
    public boolean tryMerge(ActionQueue action, LayoutNode node) {
        return tryMerge(action, null, node);
    }
}
