package app.doc.shape;

import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

import app.docx.layout.ItemLocator;
import app.document.util.AndroidHost;
import app.graphics.PageCanvas;
import app.office.run.RunState;
import app.drawing.shape.ParagraphProps;
import app.drawing.shape.ShapeSpan;
import app.drawing.shape.Shape2;
import app.office.run.RenderItem;
import app.reader.Layouts;
import app.text.style.IndentSettings;
import app.text.style.MeasureContext;
import app.text.style.TextLayoutSettings;
import app.text.style.TextParagraph;
import app.text.style.TextRun;
import app.text.style.TextSegment;
import app.editor.column.CaretLocator;
import app.editor.column.TextStyle;
import app.editor.text.measure.MeasureParams;
import app.editor.view.layout.TextLine;

/**
 * A paragraph's batch of runs: the runs waiting to be laid out ({@link #items}, drained one at a
 * time by the editor's ActionQueue through {@link #submit}) and those already laid out. It is a
 * shape so that a picture's anchor can name the paragraph it stands in.
 * Laid out, a batch breaks its runs into lines and hands them out in parts, one part for each
 * level (the sort key of a page column that the paragraph stands or continues in): each part holds the lines that fit
 * the bounds it was given.
 */
public class RequestBatch extends Shape2 {

    /** What a batch is made for: the paragraph's measure context, its flags, and the busy mode. */
    public static class Config {
        public final MeasureContext measureContext;
        public final int flags;
        public boolean mode;

        public Config(MeasureContext measureContext, int flags) {
            this.measureContext = measureContext;
            this.flags = flags;
        }
    }

    public final List<RenderItem> items = new ArrayList<>();
    public final Config config;
    public final MeasureContext measureContext;
    private final AndroidHost target;
    private final List<RenderItem> laidOut = new ArrayList<>();
    private boolean busy;
    /** The block that shows this batch (TextBlock.setPage links both ways). */
    public TextBlock block;
    private ItemLocator locator;
    private final RunState layoutInfo = new RunState();
    private final ArrayList<Line> lines = new ArrayList<>();
    private final ArrayList<Part> parts = new ArrayList<>();

    /** A piece of one run on a line. */
    static class Piece {
        RenderItem run;
        String text;
        TextPaint paint;
        float x;
        /** The run's character widths (TextRun.measure) and where the piece starts in its text. */
        float[] widths;
        int start;
        /** Where the piece starts in the paragraph's text; whether its spaces are widened (justify). */
        int offset;
        boolean justified;
    }

    /** A line of pieces: its top from the part's top, height and baseline. */
    static class Line {
        final ArrayList<Piece> pieces = new ArrayList<>();
        float top;
        float height;
        float baseline;
        float width;
        /** How far the bands and the alignment move the line right in its column. */
        float shift;
        /** The width the line may take, and how far bands move it down. */
        float room;
        float skip;
        /** The paragraph's text that the line shows: [start, end). */
        int start;
        int end;
        /** The line ends at a page break (the paragraph goes on at the next page); at a line or page break. */
        boolean pageBreak;
        boolean broken;

        String text() {
            StringBuilder b = new StringBuilder();
            for (Piece p : pieces) b.append(p.text);
            return b.toString();
        }
    }

    /**
     * The lines [first, end) that one level shows, placed in bounds on layer. A level is the sort
     * key of the page column it stands in (Layouts.sortKeyOf), as the editor names it.
     */
    static class Part {
        Layer layer;
        RectF bounds;
        int first;
        int end;
        float height;
        boolean fixed;
        int key;
        /** Whether its lines fit the height it was given. */
        boolean fits;
        /** The height it was given. */
        float room;
    }

    public RequestBatch(AndroidHost target, MeasureContext measureContext, int flags) {
        this(target, new Config(measureContext, flags), false);
    }

    /** A batch for the same host and config; a copy starts in the config's busy mode. */
    public RequestBatch(AndroidHost target, Config config, boolean copy) {
        this.target = target;
        this.config = config;
        this.measureContext = config.measureContext;
        if (copy) {
            busy = config.mode;
        }
    }

    public AndroidHost getTarget() {
        return target;
    }

    /** Queues a run for layout. */
    public void add(RenderItem item) {
        if (item != null && !items.contains(item)) {
            items.add(item);
        }
    }

