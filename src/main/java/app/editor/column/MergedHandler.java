package app.editor.column;

import app.doc.shape.Layer;
import app.doc.shape.RequestBatch;
import app.doc.shape.TextBlock;
import app.docx.elements.ElementTree;
import app.drawing.shape.Shape2;
import app.office.run.RenderItem;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The touch handler of a paragraph block. While the block is hidden (a paragraph merged into
 * another one) the handler blocks it: the block is then neither measured, laid out nor drawn.
 * On the block's batch it places the caret under a point, gives the text and the rectangles
 * between two carets (their positions: offsets in the paragraph's text; a null caret is the
 * paragraph's start or end) on the part that a level shows, puts text or a picture in at a caret,
 * and hands an edited paragraph's runs to the editor's element tree.
 */
public class MergedHandler extends TouchHandler implements CellDelegate {
    private final TextBlock block;

    public MergedHandler(TextBlock block) {
        this.block = block;
    }

    public boolean isBlocking() {
        // Read on every call, so unhiding the block ends the blocking at once.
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
        // Goes through collectText, so bounds also receive the range's rectangles, and a null sb
        // collects only those.
        collectText(begin, end, bounds, index, null, sb);
    }

    /** As a cell's delegate: a merge asked with no partner handler. */
    @Override
    public boolean tryMerge(ActionQueue action, LayoutNode node) {
        return tryMerge(action, null, node);
    }

    private RequestBatch batch() {
        return block.getPage();
    }

    /** The part of the paragraph [from, to) between two carets that level shows, or null. */
    private int[] range(LayoutNode begin, LayoutNode end, int level) {
        // No batch, or a level that shows nothing, gives null.
        int[] shown = batch() != null ? batch().rangeOf(level) : null;
        if (shown == null) return null;
        // A null caret stands for the paragraph's start (0) or end (MAX_VALUE) and is then clipped
        // to the shown part. Shown [5, 20], begin 8 and end null give [8, 20]; an empty range with
        // from equal to to is still returned.
        int from = Math.max(shown[0], begin != null ? begin.getPosition() : 0);
        int to = Math.min(shown[1], end != null ? end.getPosition() : Integer.MAX_VALUE);
        return from <= to ? new int[] {from, to} : null;
    }

    /** The caret goes on the line under the point, at the character boundary nearest to it. */
    @Override
    public boolean handleTouch(LayoutNode layout, float localX, float localY, Layer shape, boolean flag, int startIndex) {
        // With no batch, no caret is placed and false is returned.
        return batch() != null && batch().placeCaret(layout, startIndex, localX, localY);
    }

    @Override
    public void collectRects(LayoutNode anchor, LayoutNode layout, ArrayList<RectF> rects, int mode, PointF forPos) {
        int[] range = range(anchor, layout, mode);
        // The mode serves as the level for both the range and the rectangles; a null range adds
        // nothing.
        if (range != null) batch().collectRects(mode, range[0], range[1], rects);
    }

    /** The rectangles of the range, and its text (a paragraph's end reached ends a line) into out. */
    @Override
    public void collectText(LayoutNode anchor, LayoutNode layout, ArrayList<RectF> rects, int mode, PointF forPos, StringBuilder out) {
        collectRects(anchor, layout, rects, mode, forPos);
        if (out != null) out.append(describe(anchor, layout, mode));
    }

    @Override
    public String describe(LayoutNode anchor, LayoutNode layout, int mode) {
        int[] range = range(anchor, layout, mode);
        if (range == null) return "";
        String text = batch().getText();
        // A newline is added only when the range runs to the text's end and the end caret is null:
        // "abc" over [1, 3] with no end caret gives "bc\n".
        return text.substring(range[0], range[1]) + (range[1] == text.length() && layout == null ? "\n" : "");
    }

    /** Puts text (typed in style) in place of the node's columns (offsets in the paragraph); the edit goes on the queue. */
    @Override
    public void sendText(ActionQueue book, String text, TextStyle style, LayoutNode node, boolean differentStyle) {
        if (batch() == null) return;
        // Start and end columns may come in either order, and the smaller one is the start.
        // Columns 7 and 3 with "ab" replace [3, 7) and put the caret at 5.
        int from = Math.min(node.getStartColumn(), node.getEndColumn());
        batch().replace(Math.max(0, from), Math.max(node.getStartColumn(), node.getEndColumn()), text, style);
        // The caret moves just past the new text; a null text counts as length 0.
        node.setPosition(from + (text != null ? text.length() : 0));
        // The sync task is queued only when a queue is given; the batch has already changed either
        // way.
        if (book != null) book.addSyncTask(node, null, null);
    }

    /** A picture (its shape) goes in at the caret's position. */
    @Override
    public void onNodeShape(ActionQueue id, LayoutNode node, Shape2 shape) {
        if (batch() == null) return;
        // A negative caret position inserts at the paragraph's start.
        batch().insertPicture(Math.max(0, node.getPosition()), shape);
        if (id != null) id.addSyncTask(node, null, null);
    }

    @Override
    public boolean isEditable(LayoutNode layout) {
        // Any node is editable while the block has a batch.
        return batch() != null;
    }

    /**
     * An edited paragraph goes into the element tree under the key it is given: a paragraph node
     * whose children are its runs, each under its index in the batch (a text run in its run
     * settings and the style it was typed in, a picture's run with no text; the list label left
     * out).
     */
    @Override
    public void onElement(ElementTree tree, int viewMode, String mode, boolean follows) {
        RequestBatch batch = batch();
        // An unedited paragraph, or a block with no batch, adds nothing to the tree.
        if (batch == null || !batch.edited) return;
        LinkedHashMap<String, ElementTree.Node> runs = new LinkedHashMap<>();
        for (int i = 0; i < batch.getItems().size(); i++) {
            RenderItem run = batch.getItems().get(i);
            // The list label, hidden runs and runs with no text are left out. Keys keep the batch
            // index, so they can skip numbers.
            if (run == batch.label || run.hidden || run.getTextSafe() == null) continue;
            // A run with a linked item goes in with no text but keeps its run settings and style;
            // the LinkedHashMap keeps batch order.
            runs.put(String.valueOf(i), tree.newStyledRun(run.getLinked() != null ? null : run.getTextSafe(), run.props, run.getTextLayout().getStyle()));
        }
        // The paragraph node's key is viewMode as a string.
        tree.addNode(String.valueOf(viewMode), null, runs, false, false);
    }
}
