package app.doc.shape;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hwpf.model.shape.FSPA;
import org.apache.poi.hwpf.model.shape.Shape;

import app.editor.column.CellDelegate;
import app.editor.column.InteractionHandler;
import app.editor.column.RowCell;
import app.editor.column.TouchHandler;
import app.drawing.shape.PictureShape;
import app.drawing.shape.ShapeHost;
import app.drawing.shape.ShapeSpan;
import app.graphics.PageCanvas;
import app.reader.Position;
import app.reader.Slots;

/**
 * The row of the paragraphs that hold drawing shapes: their text is laid out one paragraph below
 * the other, while the shapes float (taking no height in the text flow) where their anchors'
 * PositionSpec places them on the page of the layer's LayoutContext, and are drawn through their
 * DocShapes (a .docx's anchored pictures through the PositionSpec and wrap their record gives).
 * The row stands among the layer's writers, whose wrapped shapes give the lines of the layer the
 * bands they keep out of (collectSegments, through TextWrap).
 */
public class ContextElementWriter extends AbstractLayoutNode {
    /**
     * Records are kept in the order they were attached. Texts are laid out, measured and drawn in
     * this order.
     */
    private final ArrayList<ShapeRecord> records = new ArrayList<>();
    private final RectF origin = new RectF();
    /** Where each shape was placed (layer coordinates), and the layer. */
    private final Map<Shape, RectF> placed = new IdentityHashMap<>();
    /**
     * Both maps compare keys by identity, so two shapes that are equal still keep separate places.
     */
    private final Map<PictureShape, RectF> placedPictures = new IdentityHashMap<>();
    private Layer layer;

    public ContextElementWriter(ShapeRecord record) {
        // attach ignores null, so a row made from null starts empty.
        attach(record);
    }

