package app.doc.shape;

import android.graphics.RectF;

import app.editor.column.CellDelegate;
import app.editor.column.TextCell;
import app.editor.column.TouchHandler;
import app.graphics.PageCanvas;

/**
 * The layout node of a paragraph that holds drawing shapes. The ContextElementWriter that
 * DocumentLayoutHelper puts around it places and draws the shapes and the paragraph's text; the
 * element itself stands for the text.
 */
public class ShapeRecordElement extends LayoutNode {
    private final ShapeRecord record;
    private TextCell cache = null;

    public ShapeRecordElement(ShapeRecord record) {
        this.record = record;
        // Without text the document stays as the superclass left it.
        if (record.text != null) document = record.text.getDocumentState();
    }

    public ShapeRecord getShapeRecord() {
        return record;
    }

    /**
     * A TextCell that hands the edits to the paragraph text's handler and gives this element back
     * on a split; made once.
     */
    @Override
    public TouchHandler getCache() {
        if (cache == null) {
            TouchHandler text = record.text != null ? record.text.getCache() : null;
            // The text's handler is passed on only when it is a CellDelegate; otherwise the cell
            // gets null.
            cache = new TextCell(text instanceof CellDelegate ? (CellDelegate) text : null, this);
        }
        return cache;
    }

    @Override
    public int[] getCounts() {
        // Without text a new zeroed array of Slots.SIZE is used; PRESENT is set to 1 in both
        // cases.
        int[] counts = record.text != null ? record.text.getCounts() : new int[app.reader.Slots.SIZE];
        counts[app.reader.Slots.PRESENT] = 1;
        return counts;
    }

    @Override
    public boolean layoutChild(Layer bullet, RectF rect, LayoutNode node, int level) {
        // With no text the call reports true without laying anything out; the other overrides
        // likewise fall back to 0, null or nothing.
        return record.text == null || record.text.layoutChild(bullet, rect, node, level);
    }

    @Override
    public float measureAt(Layer layer, int level) {
        return record.text != null ? record.text.measureAt(layer, level) : 0;
    }

    @Override
    public void updateAt(Layer parent, boolean recalc, int level) {
        if (record.text != null) record.text.updateAt(parent, recalc, level);
    }

    @Override
    public float valueAt(int level) {
        return record.text != null ? record.text.valueAt(level) : 0;
    }

    @Override
    public void draw(PageCanvas canvas) {
        if (record.text != null) record.text.draw(canvas);
    }

    @Override
    public FormattedRun getPageData() {
        return record.text != null ? record.text.getPageData() : null;
    }
}