    public List<RenderItem> getItems() {
        return laidOut;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
        config.mode = busy;
    }

    /** Lays a run out into the batch (once). */
    public void submit(RenderItem item) {
        if (item != null && !laidOut.contains(item)) {
            laidOut.add(item);
        }
    }

    /** Queues a run, or lays it out at once when now is set. */
    public void submitItem(RenderItem item, boolean now) {
        if (now) {
            items.remove(item);
            submit(item);
        } else {
            add(item);
        }
    }

    /** Takes a laid-out run back for layout again (at once when now is set). */
    public void refresh(RenderItem item, boolean now) {
        if (laidOut.contains(item)) {
            submitItem(item, now);
        }
    }

    public ItemLocator getLocator() {
        if (locator == null) locator = new ItemLocator();
        return locator;
    }

    /** The host the batch lays out for (its scroller is stopped once an edit is laid out). */
    public AndroidHost getContext() {
        return target;
    }

    /** The offsets (paragraph index, character count, offset) the batch's last edit moved. */
    public RunState getLayoutInfo() {
        return layoutInfo;
    }

    /** The laid-out text of the first line, as a run (null before layout). */
    public FormattedRun getLayoutRun() {
        if (lines.isEmpty() || lines.get(0).pieces.isEmpty()) return null;
        Piece p = lines.get(0).pieces.get(0);
        TextLayoutSettings settings = p.run.props;
        return new FormattedRun(target, settings, (int) p.x, 0, 1f);
    }

    /** The run's paint (made from its size when it has none), which TextRun.measure measures with. */
    private static TextPaint paintOf(RenderItem run) {
        if (run.paint != null) return run.paint;
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        float size = run.props != null && run.props.settings != null ? run.props.settings.fontSize : 0;
        paint.setTextSize(size > 0 ? size : run.props != null ? run.props.baseSize : 20f);
        run.setPaint(paint);
        return paint;
    }

    /**
     * Breaks the laid-out runs into lines (at spaces where one fits), each run measured by
     * TextRun.measure. Each line takes the widest stretch of the column that the bands of the
     * layer's floating shapes (ContextElementWriter.collectSegments) leave it at its place, the
     * lines standing from top down; a line that finds no room goes below the bands.
     */
    private void breakLines(Layer layer, RectF column, float top, float firstIndent) {
        lines.clear();
        float estimate = 0;
        for (RenderItem run : laidOut) {
            if (run.getLinked() == null && run.getTextSafe() != null && !run.hidden) {
                estimate = paintOf(run).getFontMetrics().descent - paintOf(run).getFontMetrics().ascent;
                break;
            }
        }
        float[] y = {top};
        Line line = newLine(layer, column, y, estimate, firstIndent);
        int base = 0;
        for (RenderItem run : laidOut) {
            String text = run.getTextSafe();
            if (text == null || run.hidden) continue;
            Shape2 linked = run.getLinked();
            if (linked != null) {
                // a picture run stands in the line as one piece of the picture's size
                float w = linked.getWidth();
                if (!line.pieces.isEmpty() && line.width + w > line.room) {
                    line = nextLine(line, layer, column, y, estimate);
                    line.start = base;
                }
                Piece piece = new Piece();
                piece.run = run;
                piece.text = text;
                piece.offset = base;
                base += text.length();
                line.end = base;
                piece.x = line.width;
                line.width += w;
                line.height = Math.max(line.height, linked.getHeight());
                line.baseline = Math.max(line.baseline, linked.getHeight());
                line.pieces.add(piece);
                continue;
            }
            TextPaint paint = paintOf(run);
            float[] widths = new float[text.length()];
            run.measure(text, widths, measureContext);
            int start = 0;
            while (start < text.length()) {
                int nl = lineEnd(text, start);
                int stop = nl < 0 ? text.length() : nl;
                float room = Math.max(1f, line.room - line.width);
                int n = 0;
                float w = 0;
                while (start + n < stop) {
                    // a tab reaches to the next tab stop from where it stands
                    if (text.charAt(start + n) == '\t') widths[start + n] = tabWidth(line.shift + line.width + w, line.shift + line.room, run, widths, start + n);
                    if (w + widths[start + n] > room + 0.01f) break;
                    w += widths[start + n++];
                }
                if (n < stop - start) {
                    // the line breaks after its last space, the one that does not fit too
                    int space = text.lastIndexOf(' ', start + n);
                    if (space >= start && space <= start + n) n = space - start + 1;
                    else if (!line.pieces.isEmpty()) n = 0;
                    else if (n == 0) n = 1;
                }
                if (n > 0) {
                    Piece piece = new Piece();
                    piece.run = run;
                    piece.paint = paint;
                    piece.text = text.substring(start, start + n);
                    piece.widths = widths;
                    piece.start = start;
                    piece.offset = base + start;
                    piece.x = line.width;
                    for (int i = start; i < start + n; i++) line.width += widths[i];
                    line.height = Math.max(line.height, run.getHeight());
                    line.baseline = Math.max(line.baseline, -run.getAscent());
                    line.pieces.add(piece);
                    start += n;
                    line.end = base + start;
                }
                if (start < stop || nl >= 0) {
                    line.pageBreak = start == nl && text.charAt(nl) == '\f';
                    line.broken = start == nl;
                    line = nextLine(line, layer, column, y, estimate);
                    if (nl >= 0 && start == nl) start++;
                    line.start = line.end = base + start;
                }
            }
            base += text.length();
        }
        if (!line.pieces.isEmpty() || lines.isEmpty()) lines.add(line);
        String alignment = measureContext != null ? measureContext.paragraphProps.alignment : null;
        Float spacing = measureContext != null ? measureContext.paragraphProps.lineSpacing : null;
        for (Line l : lines) {
            float free = Math.max(0, l.room - l.width);
            l.shift += "center".equals(alignment) ? free / 2 : "right".equals(alignment) || "end".equals(alignment) ? free : 0;
            // a justified paragraph's lines but its last (and those that end at a break) reach across their room
            if ("both".equals(alignment) && l != lines.get(lines.size() - 1) && !l.broken) justify(l);
            // a line with no runs (an empty paragraph) is as tall as its paragraph mark's font
            RenderItem first = laidOut.isEmpty() ? mark : laidOut.get(0);
            if (l.height == 0 && first != null) {
                paintOf(first);
                l.height = first.getHeight();
                l.baseline = -first.getAscent();
            }
            if (spacing != null) space(l, spacing.intValue());
        }
    }

