package app.office.impl.paging;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import app.doc.shape.AbstractLayoutNode;
import app.doc.shape.CellProps;
import app.doc.shape.Layer;
import app.doc.shape.LayoutContext;
import app.doc.shape.LayoutNode;
import app.doc.shape.LinePathCache;
import app.doc.shape.Page;
import app.doc.shape.PageItem;
import app.doc.shape.PageMetrics;
import app.doc.shape.RequestBatch;
import app.docx.layout.DocContext;
import app.docx.layout.DocumentPageLayout;
import app.docx.layout.ItemLocator;
import app.drawing.shape.LineStyle;
import app.office.docx.paging.api.Paginator;
import app.office.docx.render.api.LayoutEngine;
import app.office.docx.shape.LayoutZone;
import app.office.run.RenderItem;
import app.ooxml.names.TreeNode;
import app.reader.Layouts;
import app.reader.Position;
import app.text.style.PageFieldType;
import app.text.style.PageLayoutListener;
import app.text.style.TextLayoutSettings;
import word.SectionInfo;

/**
 * Pages a document for one page item. The rows go down the pages of their section, column by
 * column within its margins (pixels; the section's columns side by side, even or of the widths it
 * gives): each row is measured, one that does not fit goes on at the next column's or page's top
 * (a level of its own there), one whose first line does not fit starts there, and one with a page
 * break before it (or after a paragraph that ends in one) starts a page; table rows put their
 * cells side by side in the column at their widths, each cell's borders a line of the page, and
 * one that does not fit starts the next column. All pages stand in one body layer (the document's
 * layer 0), one below the other with a gap: each page is a PageItem over its rows in the
 * document's ItemLocator, made of a column Page for each column, attached to the page item at the
 * position of its first row. The rows of a page are laid out in a layer of the page's own that
 * stands in the body layer, at the page's place, with the page's LayoutContext (its geometry in
 * the document's PageMetrics), which floating shapes are placed in, and the cells' borders. A page
 * gets its section's header (headerTop from the page's top) and footer (headerBottom from its
 * bottom): the first page's own where the section has a title page, else the even pages' on an
 * even page where the document tells them apart, else the default (odd) ones; a .doc's the rows
 * of its section's header stories (SectionInfo.storyRows), a .docx's the paragraphs of its header
 * and footer parts (the engine's), made anew for each page; their page fields show the page's
 * number and the page count. The cells' shading is a fill of the page's layer. flush() walks the
 * root's body (a .docx): the engine lays out each node it can, and a paragraph holding section
 * properties ends its section.
 */
public class DefaultPaginator implements Paginator {
    /** The space between pages. */
    public static final int GAP = 10;

    private final DocumentPageLayout item;
    private final ItemLocator locator;
    private LayoutEngine engine;
    private TreeNode root;
    private PageLayoutListener listener;
    private Layer body;
    /** The page's own layer, in the body layer. */
    private Layer layer;
    private final PageMetrics metrics = new PageMetrics();
    private SectionInfo section;
    private PageItem page;
    private Page column;
    private int columnIndex;
    private float columnLeft, columnRight;
    /** Where the page is attached: its first row. */
    private Position position;
    /**
     * Where the next row goes, in the body layer's coordinates: the page's top is added in, unlike
     * the column rectangles given to the page item.
     */
    private float y;
    /**
     * The body row laid out last; each row is laid out after it, and a new section's text column
     * starts at its order.
     */
    private AbstractLayoutNode previous;
    /** Whether a row of the body stands on the page yet; whether the row before ended in a page break. */
    private boolean filled;
    private boolean pageBreak;
    /** The runs of the NUMPAGES fields of the headers and footers laid out, and how each of their stories is laid out. */
    private final List<RenderItem> pageCounts = new ArrayList<RenderItem>();
    private final List<Runnable> countedStories = new ArrayList<Runnable>();

    public DefaultPaginator(DocumentPageLayout item) {
        this.item = item;
        this.locator = item.getContext().getDocument();
    }

    @Override
    public void setLayoutEngine(LayoutEngine engine) {
        this.engine = engine;
    }

    @Override
    public void setRoot(TreeNode root) {
        this.root = root;
    }

