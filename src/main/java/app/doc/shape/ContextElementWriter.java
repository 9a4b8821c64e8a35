package app.doc.shape;

import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

import org.apache.poi.hwpf.model.shape.Shape;

import app.editor.column.CellDelegate;
import app.editor.column.InteractionHandler;
import app.editor.column.RowCell;
import app.editor.column.TouchHandler;
import app.drawing.shape.PictureShape;
import app.graphics.PageCanvas;
import app.reader.Slots;

/**
 * The row of the paragraphs that hold drawing shapes: their text is laid out one paragraph below
 * the other, while the shapes float at their anchor's rectangles from where the row is laid out
 * (taking no height in the text flow) and are drawn as filled and outlined rectangles.
 */
public class ContextElementWriter extends AbstractLayoutNode {
    private final ArrayList<ShapeRecord> records = new ArrayList<>();
    private final RectF origin = new RectF();

    public ContextElementWriter(ShapeRecord record) {
        attach(record);
    }

    /** The shapes' bounds on the layer (where the row was laid out), or null with no shapes. */
    public RectF getBoundsIn(Layer layer) {
        RectF bounds = null;
        for (ShapeRecord record : records) {
            for (Shape shape : record.shapes) {
                RectF r = ShapeRecord.boundsOf(shape);
                r.offset(origin.left, origin.top);
                if (bounds == null) bounds = r;
                else bounds.union(r);
            }
        }
        return bounds;
    }

    /** Adds the shapes of another paragraph to this row. */
    public void attach(ShapeRecord record) {
        if (record != null) records.add(record);
    }

    @Override
    public float measureAt(Layer layer, int level) {
        float height = 0;
        for (ShapeRecord record : records) if (record.text != null) height += record.text.measureAt(layer, level);
        return height;
    }

    @Override
    public void addBlock(TextBlock block) {
    }

    @Override
    public float adjustValue(int level, float value) {
        return value;
    }

    @Override
    public void updateAt(Layer parent, int level, boolean contentOnly) {
    }

    @Override
    public void draw(PageCanvas canvas) {
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        for (ShapeRecord record : records) {
            for (Shape shape : record.shapes) {
                RectF r = ShapeRecord.boundsOf(shape);
                r.offset(origin.left, origin.top);
                fill.setColor(0xFF000000 | shape.getFillColorRGB());
                canvas.drawRect(r, fill);
                canvas.drawRect(r, line);
            }
            for (PictureShape picture : record.pictures) {
                canvas.save();
                canvas.translate(origin.left, origin.top);
                picture.draw(canvas);
                canvas.restore();
            }
            if (record.text != null) record.text.draw(canvas);
        }
    }

    @Override
    public void layoutChildren(boolean clip, ArrayList<LayoutNode> canvas) {
        for (ShapeRecord record : records) if (record.text != null) canvas.add(record.text);
    }

    @Override
    public int[] getCounts() {
        int[] counts = new int[Slots.SIZE];
        for (ShapeRecord record : records) {
            if (record.text == null) continue;
            int[] c = record.text.getCounts();
            for (int i = 0; i < Slots.SIZE; i++) counts[i] += c[i];
        }
        counts[Slots.PRESENT] = records.isEmpty() ? 0 : 1;
        return counts;
    }

    @Override
    public int getChildCount() {
        return records.size();
    }

    @Override
    public FormattedRun getPageData() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return records.isEmpty();
    }

    /** The shapes are placed from the top left of rect, the texts one below the other in it. */
    @Override
    public boolean layoutChild(Layer bullet, RectF rect, AbstractLayoutNode node, int level) {
        origin.set(rect);
        RectF bounds = new RectF(rect);
        LayoutNode previous = node != null ? node.getOwner() : null;
        boolean complete = true;
        for (ShapeRecord record : records) {
            if (record.text == null) continue;
            complete &= record.text.layoutChild(bullet, bounds, previous, level);
            bounds.top += record.text.measureAt(bullet, level);
            previous = record.text;
        }
        return complete;
    }

    /**
     * The row's edit handler: a RowCell that hands the edits to the first paragraph text's
     * handler (none without text), made once.
     */
    @Override
    public InteractionHandler getLayout() {
        if (layout == null) {
            LayoutNode text = getOwner();
            TouchHandler handler = text != null ? text.getCache() : null;
            layout = new RowCell(this, handler instanceof CellDelegate ? (CellDelegate) handler : null);
        }
        return layout;
    }

    @Override
    public LayoutNode getOwner() {
        for (ShapeRecord record : records) if (record.text != null) return record.text;
        return null;
    }
}