    /**
     * Widens the spaces of a line before its last character that shows, evenly, so that the line
     * fills its room: their widths grow, the pieces after them move on, and each piece's words are
     * drawn where the widths put them (a line with a tab keeps its stops).
     */
    private static void justify(Line l) {
        int lastPiece = -1, lastChar = -1, spaces = 0;
        float used = 0;
        for (int k = 0; k < l.pieces.size(); k++) {
            Piece p = l.pieces.get(k);
            for (int c = 0; c < p.text.length(); c++) {
                if (p.text.charAt(c) == '\t') return;
                if (p.text.charAt(c) != ' ') {
                    lastPiece = k;
                    lastChar = c;
                }
            }
        }
        for (int k = 0; k <= lastPiece; k++) {
            Piece p = l.pieces.get(k);
            for (int c = 0; p.widths != null && c < (k == lastPiece ? lastChar : p.text.length()); c++) if (p.text.charAt(c) == ' ') spaces++;
            used = p.x + (p.widths == null ? p.run.getLinked().getWidth() : 0);
            for (int c = 0; p.widths != null && c <= (k == lastPiece ? lastChar : p.text.length() - 1); c++) used += p.widths[p.start + c];
        }
        if (spaces == 0 || used >= l.room) return;
        float extra = (l.room - used) / spaces, moved = 0;
        for (int k = 0; k <= lastPiece; k++) {
            Piece p = l.pieces.get(k);
            p.x += moved;
            if (p.widths == null) continue;
            p.justified = true;
            for (int c = 0; c < (k == lastPiece ? lastChar : p.text.length()); c++) {
                if (p.text.charAt(c) != ' ') continue;
                p.widths[p.start + c] += extra;
                moved += extra;
            }
        }
        for (int k = lastPiece + 1; k < l.pieces.size(); k++) l.pieces.get(k).x += moved;
        l.width += moved;
    }

    /** Where the line of text from start ends: at its next line break or page break (\f), or -1. */
    private static int lineEnd(String text, int start) {
        for (int i = start; i < text.length(); i++) if (text.charAt(i) == '\n' || text.charAt(i) == '\f') return i;
        return -1;
    }

