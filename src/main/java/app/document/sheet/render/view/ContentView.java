package app.document.sheet.render.view;

import a.f.sheet.AdapterState;
import a.f.sheet.ColumnLayout;
import a.f.sheet.DrawingObject;
import a.f.sheet.MergeRegions;
import a.f.sheet.RowItem;
import a.f.sheet.SheetAdapter;
import a.f.sheet.SheetCell;
import a.f.sheet.SheetContext;
import a.f.sheet.SheetData;
import app.document.sheet.core.RenderContext;
import app.document.util.DocException;
import com.Zalratec.text.RotatedText;
import app.drawing.graphics.ColorMath;
import app.drawing.shape.ColorFill;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.drawing.shape.PatternFill;
import app.graphics.PageCanvas;
import app.sheet.shape.CellStyle2;
import com.quaviza.xlsxreader.txtext.TextBlock;
import com.quaviza.xlsxreader.txtext.TextBuffer;
import com.quaviza.xlsxreader.txtext.TextLayoutStyle;
import com.quaviza.xlsxreader.txtext.TxTextParagraph;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The sheet on screen: its grid, cell fills, cell texts, merged cells and cell borders drawn on a
 * Canvas from the sheet's rows and columns, scrolled by dragging and zoomed by a pinch (the host hears its
 * begin and end); a tap hands the cell to the host's edit panel.
 */
public class ContentView extends View {

    private SheetContext context;
    private final float density;
    private float zoom = 1f;
    private float left;
    private float top;
    private int viewWidth;
    private int viewHeight;
    private RotatedText watermark;
    private Bundle options = new Bundle();
    private final Paint grid = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint();
    private final GestureDetector gestures;
    private final ScaleGestureDetector pinch;
    /** The zoom's bounds for a pinch: 10% to 400%, as a spreadsheet's. */
    private static final float MIN_ZOOM = 0.1f, MAX_ZOOM = 4f;