    /** The shapes' bounds on the layer (where the row was laid out), or null with no shapes. */
    public RectF getBoundsIn(Layer layer) {
        RectF bounds = null;
        for (ShapeRecord record : records) {
            for (Shape shape : record.shapes) {
                RectF r = placeOf(shape);
                // For a shape laid out by layoutChild, placeOf returns a copy, so the union does
                // not change the stored place.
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
        // Only the texts take height, because the shapes float.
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

    /** Draws the shapes' DocShapes at their places (in the layer's LayoutContext), the pictures and the text. */
    @Override
    public void draw(PageCanvas canvas) {
        ShapeHost host = canvas.context;
        // The layer's context comes first. Without one, a LayoutContext already on the canvas is
        // kept, or else a new one over empty PageMetrics is made.
        if (layer != null && layer.context != null) canvas.context = layer.context;
        else if (!(host instanceof LayoutContext)) canvas.context = new LayoutContext(layer != null ? layer.readerView : null, new PageMetrics());
        for (ShapeRecord record : records) {
            for (Shape shape : record.shapes) {
                List<DocShape> drawn = record.drawn.get(shape);
                // A shape with no DocShapes is skipped.
                if (drawn == null) continue;
                RectF at = placeOf(shape);
                canvas.save();
                canvas.translate(at.left, at.top);
                for (DocShape d : drawn) d.draw(canvas);
                canvas.restore();
            }
            for (PictureShape picture : record.pictures) {
                RectF at = placedPictures.get(picture);
                canvas.save();
                // A picture that has not been placed yet is drawn at the row's origin.
                canvas.translate(at != null ? at.left : origin.left, at != null ? at.top : origin.top);
                picture.draw(canvas);
                canvas.restore();
            }
            if (record.text != null) record.text.draw(canvas);
        }
        // The canvas's own context is always put back.
        canvas.context = host;
    }

    /** The shape's place: where layoutChild put it, else its anchor's rectangle from the row's origin. */
    private RectF placeOf(Shape shape) {
        RectF r = placed.get(shape);
        // A copy, so callers can offset or union it without moving the stored place.
        if (r != null) return new RectF(r);
        r = ShapeRecord.boundsOf(shape);
        // The shape was not placed by layoutChild, so its anchor rectangle is taken from the row's
        // origin.
        r.offset(origin.left, origin.top);
        return r;
    }

    /**
     * Places a shape through a PositionSpec of its anchor (FSPA: what each axis is relative to and
     * its offset; the escher positioning: its alignment) on the page of the context, the paragraph
     * at rect; layer coordinates.
     */
    private RectF place(Shape shape, Layer layer, RectF rect) {
        RectF r = ShapeRecord.boundsOf(shape);
        if (shape.getFSPA() == null) {
            // Without an FSPA, the anchor rectangle is simply offset to the paragraph's top left.
            r.offset(rect.left, rect.top);
            return r;
        }
        FSPA fspa = shape.getFSPA();
        PositionSpec spec = new PositionSpec();
        // an alignment in the column is one between the margins; one against the paragraph is left out
        spec.hAlign = shape.getStrHorizontalPosition();
        spec.vAlign = fspa.getBy() == 2 ? null : shape.getStrVerticalPosition();
        // bx 1 is the page and bx 0 the margin. Any other bx counts as margin when aligned and as
        // text otherwise. by 0 is the margin, by 1 the page, and any other by the paragraph.
        spec.hRelativeTo = fspa.getBx() == 1 ? "page" : fspa.getBx() == 0 || spec.hAlign != null ? "margin" : "text";
        spec.vRelativeTo = fspa.getBy() == 0 ? "margin" : fspa.getBy() == 1 ? "page" : "paragraph";
        // The anchor rectangle's left and top become the offsets from what each axis is relative
        // to.
        spec.hOffset = r.left;
        spec.vOffset = r.top;
        return place(spec, r, layer, rect);
    }

    /** Places a frame of r's size through spec on the page of the layer's context, the paragraph at rect; layer coordinates. */
    private static RectF place(PositionSpec spec, RectF r, Layer layer, RectF rect) {
        LayoutContext context = layer != null ? layer.context : null;
        Position pos = context != null ? context.getPosition(context.pageIndex) : null;
        // Without a context or a page position, the frame sits at the paragraph's top left.
        if (pos == null) {
            r.offset(rect.left, rect.top);
            return r;
        }
        // the page's text area in the layer
        float left = layer.left + pos.getTopEdge(), top = layer.top + pos.getLeftEdge();
        // The paragraph's corner in page text-area coordinates, which applyPosition works in and
        // may move.
        PointF at = new PointF(rect.left - left, rect.top - top);
        spec.applyPosition(context, at, r.width(), context.getMode(), pos);
        Float aligned = spec.computeVerticalOffset(context, r.height());
        // A vertical alignment overrides the y that applyPosition gave.
        if (aligned != null) at.y = aligned;
        // Converts back to layer coordinates and keeps r's size.
        return new RectF(left + at.x, top + at.y, left + at.x + r.width(), top + at.y + r.height());
    }

    /**
     * The bands that the shapes wrapped on the layer (around their box, tight, through, or top and
     * bottom: a band across the whole line) give the line of range, each widened by the shape's
     * wrap distances.
     */
    @Override
    public void collectSegments(Layer layer, ArrayList<MotionState> segments, ShapeSpan range) {
        // Places were computed for the layer of the last layout, so only that layer gets bands.
        if (layer != this.layer) return;
        for (ShapeRecord record : records) {
            for (Shape shape : record.shapes) {
                FSPA.WrapTextTypesetting type = shape.getWrapTextType();
                // In-line shapes and shapes in front of or behind the text give no band.
                if (type == FSPA.WrapTextTypesetting.EMBED || type == FSPA.WrapTextTypesetting.FLOAT_ABOVE
                        || type == FSPA.WrapTextTypesetting.FLOAT_BELOW) continue;
                TextWrap wrap = new TextWrap();
                wrap.marginLeft = shape.getWrapDistLeft();
                wrap.marginRight = shape.getWrapDistRight();
                wrap.marginTop = shape.getWrapDistTop();
                wrap.marginBottom = shape.getWrapDistBottom();
                // TOPANDBOT maps to kind 4 and every other wrapped type to 0.
                wrap.kind = type == FSPA.WrapTextTypesetting.TOPANDBOT ? 4 : 0;
                wrap.drawShape(layer.context, segments, range, placeOf(shape));
            }
            for (Map.Entry<PictureShape, TextWrap> wrap : record.wraps.entrySet()) {
                RectF at = placedPictures.get(wrap.getKey());
                // drawShape gets a copy, so the stored place stays as layoutChild set it.
                if (at != null) wrap.getValue().drawShape(layer.context, segments, range, new RectF(at));
            }
        }
    }

    @Override
    public void layoutChildren(boolean clip, ArrayList<LayoutNode> canvas) {
        // Only texts are children. The shapes are drawn by this row itself.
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
        // PRESENT is set to 1 for any row with records, even one with no text, which overwrites
        // the sum from the texts.
        counts[Slots.PRESENT] = records.isEmpty() ? 0 : 1;
        return counts;
    }

    @Override
    public int getChildCount() {
        // This counts records, including those with no text, unlike layoutChildren.
        return records.size();
    }

    @Override
    public FormattedRun getPageData() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        // A row with records is not empty, even if none of them has text.
        return records.isEmpty();
    }

    /**
     * The shapes are placed where the paragraph starts (on the layer's page, the paragraph at
     * rect: not where a part that did not end it and fitted its column goes on), the texts one
     * below the other in rect.
     */
    @Override
    public boolean layoutChild(Layer bullet, RectF rect, AbstractLayoutNode node, int level) {
        // Shapes are placed anew on the first layout, on a layout at the same or an earlier level,
        // or after the last part ended the paragraph or overflowed. A continuation that fitted
        // keeps the earlier places.
        if (lastLevel == null || level <= lastLevel || lastComplete || !lastFits) {
            // the shapes stand on the page where their paragraph begins
            origin.set(rect);
            layer = bullet;
            // Places from an earlier layer are dropped, not mixed in.
            placed.clear();
            placedPictures.clear();
            for (ShapeRecord record : records) {
                for (Shape shape : record.shapes) placed.put(shape, place(shape, bullet, rect));
                for (Map.Entry<PictureShape, PositionSpec> at : record.positions.entrySet()) {
                    placedPictures.put(at.getKey(), place(at.getValue(), new RectF(0, 0, at.getKey().getWidth(), at.getKey().getHeight()), bullet, rect));
                }
            }
            // The row joins the layer's writers only once.
            if (bullet != null && !bullet.getWriters().contains(this)) bullet.getWriters().add(this);
        }
        RectF bounds = new RectF(rect);
        LayoutNode previous = node != null ? node.getOwner() : null;
        boolean complete = true;
        for (ShapeRecord record : records) {
            if (record.text == null) continue;
            // Each text is laid out below the one before, with the previous text passed along. The
            // row is complete only if every text completed.
            complete &= record.text.layoutChild(bullet, bounds, previous, level);
            bounds.top += record.text.measureAt(bullet, level);
            previous = record.text;
        }
        lastLevel = level;
        lastComplete = complete;
        // The texts fit when their total height stays within rect. The next call reads this.
        lastFits = bounds.top <= rect.bottom;
        return complete;
    }

    /** The level laid out last, whether it ended the paragraph and whether it fitted its bounds. */
    private Integer lastLevel;
    private boolean lastComplete;
    private boolean lastFits;

    /**
     * The row's edit handler: a RowCell that hands the edits to the first paragraph text's
     * handler (none without text), made once.
     */
    @Override
    public InteractionHandler getLayout() {
        if (layout == null) {
            LayoutNode text = getOwner();
            TouchHandler handler = text != null ? text.getCache() : null;
            // A handler that is not a CellDelegate gives a RowCell with none.
            layout = new RowCell(this, handler instanceof CellDelegate ? (CellDelegate) handler : null);
        }
        return layout;
    }

    @Override
    public LayoutNode getOwner() {
        // The first record that has text stands for the row.
        for (ShapeRecord record : records) if (record.text != null) return record.text;
        return null;
    }
}