    /**
     * A line's height by the paragraph's line spacing, an LSPD (as a .doc keeps it): the line in
     * its low word, in 240ths of the line's own height where the high word is set, else in twips,
     * exactly that where negative, else at least that. Extra space in twips stands above the text.
     */
    private static void space(Line line, int lspd) {
        int value = (short) lspd;
        if (value == 0) return;
        if ((lspd >>> 16) != 0) {
            line.height = line.height * value / 240f;
            return;
        }
        float height = value < 0 ? Layouts.toPixels(-value) : Math.max(line.height, Layouts.toPixels(value));
        line.baseline += height - line.height;
        line.height = height;
    }

    /**
     * The width of the tab at index of text, at x from the column's start: it reaches the
     * paragraph's next tab stop past x (the stops are measured from the column's edge before the
     * paragraph's indent), else its hanging indent, else the next default stop, at most the
     * line's end; a right or centre stop takes off the width of the text after the tab (up to the
     * next tab or line end, in the runs after run too), or half of it.
     */
    private float tabWidth(float x, float end, RenderItem run, float[] widths, int index) {
        ParagraphProps props = measureContext != null ? measureContext.paragraphProps : null;
        float indent = props != null && props.indent != null && props.indent.startIndent != null ? props.indent.startIndent : 0;
        float at = indent + x;
        float stop = -1;
        String kind = null;
        for (int i = 0; props != null && props.tabStops != null && i < props.tabStops.length && stop < 0; i++) {
            if (props.tabStops[i] > at + 0.5f) {
                stop = props.tabStops[i];
                kind = props.tabAlignments != null && i < props.tabAlignments.length ? props.tabAlignments[i] : null;
            }
        }
        if (stop < 0 && at < indent - 0.5f) stop = indent;
        float step = props != null && props.defaultTab > 0 ? props.defaultTab : 48;
        if (stop < 0) stop = ((int) Math.floor((at + 0.5f) / step) + 1) * step;
        stop = Math.min(stop, indent + end);
        float after = 0;
        if ("right".equals(kind) || "center".equals(kind)) {
            for (int r = laidOut.indexOf(run), i = index + 1; r < laidOut.size(); r++, i = 0) {
                RenderItem next = laidOut.get(r);
                String text = next.getTextSafe();
                if (text == null || next.hidden) continue;
                if (next.getLinked() != null) {
                    after += next.getLinked().getWidth();
                    continue;
                }
                float[] w = widths;
                if (next != run) {
                    paintOf(next);
                    next.measure(text, w = new float[text.length()], measureContext);
                }
                while (i < text.length() && "\t\n\f".indexOf(text.charAt(i)) < 0) after += w[i++];
                if (i < text.length()) break;
            }
        }
        float width = stop - at - ("right".equals(kind) ? after : "center".equals(kind) ? after / 2 : 0);
        return Math.max(0, width);
    }

    /** Closes line and starts the next one below it. */
    private Line nextLine(Line line, Layer layer, RectF column, float[] y, float estimate) {
        lines.add(line);
        y[0] += line.skip + (line.height > 0 ? line.height : estimate);
        return newLine(layer, column, y, estimate, 0);
    }

    /**
     * A line at y (in the layer) of the column: its room is the widest stretch that the layer's
     * bands leave from indent on; where less than a tenth of the column is left, it moves down to
     * where the bands end.
     */
    private static Line newLine(Layer layer, RectF column, float[] y, float estimate, float indent) {
        Line line = new Line();
        line.width = indent;
        line.room = column.width();
        if (layer == null || layer.getWriters().isEmpty()) return line;
        for (int tries = 0; tries < 20; tries++) {
            ArrayList<MotionState> bands = new ArrayList<>();
            ShapeSpan span = new ShapeSpan();
            span.position = y[0] + line.skip;
            span.end = span.position + Math.max(1, estimate);
            for (ContextElementWriter writer : layer.getWriters()) writer.collectSegments(layer, bands, span);
            float from = column.left, best = -1, bestLeft = column.left, below = Float.MAX_VALUE;
            bands.sort((a, b) -> Float.compare(a.left, b.left));
            for (MotionState band : bands) {
                float end = Math.min(band.left, column.right);
                if (end - from > best) { best = end - from; bestLeft = from; }
                from = Math.max(from, band.right);
                below = Math.min(below, band.limit);
            }
            if (column.right - from > best) { best = column.right - from; bestLeft = from; }
            if (bands.isEmpty() || best >= column.width() / 10 || below == Float.MAX_VALUE) {
                line.shift = Math.max(0, bestLeft - column.left);
                line.room = Math.max(1, best);
                return line;
            }
            line.skip = below - y[0];
        }
        return line;
    }