    public ContentView(Activity activity, SheetContext context, float density) {
        super(activity);
        this.context = context;
        // A density of zero or less becomes 1, so the pixels-per-unit factor zoom * density never
        // drops to zero or below because of it.
        this.density = density > 0 ? density : 1f;
        grid.setColor(0xffd0d0d0);
        grid.setStrokeWidth(0);
        fill.setColor(Color.WHITE);
        gestures = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the gesture at its start keeps the move and up events coming, which the
                // scroll and the tap need.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollSheet(dx, dy);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tapAt(e.getX(), e.getY());
                return true;
            }
        });
        pinch = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Read once into a local, as release() may set context to null between the check
                // and the call.
                SheetContext ctx = context;
                if (ctx != null) {
                    ctx.onScaleBegin(zoom);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch's step factor multiplies the current zoom, so steps compound; setZoom
                // clamps the result.
                setZoom(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                SheetContext ctx = context;
                if (ctx != null) {
                    ctx.onScaleEnd(zoom);
                }
            }
        });
    }

    /** Zooms the sheet (within 10% to 400%), keeping the point of the sheet at (x, y) in the view in its place. */
    private void setZoom(float newZoom, float x, float y) {
        // The sheet point under view x is left + x / (zoom * density), and left is moved so that
        // point stays put. Density 1, zoom 1 to 2, x 100, left 0: left becomes 0 + 100 - 50 = 50,
        // and 50 + 100 / 2 is still 100.
        float before = zoom * density;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        float after = zoom * density;
        // Clamping at 0 keeps the view from going before the first column or row, so near the
        // origin a zoom out can shift the point.
        left = Math.max(0, left + x / before - x / after);
        top = Math.max(0, top + y / before - y / after);
        invalidate();
    }

    /**
     * fitToScreen and renderPage use this size while the view has not been laid out yet
     * (getWidth() is 0).
     */
    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /** The host's view options; "showGridLines" false hides the grid. */
    public void setSheetOptions(Bundle options) {
        // A null Bundle becomes an empty one, so the grid shows by default and reads never meet
        // null.
        this.options = options != null ? options : new Bundle();
        invalidate();
    }

    public void setWatermark(RotatedText watermark) {
        this.watermark = watermark;
        invalidate();
    }

    public void scrollToOrigin() {
        left = 0;
        top = 0;
        // postInvalidate lets this be called off the UI thread.
        postInvalidate();
    }

    /** Zooms so the sheet's used columns fill the view's width. */
    public void fitToScreen() {
        SheetContext ctx = context;
        AdapterState sheet = ctx != null ? ctx.getActiveSheet() : null;
        int width = getWidth() > 0 ? getWidth() : viewWidth;
        if (sheet == null || width <= 0) {
            return;
        }
        float right = 0;
        try {
            // Every row of the whole sheet height is walked to find the rightmost used column, so
            // the cost grows with the sheet.
            for (RowItem row : rows(sheet, 0, sheet.getTotalHeight())) {
                for (int col : row.collectCols(1, Integer.MAX_VALUE)) {
                    right = Math.max(right, sheet.getColumnInfo(col).right);
                }
            }
        } catch (DocException e) {
            e.printStackTrace();
        }
        if (right > 0) {
            // Width 1080 px, right edge 540 units, density 2: zoom is 1080 / 1080 = 1.
            zoom = width / (right * density);
            left = 0;
            postInvalidate();
        }
    }

    void scrollSheet(float dx, float dy) {
        // A drag in pixels becomes sheet units: 30 px at zoom 1.5 and density 2 moves 10 units.
        // Scrolling stops at 0 on each axis.
        float factor = zoom * density;
        left = Math.max(0, left + dx / factor);
        top = Math.max(0, top + dy / factor);
        invalidate();
    }

    void tapAt(float x, float y) {
        SheetContext ctx = context;
        AdapterState sheet = ctx != null ? ctx.getActiveSheet() : null;
        if (sheet == null) {
            return;
        }
        float factor = zoom * density;
        float docX = left + x / factor;
        // The title offset is added in pixels before scaling, undoing drawSheet's translate(0,
        // -titleOffset), which also acts before the scale.
        float docY = top + (y + ctx.getTitleOffset()) / factor;
        // A tap the column filter takes reaches no cell.
        if (sheet.getFilters() != null && sheet.getFilters().handleTap(docX, docY)) {
            return;
        }
        try {
            ColumnLayout.ColumnInfo col = sheet.getColumnAt(docX);
            int row = sheet.findRowIndex(docY);
            // Only a positive row index reaches the host; zero or less means no row.
            if (col != null && row > 0) {
                ctx.onCellTapped(row, col.getIndex(), new PointF(x, y));
            }
        } catch (DocException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; only the gesture detector's answer decides whether the
        // event is handled.
        pinch.onTouchEvent(event);
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawSheet(canvas, getWidth(), getHeight(), left, top, zoom * density);
        if (watermark != null) {
            // The watermark is drawn in view pixels over the sheet, unmoved by scroll or zoom.
            watermark.draw(canvas, new RectF(0, 0, getWidth(), getHeight()), 1.0F);
        }
    }

    /** Draws a page of the sheet (page 0 at the top, each the given height) into a new Bitmap. */
    public Bitmap renderPage(int page, boolean withoutPadding, float zoom, int width, int height) {
        // Without a given size the view's own size is used, then the one from setSize; with
        // neither there is no page.
        int w = width > 0 ? width : (getWidth() > 0 ? getWidth() : viewWidth);
        int h = height > 0 ? height : (getHeight() > 0 ? getHeight() : viewHeight);
        if (w <= 0 || h <= 0) {
            return null;
        }
        // A zoom given as NaN, zero or less takes the view's own zoom.
        float factor = (Float.isNaN(zoom) || zoom <= 0 ? this.zoom : zoom) * density;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Page n starts at sheet y n * h / factor: h 800, factor 2 and page 3 give 1200. Pages
        // always start at the left edge, and the caller owns the Bitmap.
        drawSheet(new Canvas(bitmap), w, h, 0, page * h / factor, factor);
        return bitmap;
    }

    private static ArrayList<RowItem> rows(AdapterState sheet, float from, float to) throws DocException {
        ArrayList<RowItem> rows = sheet.getRowsInRange(from, to, false);
        // No rows comes back as an empty list, so callers can loop without a null check.
        return rows != null ? rows : new ArrayList<RowItem>();
    }

    /** The grid, the merged cells and the cells' texts of the sheet on screen. */
    void drawSheet(Canvas canvas, int width, int height, float docLeft, float docTop, float factor) {
        // The white goes down before the ready check, so a sheet still loading shows blank.
        canvas.drawColor(Color.WHITE);
        SheetContext ctx = context;
        AdapterState sheet = ctx != null ? ctx.getActiveSheet() : null;
        if (sheet == null || sheet.getState() != AdapterState.SheetState.READY) {
            return;
        }
        canvas.save();
        // This order puts sheet point (x, y) at ((x - docLeft) * factor, (y - docTop) * factor -
        // titleOffset) in pixels; the title offset is not scaled.
        canvas.translate(0, -ctx.getTitleOffset());
        canvas.scale(factor, factor);
        canvas.translate(-docLeft, -docTop);
        // The sheet area in sight: width 1080 px at factor 2 from docLeft 100 reaches docRight
        // 640.
        float docRight = docLeft + width / factor;
        float docBottom = docTop + height / factor;
        try {
            // Queries start at 0 even when the view's edge lies before it.
            ArrayList<ColumnLayout.ColumnInfo> cols = sheet.getColumnsInRange(Math.max(docLeft, 0), docRight);
            ArrayList<RowItem> rows = rows(sheet, Math.max(docTop, 0), docBottom);
            // The grid shows only when both the host's option and the sheet's own setting allow
            // it; a sheet that is not a SheetAdapter goes by the option alone.
            boolean gridLines = options.getBoolean("showGridLines", true)
                    && (!(sheet instanceof SheetAdapter) || ((SheetAdapter) sheet).showsGridLines());
            if (gridLines) {
                for (RowItem row : rows) {
                    canvas.drawLine(docLeft, row.getBottom(), docRight, row.getBottom(), grid);
                }
                for (ColumnLayout.ColumnInfo col : cols) {
                    canvas.drawLine(col.right, docTop, col.right, docBottom, grid);
                }
            }
            // the cells' fills over the grid, their texts over the fills, the merged cells, then the cells' borders
            for (int pass = 0; pass < 3; pass++) {
                // Merged ranges go after every plain cell's fill and text and before any plain
                // cell's border. Their opaque fill hides the grid lines inside each range, and the
                // borders stay on top.
                if (pass == 2) {
                    drawMerges(canvas, ctx, sheet, new RectF(docLeft, docTop, docRight, docBottom));
                }
                for (RowItem row : rows) {
                    // A hidden row gets no fill, text or border.
                    if (row.isHidden()) {
                        continue;
                    }
                    for (ColumnLayout.ColumnInfo col : cols) {
                        // Cells of a merged range are skipped here; drawMerges draws each range
                        // once.
                        if (sheet.getMergeRange(row.getIndex(), col.getIndex()) != null) {
                            continue;
                        }
                        // Boxes are in sheet units; the canvas scale turns them into pixels.
                        RectF box = new RectF(col.left, row.getTop(), col.right, row.getBottom());
                        if (pass == 0) {
                            drawFill(canvas, sheet, row, col.getIndex(), box, false);
                        } else if (pass == 1) {
                            drawText(canvas, ctx, sheet, row, col.getIndex(), box);
                        } else {
                            drawBorders(canvas, sheet, row, col.getIndex(), row, col.getIndex(), box);
                        }
                    }
                }
            }
        } catch (DocException e) {
            e.printStackTrace();
        }
        // Drawings and filter buttons take docLeft, docTop and factor themselves, so the sheet's
        // transform is dropped before them.
        canvas.restore();
        drawDrawings(canvas, sheet, width, height, docLeft, docTop, factor, ctx.getTitleOffset());
        if (sheet.getFilters() != null) {
            // the column filter's button over its header cell
            canvas.save();
            canvas.translate(0, -ctx.getTitleOffset());
            sheet.getFilters().draw(canvas, docLeft, docTop, factor);
            canvas.restore();
        }
    }

    /**
     * The pictures and charts anchored to the cells, over the grid: each drawn (DrawingObject sets
     * its own matrix) on a layer of the view's size that goes over the sheet.
     */
    private void drawDrawings(Canvas canvas, AdapterState sheet, int width, int height, float docLeft, float docTop,
            float factor, float titleOffset) {
        Vector<DrawingObject> drawings = sheet.getDrawings();
        if (drawings == null || drawings.isEmpty() || width <= 0 || height <= 0) {
            return;
        }
        // A layer of the view's size is made for each draw and recycled once drawn onto the
        // canvas.
        Bitmap layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        PageCanvas page = new PageCanvas(layer);
        RenderContext render = new RenderContext(factor, docLeft, docTop);
        render.scale = factor;
        for (DrawingObject drawing : drawings) {
            // crossed axes: x bounds go in the "top/bottom" places, y bounds in "left/right"
            if (drawing.isValid() && drawing.intersects(docLeft, docTop, docLeft + width / factor, docTop + height / factor)) {
                drawing.draw(page, render);
            }
        }
        // The layer is shifted by the title offset, as the sheet is.
        canvas.drawBitmap(layer, 0, -titleOffset, null);
        layer.recycle();
    }

    /** Each merged range in sight: one box over its cells, with the first cell's text. */
    private void drawMerges(final Canvas canvas, final SheetContext ctx, final AdapterState sheet, final RectF view) {
        // A stroked copy of the grid paint, so a merged box's outline has the grid's color and
        // hairline width.
        final Paint border = new Paint(grid);
        border.setStyle(Paint.Style.STROKE);
        sheet.forEachMerge(new MergeRegions.RegionVisitor() {
            @Override
            public void visit(MergeRegions.MergeRange range) {
                try {
                    RectF bounds = range.toRectF(sheet, false);
                    if (bounds == null || !RectF.intersects(bounds, view)) {
                        return;
                    }
                    // A merged range takes the first cell's fill, text and format; the opaque fill
                    // covers the grid lines crossing it.
                    drawFill(canvas, sheet, sheet.getRow(range.firstRow), range.firstCol, bounds, true);
                    canvas.drawRect(bounds, border);
                    drawText(canvas, ctx, sheet, sheet.getRow(range.firstRow), range.firstCol, bounds);
                    // The right border comes from the first row's last column, the bottom border
                    // from the last row's first column.
                    drawBorders(canvas, sheet, sheet.getRow(range.firstRow), range.firstCol, sheet.getRow(range.lastRow),
                            range.lastCol, bounds);
                } catch (DocException e) {
                    // A failing range is printed, and the others are still drawn.
                    e.printStackTrace();
                }
            }
        });
    }

    /** The appearance of the cell at column (its cell format's fill, borders, vertical alignment), or null. */
    private static CellStyle2 appearance(AdapterState sheet, RowItem row, int column) throws DocException {
        SheetCell cell = row != null ? row.loadCell(sheet, column) : null;
        // The cell format is looked up by the cell's getRowSpan() value, the one drawText uses as
        // xf. A missing row, cell or format gives null.
        SheetData.SheetColumn style = cell != null ? sheet.getSheetColumn(cell.getRowSpan()) : null;
        return style != null ? style.appearance : null;
    }

    /**
     * The borders around box of the cells from (first, column) to (last, lastColumn), a merged
     * range's or one cell's: the left, top and diagonals of the first cell, the right of the
     * first row's last cell, the bottom of the last row's first cell, each in its line style.
     */
    private static void drawBorders(Canvas canvas, AdapterState sheet, RowItem first, int column, RowItem last,
            int lastColumn, RectF box) throws DocException {
        CellStyle2 style = appearance(sheet, first, column);
        // With one column or one row, the first cell's format is reused rather than loaded again.
        CellStyle2 right = lastColumn == column ? style : appearance(sheet, first, lastColumn);
        CellStyle2 bottom = last == first ? style : appearance(sheet, last, column);
        // Without the first cell's format no left, top or diagonal line is drawn, but the right
        // and bottom lines can still come from other cells.
        if (style != null) {
            stroke(canvas, style.leftBorder, box.left, box.top, box.left, box.bottom);
            stroke(canvas, style.topBorder, box.left, box.top, box.right, box.top);
            stroke(canvas, style.diagonalDown, box.left, box.top, box.right, box.bottom);
            stroke(canvas, style.diagonalUp, box.left, box.bottom, box.right, box.top);
        }
        stroke(canvas, right != null ? right.rightBorder : null, box.right, box.top, box.right, box.bottom);
        stroke(canvas, bottom != null ? bottom.bottomBorder : null, box.left, box.bottom, box.right, box.bottom);
    }

    private static void stroke(Canvas canvas, LineStyle line, float x0, float y0, float x1, float y1) {
        Paint paint = line != null ? line.getPaint() : null;
        if (paint != null) {
            // a side on whole pixels, as the grid; a diagonal smoothed
            paint.setAntiAlias(x0 != x1 && y0 != y1);
            canvas.drawLine(x0, y0, x1, y1, paint);
        }
    }

    /** The cell's fill (its cell format's, solid or patterned), or with opaque the white of a cell without one. */
    private void drawFill(Canvas canvas, AdapterState sheet, RowItem row, int column, RectF box, boolean opaque)
            throws DocException {
        CellStyle2 appearance = appearance(sheet, row, column);
        Fill cellFill = appearance != null ? appearance.fill : null;
        if (cellFill instanceof PatternFill) {
            PatternFill pattern = (PatternFill) cellFill;
            Paint paint = ColorMath.createPaint(pattern.background, pattern.fillMode, pattern.foreground, null);
            canvas.drawRect(box, paint != null ? paint : fill);
        } else if (cellFill instanceof ColorFill || opaque) {
            // fill is shared by all calls, so its color is set each time before use.
            fill.setColor(cellFill instanceof ColorFill ? ((ColorFill) cellFill).getColor() : Color.WHITE);
            canvas.drawRect(box, fill);
        }
    }

    /** The text of the cell at column, or null for an empty cell. */
    private static String label(SheetContext ctx, AdapterState sheet, RowItem row, int column) throws DocException {
        SheetCell cell = row.loadCell(sheet, column);
        String label = cell != null ? ctx.getFormatter().format(sheet, cell, sheet.getSheetColumn(cell.getRowSpan())) : null;
        // An empty formatted text counts as an empty cell, as runOn expects.
        return label == null || label.isEmpty() ? null : label;
    }

    /**
     * How far a text needing width from the edge at column runs on into the empty cells beside it
     * (step 1 to the right, -1 to the left): the edge of the last cell it reaches. Each cell it
     * reaches is filled again over the grid line that the text crosses into it.
     */
    private float runOn(Canvas canvas, SheetContext ctx, AdapterState sheet, RowItem row, int column, int step,
            float edge, float width) throws DocException {
        float reached = 0;
        // Columns are 1-based, so the walk left stops after column 1. It also stops at a merged or
        // non-empty cell, or once the reached width covers what the text needs.
        for (int col = column + step; col > 0 && reached < width; col += step) {
            if (sheet.getMergeRange(row.getIndex(), col) != null || label(ctx, sheet, row, col) != null) {
                break;
            }
            ColumnLayout.ColumnInfo info = sheet.getColumnInfo(col);
            reached += info.right - info.left;
            float next = step > 0 ? info.right : info.left;
            // over the grid line at the edge it comes from, short of the one at the edge it goes to
            float from = edge - step * 0.5f, to = next - step * 0.5f;
            drawFill(canvas, sheet, row, col, new RectF(Math.min(from, to), row.getTop() + 0.5f,
                    Math.max(from, to), row.getBottom() - 0.5f), true);
            edge = next;
        }
        // With no empty neighbor the edge comes back unchanged, and the text is clipped to its own
        // cell on that side.
        return edge;
    }

    private void drawText(Canvas canvas, SheetContext ctx, AdapterState sheet, RowItem row, int column,
            RectF box) throws DocException {
        SheetCell cell = row != null ? row.loadCell(sheet, column) : null;
        if (cell == null) {
            return;
        }
        int xf = cell.getRowSpan();
        SheetData.SheetColumn style = sheet.getSheetColumn(xf);
        String label = ctx.getFormatter().format(sheet, cell, style);
        if (label == null || label.isEmpty()) {
            return;
        }
        // a formula cell is aligned by its result's type
        int type = cell.getValueType() == 7 ? cell.getCachedFormulaResultType() : cell.getValueType();
        SheetData.Style font = ctx.getStyle(xf);
        // the font's size in points, drawn at 4/3 pixels as the row heights are
        text.setTextSize((font != null && font.fontSize > 0 ? font.fontSize : 11f) * 18f / 13.5f);
        text.setColor(font != null ? font.color : Color.BLACK);
        text.setTypeface(Typeface.create(Typeface.DEFAULT, (font != null && font.bold ? Typeface.BOLD : 0)
                | (font != null && font.italic ? Typeface.ITALIC : 0)));
        text.setUnderlineText(font != null && font.underline);
        text.setStrikeThruText(font != null && font.strike);
        // Alignment 0 (general) becomes 2, flush right, for type 2 values and 1, flush left, for
        // the rest. For x, 2 is right, 3 and 6 are centered and any other value is left.
        int align = style != null && style.alignment != null ? style.alignment.horizontal : 0;
        if (align == 0) {
            align = type == 2 ? 2 : 1;
        }
        int vertical = style != null && style.appearance != null ? style.appearance.verticalAlign : 0;
        // A CRLF counts as one break, with no stray carriage return left in the text.
        label = label.replace("\r\n", "\n");
        // Numbers never wrap; other texts wrap with alignment 5 or above, a line break, or
        // clipToCell set.
        if (type != 2 && (align >= 5 || label.indexOf('\n') >= 0
                || style != null && style.appearance != null && style.appearance.clipToCell)) {
            drawWrapped(canvas, label, font, align, vertical, box);
            return;
        }
        float width = text.measureText(label);
        // Box 100 wide and text 30 wide: (100 - 4) / 30 gives 3 copies. There is always at least
        // one, and Math.max(width, 1) keeps a zero width from dividing by zero.
        if (align == 4) {
            // fill: the text repeated as often as it fits whole in the cell
            label = label.repeat(Math.max(1, (int) ((box.width() - 4) / Math.max(width, 1))));
            width = text.measureText(label);
        }
        // There are 2 units of padding from the cell's side; a centered text sits on the box's
        // center.
        float x = align == 2 ? box.right - 2 - width : align == 3 || align == 6 ? box.centerX() - width / 2 : box.left + 2;
        Paint.FontMetrics metrics = text.getFontMetrics();
        // Android's ascent is negative, so top alignment puts the glyph tops 1 unit under the box
        // top; bottom alignment, the default, keeps the descent 1 unit above the box bottom.
        float y = vertical == TextLayoutStyle.ALIGN_TOP ? box.top + 1 - metrics.ascent
                : vertical == TextLayoutStyle.ALIGN_CENTER ? box.centerY() - (metrics.ascent + metrics.descent) / 2
                : box.bottom - 1 - metrics.descent;
        RectF clip = new RectF(box);
        // Only unwrapped, unmerged text with alignment 1 to 3 that overflows its box, less 4 units
        // of padding, runs on.
        if (type != 2 && align < 4 && width + 4 > box.width() && sheet.getMergeRange(row.getIndex(), column) == null
                && (style == null || style.appearance == null || !style.appearance.clipToCell)) {
            // text (not a number) that is not wrapped runs on into the empty cells on the side it grows to
            float over = width + 4 - box.width();
            if (align != 2) {
                clip.right = runOn(canvas, ctx, sheet, row, column, 1, box.right, align == 3 ? over / 2 : over);
            }
            if (align != 1) {
                clip.left = runOn(canvas, ctx, sheet, row, column, -1, box.left, align == 3 ? over / 2 : over);
            }
        }
        // The text is drawn after runOn's fills so they cannot cover it, and is clipped to the box
        // widened by the cells it reached.
        canvas.save();
        canvas.clipRect(clip);
        canvas.drawText(label, x, y, text);
        canvas.restore();
    }

    /**
     * A wrapped text (wrapText, a line break, justify or distributed): broken into lines at the
     * cell's width by the sheet's text block, aligned in the cell and clipped to it.
     */
    private static void drawWrapped(Canvas canvas, String label, SheetData.Style font, int align, int vertical,
            RectF box) {
        TextBuffer run = new TextBuffer();
        run.style.fontSize = (font != null && font.fontSize > 0 ? font.fontSize : 11f) * 18f / 13.5f;
        run.style.color = font != null ? font.color : Color.BLACK;
        run.style.bold = font != null && font.bold;
        run.style.italic = font != null && font.italic;
        run.style.underline = font != null && font.underline;
        run.style.strike = font != null && font.strike;
        run.setText(label);
        TxTextParagraph paragraph = new TxTextParagraph();
        // Alignment 6 centers, like 3; 5 and 6 are also justified.
        paragraph.style.alignment = align == 6 ? 3 : align;
        paragraph.style.justified = align >= 5;
        paragraph.addBuffer(run);
        TextBlock block = new TextBlock();
        // The same padding as a single line: 2 units left and right, 1 top and bottom.
        block.frameStyle.marginLeft = block.frameStyle.marginRight = 2;
        block.frameStyle.marginTop = block.frameStyle.marginBottom = 1;
        // Any vertical alignment but top or center falls to bottom, as in drawText.
        block.frameStyle.verticalAlign = vertical == TextLayoutStyle.ALIGN_TOP || vertical == TextLayoutStyle.ALIGN_CENTER
                ? vertical : TextLayoutStyle.ALIGN_BOTTOM;
        block.addParagraph(paragraph);
        canvas.save();
        canvas.clipRect(box);
        block.draw(canvas, box);
        canvas.restore();
    }

    public void release() {
        // Afterwards drawing shows only white, taps do nothing, and the host hears no pinch, as
        // each reads context and stops on null.
        context = null;
        watermark = null;
    }
}