    @Override
    public void setListener(PageLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * The local part of a prefixed name: "w:p" gives "p"; a name without a colon is kept whole,
     * and a null one is empty.
     */
    private static String local(TreeNode node) {
        return node.name == null ? "" : node.name.substring(node.name.indexOf(':') + 1);
    }

    /**
     * The first child with that local name; a null node gives null, so calls can be chained down a
     * path that may break off.
     */
    private static TreeNode child(TreeNode node, String name) {
        if (node == null || node.children == null) return null;
        for (TreeNode c : node.children) if (name.equals(local(c))) return c;
        return null;
    }

    @Override
    public void flush() {
        // A document element's body, else the node itself is taken as the body.
        TreeNode body = root != null && root.getChild("body") != null ? root.getChild("body") : root;
        if (body != null && body.children != null) {
            // a section's properties stand at its end: in its last paragraph, the body's last one in the body
            List<TreeNode> sections = new ArrayList<TreeNode>();
            // Every section's properties are gathered first, so the first section's page size is
            // known before any row is laid out.
            for (TreeNode node : body.children) {
                TreeNode sect = child(child(node, "pPr"), "sectPr");
                if (sect != null) sections.add(sect);
                else if ("sectPr".equals(local(node))) sections.add(node);
            }
            int next = 0;
            // With no section properties at all, the only section is made from null.
            startSection(engine.section(sections.isEmpty() ? null : sections.get(0)));
            for (TreeNode node : body.children) {
                if (!engine.canLayout(node)) continue;
                engine.layout(node, this);
                // A paragraph holding sectPr ends its section after its own rows. The body-level
                // sectPr is never laid out, and next stops at the list's end, so the last section
                // starts no page of its own.
                if (child(child(node, "pPr"), "sectPr") != null && ++next < sections.size()) {
                    startSection(engine.section(sections.get(next)));
                }
            }
        }
        // Tells the listener of the last page, which no newPage follows.
        finishPage();
        // the page count is known: the NUMPAGES fields show it
        for (RenderItem run : pageCounts) run.setPlainText(String.valueOf(this.body != null ? this.body.pageItems.size() : 0));
        for (Runnable layout : countedStories) layout.run();
        // Cleared so a later flush does not lay out these pages' stories again.
        pageCounts.clear();
        countedStories.clear();
    }

    @Override
    public void startSection(SectionInfo info) {
        // a section is a text column of its own, from the end of the row before it
        if (previous != null) locator.addColumn(previous.getOrder());
        section = info;
        // Every section starts on a new page. Only that first page may take the title page's
        // header and footer, since newPage() passes false.
        newPage(info.titlePage);
    }

    private void newPage() {
        newPage(false);
    }

    private void newPage(boolean titlePage) {
        // The page before is finished first, so its listener sees its final range.
        finishPage();
        // The body layer is made once, on the first page, and added to the document's layers.
        if (body == null) {
            body = new Layer();
            body.readerView = item.getReader();
            item.getContext().layers.add(body);
        }
        // Pages stand one below the other: a page 1056 tall at top 0 puts the next one at 1066.
        float top = page == null ? 0 : page.getRect().bottom + GAP;
        // The page's index from 0, taken before it is added.
        int index = body.pageItems.size();
        RectF rect = new RectF(0, top, section.pageWidth, top + section.pageHeight);
        RectF text = new RectF(section.marginLeft, section.marginTop, section.pageWidth - section.marginRight, section.pageHeight - section.marginBottom);
        // The index the next row will get; lastIndex one below it marks the layer empty until a
        // row is placed.
        int first = locator.countItems(0, null);
        layer = new Layer();
        layer.owner = body;
        layer.top = top;
        layer.width = section.pageWidth;
        layer.height = section.pageHeight;
        // a caret on the page names the body layer, whose rows the page's are
        layer.layerIndex = body.layerIndex;
        layer.readerView = body.readerView;
        layer.firstIndex = first;
        layer.lastIndex = first - 1;
        position = new Position(first);
        position.setPage(rect.width(), rect.height(), text);
        // The page's position goes into the metrics before the LayoutContext is made over them.
        metrics.add(position);
        layer.context = new LayoutContext(body.readerView, metrics);
        layer.context.pageIndex = index;
        // The page item must exist before startColumn, which adds its first column to it.
        page = new PageItem(body.readerView, body, locator, index, rect);
        body.pageItems.add(page);
        body.width = Math.max(body.width, rect.width());
        body.height = rect.bottom;
        startColumn(0);
        // The text zone is attached in body coordinates, with the page's top added to the margins.
        item.attachPage(position, new LayoutZone(new RectF(text.left, top + text.top, text.right, top + text.bottom)), false);
        // the first page's header and footer where the section has a title page, else the even pages' where they differ, else the default ones
        boolean even = section.evenAndOddHeaders && index % 2 == 1;
        // kind picks the story: 0 default, 1 first, 2 even. A .doc's footers are 3 to 5. Index 1
        // is the second page, an even page number.
        int kind = titlePage ? 1 : even ? 2 : 0;
        float left = section.marginLeft;
        float right = section.pageWidth - section.marginRight;
        // The header reaches from headerTop down to the page's bottom. The footer reaches from the
        // page's top to headerBottom above its bottom, since a footer is laid out upward from
        // there.
        RectF header = new RectF(left, top + section.headerTop, right, top + section.pageHeight);
        RectF footer = new RectF(left, top, right, top + section.pageHeight - section.headerBottom);
        // A .doc's story rows are used where the section has them, else the engine's parts.
        if (section.storyRows != null) {
            story(section.storyRows.apply(kind), header, false);
            story(section.storyRows.apply(3 + kind), footer, true);
        } else if (engine != null) {
            story(engine.story(section.headers[kind]), header, false);
            story(engine.story(section.footers[kind]), footer, true);
        }
    }

    /**
     * Starts column index of the page at the top of its text: the section's columns stand side by
     * side between the margins, of even widths less the spaces between them, or of the widths and
     * spaces the section gives (twips).
     */
    private void startColumn(int index) {
        columnIndex = index;
        int count = Math.max(1, section.numColumns);
        float space = Layouts.toPixels(section.columnSpace);
        // For 600 pixels between the margins, 2 columns and 40 of space, each column is (600 - 40)
        // / 2 = 280 wide, and the second starts 320 from the left margin.
        float even = (section.pageWidth - section.marginLeft - section.marginRight - (count - 1) * space) / count;
        columnLeft = section.marginLeft;
        // Each earlier column adds its width and the space after it; a given space is only taken
        // along with a given width.
        for (int i = 0; i <= index; i++) {
            boolean given = section.columnWidths != null && i < section.columnWidths.length;
            float width = given ? Layouts.toPixels(section.columnWidths[i]) : even;
            if (i == index) columnRight = columnLeft + width;
            else columnLeft += width + (given && section.columnSpaces != null && i < section.columnSpaces.length ? Layouts.toPixels(section.columnSpaces[i]) : space);
        }
        // y restarts at the text's top. With filled false, the column's first row stays even if it
        // overflows.
        y = layer.top + section.marginTop;
        filled = false;
        column = new Page(body.readerView, layer, locator);
        // An empty range just after the page's rows so far.
        column.setRange(layer.lastIndex + 1, layer.lastIndex);
        // The column's rectangle is in page coordinates, without the page's top.
        page.addPage(column, new RectF(columnLeft, section.marginTop, columnRight, section.pageHeight - section.marginBottom));
    }

    /** Goes on in the page's next column, or at the top of a new page after its last. */
    private void nextColumn() {
        if (columnIndex + 1 < Math.max(1, section.numColumns)) startColumn(columnIndex + 1);
        else newPage();
    }

    /** Tells the listener of the page just made (its rows first to last). */
    private void finishPage() {
        if (page != null && listener != null) {
            listener.onLayoutChanged(listener.createLayout(item.getReader(), new TextLayoutSettings(), page.getStartIndex(), page.getEndIndex()));
        }
    }

    /**
     * Lays a header's rows out on the page from the top of bounds, or a footer's up to its bottom:
     * the runs of their PAGE fields (PageFieldType) show the page's number; those of NUMPAGES
     * fields the page count, once the pages are counted (flush lays such rows out again).
     */
    private void story(final List<AbstractLayoutNode> rows, final RectF bounds, final boolean footer) {
        boolean counted = false;
        for (AbstractLayoutNode row : rows) {
            RequestBatch batch = DocContext.batchOf(row);
            for (RenderItem run : batch != null ? batch.getItems() : new ArrayList<RenderItem>()) {
                // The page just added counts, so the number is 1-based: the first page shows 1.
                if (run.alignment == PageFieldType.PAGE) run.setPlainText(String.valueOf(body.pageItems.size()));
                if (run.alignment == PageFieldType.NUMPAGES) pageCounts.add(run);
                counted |= run.alignment == PageFieldType.NUMPAGES;
            }
        }
        // The layer and sort key are taken now, because by the time flush lays the story out again
        // they belong to a later page.
        final Layer on = layer;
        final int key = column.getSortKey();
        Runnable layout = new Runnable() {
            @Override
            public void run() {
                // A footer is measured first and its top moved up by its height, so it ends at the
                // bottom. bounds keeps that top, and a later run measures again from the same
                // bottom.
                if (footer) bounds.top = bounds.bottom - layoutStory(rows, bounds, on, key);
                layoutStory(rows, bounds, on, key);
            }
        };
        layout.run();
        if (counted) countedStories.add(layout);
        // Header and footer rows get locator indexes like body rows, so the page's range takes
        // them in.
        for (AbstractLayoutNode row : rows) place(row, false);
    }

    /** Lays the rows out one below the other from the top of bounds on a page's layer; returns their height. */
    private static float layoutStory(List<AbstractLayoutNode> rows, RectF bounds, Layer layer, int key) {
        // Each row is laid out in a copy, so it cannot move the running rectangle.
        RectF rect = new RectF(bounds);
        AbstractLayoutNode before = null;
        for (AbstractLayoutNode row : rows) {
            row.layoutChild(layer, new RectF(rect), before, key);
            rect.top += row.measureAt(layer, key);
            before = row;
        }
        return rect.top - bounds.top;
    }

    private RectF column(float left, float right) {
        // From where the next row goes down to the page's text bottom, both in body coordinates.
        return new RectF(left, y, right, layer.top + section.pageHeight - section.marginBottom);
    }

    /** Puts the row on the current page (a row going on from the page before is its first). */
    private void place(AbstractLayoutNode row, boolean added) {
        // A row already in the locator (its next part) is looked up, not added twice.
        int index = added ? locator.indexOf(0, null, row) : locator.add(row);
        // a row going on from the page before stands before the page's header and footer rows
        if (body.lastIndex < body.firstIndex) body.firstIndex = index;
        body.lastIndex = Math.max(body.lastIndex, index);
        // A range is empty while its last index is below its first; each range grows to take the
        // index in.
        boolean empty = layer.lastIndex < layer.firstIndex;
        layer.firstIndex = empty ? index : Math.min(layer.firstIndex, index);
        layer.lastIndex = empty ? index : Math.max(layer.lastIndex, index);
        // Keeps the page attached at its first row.
        position.index = layer.firstIndex;
        empty = column.getEndIndex() < column.getStartIndex();
        column.setRange(empty ? index : Math.min(column.getStartIndex(), index), empty ? index : Math.max(column.getEndIndex(), index));
        page.setRange(layer.firstIndex, layer.lastIndex);
    }

    @Override
    public void add(AbstractLayoutNode row) {
        // a paragraph with a page break before it, or after one that ends in a page break, starts a page
        LayoutNode owner = row.getOwner();
        // Only when the column already holds a row, so a break before a page's first row makes no
        // blank page.
        if (filled && (pageBreak || owner != null && owner.getDocumentState().paragraphProps.pageBreakBefore)) newPage();
        RequestBatch batch = DocContext.batchOf(row);
        // Kept for the next row: a paragraph ending in a page break pushes what follows onto a new
        // page.
        pageBreak = batch != null && batch.endsInPageBreak();
        // a row's level in a column is the column's sort key
        for (boolean first = true; ; first = false) {
            RectF bounds = column(columnLeft, columnRight);
            boolean complete = row.layoutChild(layer, bounds, previous, column.getSortKey());
            // Only for a row's first part, and only in a column already holding a row. In an empty
            // column the row stays, since no column would fit it better.
            if (first && filled && overflows(row, bounds)) {
                // not even the first line fits: the paragraph starts in the next column
                nextColumn();
                complete = row.layoutChild(layer, column(columnLeft, columnRight), previous, column.getSortKey());
            }
            // A later part of the row is already in the locator from its first part.
            place(row, !first);
            filled = true;
            y += row.measureAt(layer, column.getSortKey());
            // An incomplete row goes on at the next column's top with the rest of its lines.
            if (complete) break;
            nextColumn();
        }
        previous = row;
    }

    /** Whether the row's first part runs past the bounds' bottom (its space after aside). */
    private boolean overflows(AbstractLayoutNode row, RectF bounds) {
        LayoutNode owner = row.getOwner();
        Float after = owner != null ? owner.getDocumentState().paragraphProps.spaceAfter : null;
        // A row 120 tall with 20 after it fits bounds 105 high, since 100 does not exceed 105.
        return row.measureAt(layer, column.getSortKey()) - (after != null ? after : 0) > bounds.height();
    }

    /**
     * Lays out a table row: each cell's rows at the cell's width (those the document gives none
     * share what the others leave of the column, evenly); the row is as tall as its tallest cell,
     * and each cell's borders (props) are lines of the page's layer.
     */
    @Override
    public void addCells(List<List<AbstractLayoutNode>> cells, List<CellProps> props) {
        if (cells.isEmpty()) return;
        // A page break pending from the paragraph before is used here or dropped; a table row sets
        // none of its own.
        if (filled && pageBreak) newPage();
        pageBreak = false;
        float bottom = layoutCells(cells, props);
        // A table row is not split. If it runs past the column's bottom, it is laid out once more
        // at the next column's or page's top, and it stays there even if it still overflows.
        if (bottom > column(columnLeft, columnRight).bottom && filled) {
            nextColumn();
            bottom = layoutCells(cells, props);
        }
        float[] edges = cellEdges(props, cells.size());
        for (int i = 0; i < cells.size(); i++) {
            // Rows are placed only after their final layout, so a moved row gets its indexes on
            // the new page.
            for (AbstractLayoutNode row : cells.get(i)) place(row, false);
            float left = edges[i], right = edges[i + 1];
            CellProps cell = props.get(i);
            // The shading is six hex digits, made opaque here: "FFFF00" gives 0xFFFFFF00.
            if (cell.shading != null) layer.fills.put(new RectF(left, y, right, bottom), 0xFF000000 | Integer.parseInt(cell.shading, 16));
            // Every cell's bottom and side borders reach down to the tallest cell's bottom.
            border(cell.topBorder, left, y, right, y);
            border(cell.bottomBorder, left, bottom, right, bottom);
            border(cell.leftBorder, left, y, left, bottom);
            border(cell.rightBorder, right, y, right, bottom);
        }
        filled = true;
        y = bottom;
    }

    /**
     * The cells' edges from the column's left: each cell at its width, the cells without one
     * sharing what the others leave of the column (or taking an even share of it where nothing is
     * left); a row that would reach past the page's right edge is narrowed to the column.
     */
    private float[] cellEdges(List<CellProps> props, int count) {
        float room = columnRight - columnLeft, given = 0;
        int unset = 0;
        for (int i = 0; i < count; i++) {
            float width = i < props.size() ? props.get(i).width : 0;
            if (width > 0) given += width;
            else unset++;
        }
        // With room 600 and widths 200, 0, 0, the two unset cells share 400, 200 each. With 400,
        // 400, 0 nothing is left, so the unset cell takes 600 / 3 = 200.
        float share = unset == 0 ? 0 : room > given ? (room - given) / unset : room / count;
        float total = given + share * unset;
        // That 1000 total is scaled by 600 / 1000 only if it reaches past the page's right edge
        // from the column's left, giving 240, 240, 120.
        float scale = total > section.pageWidth - columnLeft ? room / total : 1;
        float[] edges = new float[count + 1];
        edges[0] = columnLeft;
        for (int i = 0; i < count; i++) {
            float width = i < props.size() ? props.get(i).width : 0;
            edges[i + 1] = edges[i] + (width > 0 ? width : share) * scale;
        }
        return edges;
    }

    private float layoutCells(List<List<AbstractLayoutNode>> cells, List<CellProps> props) {
        float[] edges = cellEdges(props, cells.size());
        // bottom starts at y, so a row of empty cells takes no height.
        float bottom = y;
        for (int i = 0; i < cells.size(); i++) {
            RectF rect = column(edges[i], edges[i + 1]);
            AbstractLayoutNode before = null;
            for (AbstractLayoutNode row : cells.get(i)) {
                row.layoutChild(layer, new RectF(rect), before, column.getSortKey());
                rect.top += row.measureAt(layer, column.getSortKey());
                before = row;
            }
            bottom = Math.max(bottom, rect.top);
        }
        return bottom;
    }

    private void border(LineStyle style, float x0, float y0, float x1, float y1) {
        // A side with no line draws nothing.
        if (style == null) return;
        LinePathCache line = new LinePathCache(style);
        line.addLine(x0, y0, x1, y1, layer.layerIndex);
        layer.borders.add(line);
    }
}