    private Part partAt(int level) {
        for (Part part : parts) if (part.key == level) return part;
        return null;
    }

    /**
     * Lays the lines that level (the column's sort key) shows into bounds on layer: a level after
     * the last one, whose lines filled its column and left some over, goes on where it stopped, as
     * does one after a part that ran past its column where the bounds give no more room than that
     * column did; any other starts the paragraph (the lines are broken again for the bounds' width). Returns
     * whether the paragraph's last line is placed.
     */
    public boolean layoutItem(Layer layer, RectF bounds, MeasureContext previous, int level) {
        ParagraphProps props = measureContext != null ? measureContext.paragraphProps : null;
        IndentSettings indent = props != null ? props.indent : null;
        // the paragraph's column: the bounds less its left and right indents
        RectF column = new RectF(bounds);
        if (indent != null) {
            if (indent.startIndent != null) column.left += indent.startIndent;
            if (indent.endIndent != null) column.right -= indent.endIndent;
        }
        // a later column goes on where a part that filled its column stopped, or that ran past it where
        // this one is no taller; else the paragraph starts again
        Part last = parts.isEmpty() ? null : parts.get(parts.size() - 1);
        boolean first = last == null || level <= last.key || last.end >= lines.size() || !last.fits && bounds.height() > last.room;
        if (first) {
            breakLines(layer, column, column.top + (props != null && props.spaceBefore != null ? props.spaceBefore : 0),
                    indent != null && indent.firstLineIndent != null ? indent.firstLineIndent : 0);
            parts.clear();
        }
        Part part = new Part();
        part.layer = layer;
        part.bounds = column;
        part.key = level;
        part.room = bounds.height();
        part.first = first ? 0 : last.end;
        // space before the paragraph's first part, and after its last
        float y = first && props != null && props.spaceBefore != null ? props.spaceBefore : 0;
        int i = part.first;
        // A part takes at least one line, so a line taller than the bounds still moves on.
        while (i < lines.size() && (i == part.first || y + lines.get(i).skip + lines.get(i).height <= bounds.height())) {
            y += first ? lines.get(i).skip : 0;
            lines.get(i).top = y;
            y += lines.get(i).height;
            // the lines after a page break go on at the next page
            if (lines.get(i++).pageBreak) break;
        }
        part.end = i;
        part.fits = y <= bounds.height();
        if (i >= lines.size() && props != null && props.spaceAfter != null) y += props.spaceAfter;
        part.height = y;
        part.bounds.bottom = part.bounds.top + y;
        parts.add(part);
        return i >= lines.size();
    }

    /** The height the lines of level take (0 when it has none). */
    public float measureAt(int level) {
        Part part = partAt(level);
        return part != null ? part.height : 0;
    }

    /** The top of level plus scroll. */
    public float adjustValue(int level, float scroll) {
        Part part = partAt(level);
        return part != null ? part.bounds.top + scroll : scroll;
    }

    /** The baseline of level's first line, in its bounds. */
    public float valueAt(int level) {
        Part part = partAt(level);
        if (part == null || part.first >= part.end) return 0;
        return part.bounds.top + lines.get(part.first).top + lines.get(part.first).baseline;
    }

    public RectF boundsAt(int level) {
        Part part = partAt(level);
        return part != null ? new RectF(part.bounds) : null;
    }

    /** The bounds of the part laid out on layer. */
    public RectF boundsOf(Layer layer) {
        for (Part part : parts) if (part.layer == layer) return new RectF(part.bounds);
        return null;
    }

    /** Whether a part of this batch stands on layer. */
    public boolean contains(Layer layer) {
        if (layer == null) return false;
        for (Part part : parts) if (part.layer == layer) return true;
        return false;
    }

    /** The text that level shows. */
    public String nameAt(int level) {
        Part part = partAt(level);
        if (part == null) return "";
        StringBuilder b = new StringBuilder();
        for (int i = part.first; i < part.end; i++) b.append(lines.get(i).text());
        return b.toString();
    }

    /** The level whose text starts with name (0 when none does). */
    public int indexOf(String name) {
        for (Part part : parts) if (name != null && nameAt(part.key).startsWith(name)) return part.key;
        return 0;
    }

    /** Whether level holds lines. */
    public boolean isActiveAt(int level) {
        Part part = partAt(level);
        return part != null && part.end > part.first;
    }

    /** Whether level keeps its place (set by updateAt). */
    public boolean isFixedAt(int level) {
        Part part = partAt(level);
        return part != null && part.fixed;
    }

    /** A paragraph that keeps its lines together splits only at the top of a page. */
    public boolean isAllowed(boolean top) {
        return top || measureContext == null || !measureContext.paragraphProps.keepLines;
    }

    /** Moves level onto layer (its place kept when fixed). */
    public void updateAt(Layer layer, boolean fixed, int level) {
        Part part = partAt(level);
        if (part == null) return;
        part.layer = layer;
        part.fixed = fixed;
    }

    /**
     * Whether level's bounds meet one of the exclusions (a floating shape's rect), so that its
     * lines have to wrap around it; the widths and direction do not change the test.
     */
    public boolean wrapAround(ArrayList<RectF> exclusions, int level, float width, float measured, boolean rtl) {
        Part part = partAt(level);
        if (part == null || exclusions == null) return false;
        for (RectF r : exclusions) if (r != null && RectF.intersects(r, part.bounds)) return true;
        return false;
    }

    /**
     * Draws every part's lines at their bounds: the paragraph's shading behind its lines, each
     * run's highlight (else its shading) behind its pieces, then the pieces.
     */
    @Override
    public void draw(PageCanvas canvas) {
        Paint fill = new Paint();
        Integer shading = measureContext != null ? measureContext.paragraphProps.shading : null;
        for (Part part : parts) {
            if (shading != null && part.end > part.first) {
                fill.setColor(shading);
                canvas.drawRect(part.bounds.left, part.bounds.top + lines.get(part.first).top, part.bounds.right,
                        part.bounds.top + lines.get(part.end - 1).top + lines.get(part.end - 1).height, fill);
            }
            for (int i = part.first; i < part.end; i++) {
                Line line = lines.get(i);
                for (Piece p : line.pieces) {
                    Integer back = p.run.props.settings.highlight != null ? p.run.props.settings.highlight : p.run.props.settings.shadingFill;
                    if (back == null || p.widths == null) continue;
                    float left = part.bounds.left + line.shift + p.x, right = left;
                    for (int c = 0; c < p.text.length(); c++) right += p.widths[p.start + c];
                    fill.setColor(back);
                    canvas.drawRect(left, part.bounds.top + line.top, right, part.bounds.top + line.top + line.height, fill);
                }
                for (Piece p : line.pieces) {
                    Shape2 linked = p.run.getLinked();
                    if (linked != null) {
                        canvas.save();
                        canvas.translate(part.bounds.left + line.shift + p.x,
                                part.bounds.top + line.top + line.baseline - linked.getHeight());
                        linked.draw(canvas);
                        canvas.restore();
                        continue;
                    }
                    drawPiece(canvas, p, part.bounds.left + line.shift + p.x, part.bounds.top + line.top + line.baseline);
                }
            }
        }
    }

    /**
     * Draws a piece at its baseline: a run in capitals (TextRun's segments: small capitals are the
     * lower-case letters set upper-case at the segment's size) character by character at the
     * widths TextRun.measure gave them, a piece with tabs (or on a justified line) part by part at
     * its widths, others as one text.
     */
    private static void drawPiece(PageCanvas canvas, Piece p, float x, float baseline) {
        ArrayList<TextRun.TextSegment> segments = p.run.props.settings.caps != 0 ? p.run.buildSegments(p.run.getTextSafe()) : null;
        if (segments == null && (p.text.indexOf('\t') >= 0 || p.justified) && p.widths != null) {
            // the text between tabs (and a justified line's words with the space after each), each part where the widths put it
            for (int from = 0, to = 0; from <= p.text.length(); from = to + 1) {
                for (to = from; to < p.text.length() && p.text.charAt(to) != '\t' && !(p.justified && p.text.charAt(to) == ' '); ) to++;
                canvas.drawText(p.text, from, to < p.text.length() && p.text.charAt(to) == ' ' ? to + 1 : to, x, baseline, p.paint);
                for (int i = from; i <= to && i < p.text.length(); i++) x += p.widths[p.start + i];
            }
            return;
        }
        if (segments == null || p.widths == null) {
            canvas.drawText(p.text, x, baseline, p.paint);
            return;
        }
        for (TextRun.TextSegment segment : segments) {
            TextPaint paint = new TextPaint(p.paint);
            paint.setTextSize(p.paint.getTextSize() * segment.width / p.run.props.settings.fontSize);
            for (int i = segment.start; i < segment.end; i++) {
                if (i < p.start || i >= p.start + p.text.length()) continue;
                float at = x;
                for (int j = p.start; j < i; j++) at += p.widths[j];
                canvas.drawText(segment.text, i - segment.start, i - segment.start + 1, at, baseline, paint);
            }
        }
    }

    /** The list label the paragraph starts with (a run of its own, not written back), or null. */
    public RenderItem label;
    /** The paragraph mark's run (its font, not laid out), or null. */
    public RenderItem mark;
    /** The list entry that the paragraph is (its list and level), or null. */
    public TextParagraph paragraph;
    /** Set once an edit changed the runs. */
    public boolean edited;

    /** The paragraph's text: its runs' one after another (a picture is one character). */
    public String getText() {
        StringBuilder b = new StringBuilder();
        for (RenderItem run : laidOut) if (run.getTextSafe() != null && !run.hidden) b.append(run.getTextSafe());
        return b.toString();
    }

    /** Whether the paragraph ends in a page break: the next one starts a page. */
    public boolean endsInPageBreak() {
        return getText().endsWith("\f");
    }

    /** The text [start, end) of the paragraph that level shows, or null when it shows none. */
    public int[] rangeOf(int level) {
        Part part = partAt(level);
        if (part == null || part.first >= part.end) return null;
        return new int[] {lines.get(part.first).start, lines.get(part.end - 1).end};
    }

    /** A line as the caret sees it (CaretLocator): a segment for each piece, from where it starts in its part. */
    private static TextLine textLine(Part part, Line line) {
        TextLine text = new TextLine(part.bounds.left + line.shift, part.bounds.top + line.top, part.bounds.width());
        for (Piece p : line.pieces) {
            TextSegment segment;
            if (p.widths == null) {
                // a picture: the segment takes its shape's width
                segment = new TextSegment(p.run, 0, 0);
            } else {
                segment = new TextSegment(p.run, p.start, p.widths[p.start]);
                for (int i = p.start + 1; i < p.start + p.text.length(); i++) segment.recordCharWidth(i, p.widths[i]);
            }
            text.addSegment(segment);
        }
        if (!line.pieces.isEmpty()) text.indent = line.pieces.get(0).x;
        return text;
    }

    /** The x (in the layer) of the caret before column of the line that locator places carets on. */
    private static float caretX(CaretLocator locator, TextLine line, Layer layer, int column) {
        app.editor.column.LayoutNode at = new app.editor.column.LayoutNode();
        return locator.placeCaretAtIndex(at, new MeasureParams(), column, layer) ? at.bounds.left : line.originX + line.indent;
    }

    /**
     * Places the caret (CaretLocator) on the line of level under y, at the character boundary
     * nearest to x: node gets its offset in the paragraph (position and both columns), its bounds
     * on the line and its runs. False when the paragraph has no lines at that level.
     */
    public boolean placeCaret(app.editor.column.LayoutNode node, int level, float x, float y) {
        Part part = partAt(level);
        Line line = null;
        for (int i = part != null ? part.first : 0; part != null && i < part.end; i++) {
            if (line == null || part.bounds.top + lines.get(i).top <= y) line = lines.get(i);
        }
        if (line == null) return false;
        TextLine text = textLine(part, line);
        CaretLocator locator = new CaretLocator(text);
        int column = 0;
        if (!line.pieces.isEmpty()) {
            app.editor.column.LayoutNode at = new app.editor.column.LayoutNode();
            at.label = "";
            locator.arrangeCaret(at, new MeasureParams(), part.layer, x - text.originX);
            column = at.getEndColumn();
            node.startPage = at.startPage;
            node.endPage = at.endPage;
            // past the middle of the character under x, the caret goes after it
            if (column < line.end - line.start
                    && x > (caretX(locator, text, part.layer, column) + caretX(locator, text, part.layer, column + 1)) / 2) column++;
        }
        float left = caretX(locator, text, part.layer, column);
        node.setPosition(line.start + column);
        node.setStartColumn(line.start + column);
        node.setEndColumn(line.start + column);
        node.bounds.set(left, text.originY, left, text.originY + line.height);
        return true;
    }

    /** The bounds of the paragraph's text [from, to) on the lines of level, a rectangle a line. */
    public void collectRects(int level, int from, int to, ArrayList<RectF> rects) {
        Part part = partAt(level);
        for (int i = part != null ? part.first : 0; part != null && i < part.end; i++) {
            Line line = lines.get(i);
            int a = Math.max(from, line.start), b = Math.min(to, line.end);
            if (a >= b) continue;
            TextLine text = textLine(part, line);
            CaretLocator locator = new CaretLocator(text);
            rects.add(new RectF(caretX(locator, text, part.layer, a - line.start), text.originY,
                    caretX(locator, text, part.layer, b - line.start), text.originY + line.height));
        }
    }

    /**
     * Puts text (typed in style) in place of the paragraph's [from, to): it is typed at to on its
     * line (CaretLocator, through the runs' ItemTextLayout), then the range is taken out of the
     * runs. The lines are broken again as the batch is laid out.
     */
    public void replace(int from, int to, String text, TextStyle style) {
        if (text != null && !text.isEmpty()) insert(to, text, style);
        int at = 0;
        for (RenderItem run : new ArrayList<>(laidOut)) {
            String t = run.getTextSafe();
            if (t == null || run.hidden) continue;
            int a = Math.max(from, at), b = Math.min(to, at + t.length());
            if (a < b) {
                if (run.getLinked() != null) laidOut.remove(run);
                else run.getTextLayout().shiftRange(a - at, b - a);
            }
            at += t.length();
        }
        edited = true;
    }

    private void insert(int offset, String text, TextStyle style) {
        for (Part part : parts) {
            for (int i = part.first; i < part.end; i++) {
                Line line = lines.get(i);
                if (offset < line.start || offset > line.end || line.pieces.isEmpty()) continue;
                // the run that takes the text: the first whose piece reaches the caret
                int column = offset - line.start, seen = 0;
                RenderItem run = null;
                for (Piece p : line.pieces) {
                    run = p.run;
                    if (column <= seen + p.text.length()) break;
                    seen += p.text.length();
                }
                ArrayList<RenderItem> items = new ArrayList<>();
                if (new CaretLocator(textLine(part, line)).insertText(text, style, column, items, false) != null) {
                    int index = laidOut.indexOf(run);
                    laidOut.remove(index);
                    laidOut.addAll(index, items);
                    return;
                }
            }
        }
        // no line holds the offset (the paragraph is empty): a run of its own
        RenderItem run = new RenderItem();
        if (!laidOut.isEmpty()) {
            run.props = laidOut.get(laidOut.size() - 1).props;
            run.paint = laidOut.get(laidOut.size() - 1).paint;
        }
        run.getTextLayout().addText(text, style, 0);
        laidOut.add(run);
    }

    /** Puts a picture in at the paragraph's offset: a run of its own, cut into the run that holds the offset. */
    public void insertPicture(int offset, Shape2 shape) {
        int at = 0;
        for (int i = 0; i < laidOut.size(); i++) {
            RenderItem run = laidOut.get(i);
            String t = run.getTextSafe();
            if (t == null || run.hidden) continue;
            if (offset <= at + t.length() && run.getLinked() == null) {
                ArrayList<RenderItem> items = new ArrayList<>();
                run.getTextLayout().addText("\uFFFC", null, offset - at, items, true).setLinked(shape);
                laidOut.remove(i);
                laidOut.addAll(i, items);
                edited = true;
                return;
            }
            at += t.length();
        }
        RenderItem picture = new RenderItem("\uFFFC");
        picture.setLinked(shape);
        laidOut.add(picture);
        edited = true;
    }

    /** No run is waiting and nothing is being laid out. */
    public boolean isComplete() {
        return items.isEmpty() && !busy;
    }
}
