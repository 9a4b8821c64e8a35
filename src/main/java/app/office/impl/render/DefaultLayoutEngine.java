package app.office.impl.render;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hwpf.model.shape.Shape;
import org.apache.poi.hwpf.usermodel.PictureType;

import app.doc.shape.AbstractLayoutNode;
import app.doc.shape.CellProps;
import app.doc.shape.ContextElementWriter;
import app.doc.shape.LoopPage;
import app.doc.shape.PositionSpec;
import app.doc.shape.RequestBatch;
import app.doc.shape.ShapeRecord;
import app.doc.shape.TextBlock;
import app.doc.shape.TextWrap;
import app.docx.layout.DocContext;
import app.docx.layout.DocumentPageLayout;
import app.docx.layout.ItemLocator;
import app.docx.layout.OoxmlNames;
import app.docx.parts.ElementWriter;
import app.docx.parts.RunWriter;
import app.drawing.shape.LineStyle;
import app.drawing.shape.ParagraphProps;
import app.drawing.shape.PictureShape;
import app.drawing.shape.ShapeBounds;
import app.drawing.shape.SolidFill;
import app.office.docx.paging.api.Paginator;
import app.office.docx.render.api.LayoutEngine;
import app.office.run.RenderItem;
import app.ooxml.names.OoxmlConstants;
import app.ooxml.names.TreeNode;
import app.reader.Layouts;
import app.text.style.IndentSettings;
import app.text.style.ListNumberFormatter;
import app.text.style.MeasureContext;
import app.text.style.NumberingLevel;
import app.text.style.NumberingTable;
import app.text.style.PageFieldType;
import app.text.style.TextParagraph;
import word.SectionInfo;
import word.convert.factory.ElementFactory;

/**
 * The body's layout engine: it lays out paragraphs, tables and content controls (w:p, w:tbl,
 * w:sdt); the section properties and anything else in the body take no place on a page. A
 * paragraph becomes a TextBlock in a LoopPage row, whose RequestBatch holds a run for each piece of
 * its text (size, weight, slant, underline and colour) and for each inline picture (a:blip
 * r:embed, written to the document's picture store, at its wp:extent); a numbered or bulleted
 * paragraph's label (word/numbering.xml: a NumberingTable per w:num with its levels) comes first.
 * A table row's cells hold the rows of their paragraphs, with the cell's borders (its own, else
 * the table's or its table style's) and width (the grid columns it spans, else its w:tcW).
 * Properties are looked up in the paragraph's or run's own, its list level's, its style's (and
 * those it is based on, word/styles.xml) and the document defaults, in that order.
 */
public class DefaultLayoutEngine implements LayoutEngine {
    /** EMUs (drawing units) in a pixel at 96 dpi. */
    private static final float EMU_PER_PIXEL = 9525f;

    private final ItemLocator document;
    private final DocumentPageLayout page;
    private Map<String, TreeNode> styles;
    private TreeNode defaults;
    private String defaultStyle;
    private Map<String, NumberingTable> lists;
    /**
     * A w:lvl keyed by "numId:ilvl", filled together with lists.
     */
    private final Map<String, TreeNode> levels = new HashMap<>();
    /** The text laid out so far: a row's order is its paragraph's end. */
    private int offset;
    private static final String BODY = "word/document.xml";
    /** The part being laid out (the body, or a header or footer part, whose rows are not kept). */
    private String part = BODY;
    /** The section read before (its headers and footers go on). */
    private SectionInfo last;
    /** The anchored pictures of the paragraph being laid out. */
    private ShapeRecord floating;
    /** A field's code while it is read (null outside one), and whether a page field's result is being passed over. */
    private StringBuilder fieldCode;
    private boolean pageField;

    public DefaultLayoutEngine(ItemLocator document, DocumentPageLayout page) {
        this.document = document;
        this.page = page;
    }

    @Override
    public boolean canLayout(TreeNode node) {
        // Only paragraphs, tables and content controls take a place on a page; a null node or name
        // takes none.
        if (node == null || node.name == null) return false;
        String name = node.name.substring(node.name.indexOf(':') + 1);
        return name.equals(OoxmlConstants.PARAGRAPH) || name.equals(OoxmlConstants.TABLE) || name.equals("sdt");
    }

    @Override
    public void layout(TreeNode node, Paginator paginator) {
        String name = local(node);
        if (name.equals(OoxmlConstants.PARAGRAPH)) {
            paginator.add(paragraph(node));
        } else if (name.equals(OoxmlConstants.TABLE)) {
            // The table's own properties come before its style's, so find takes the borders from
            // the nearest.
            TreeNode tblPr = child(node, "tblPr");
            List<TreeNode> tableProps = new ArrayList<>();
            if (tblPr != null) tableProps.add(tblPr);
            tableProps.addAll(styleChain(val(child(tblPr, "tblStyle")), "tblPr"));
            TreeNode borders = find(tableProps, "tblBorders");
            List<TreeNode> grid = children(child(node, "tblGrid"), "gridCol");
            List<TreeNode> trs = children(node, "tr");
            // Each table row goes to the paginator as soon as it is read, so rows can move on to
            // the next column one by one.
            for (int r = 0; r < trs.size(); r++) {
                List<List<AbstractLayoutNode>> cells = new ArrayList<>();
                List<CellProps> props = new ArrayList<>();
                List<TreeNode> tcs = children(trs.get(r), "tc");
                // column counts grid columns and c counts cells: a cell with gridSpan 2 moves
                // column on by 2.
                for (int c = 0, column = 0; c < tcs.size(); c++) {
                    List<AbstractLayoutNode> rows = new ArrayList<>();
                    paragraphs(tcs.get(c), rows);
                    cells.add(rows);
                    TreeNode own = child(child(tcs.get(c), "tcPr"), "tcBorders");
                    CellProps cell = new CellProps();
                    cell.topBorder = line(side(own, borders, r == 0, "top", "insideH"));
                    cell.bottomBorder = line(side(own, borders, r == trs.size() - 1, "bottom", "insideH"));
                    cell.leftBorder = line(side(own, borders, c == 0, "left", "insideV"));
                    cell.rightBorder = line(side(own, borders, c == tcs.size() - 1, "right", "insideV"));
                    // its width: the grid columns it spans (w:gridSpan), else its own (w:tcW in twips)
                    TreeNode tcPr = child(tcs.get(c), "tcPr");
                    int span = Math.max(1, number(child(tcPr, "gridSpan"), "val", 1)), twips = 0;
                    // With grid widths of 2880 each, a cell spanning 2 from column 1 is 5760
                    // twips. A span past the grid's end sums nothing.
                    for (int g = column; g < column + span && column + span <= grid.size(); g++) twips += number(grid.get(g), "w", 0);
                    TreeNode tcW = child(tcPr, "tcW");
                    // Only a w:tcW in twips (type dxa or none) is read; pct and auto widths leave
                    // 0 twips.
                    if (twips == 0 && (tcW == null || tcW.getAttribute("type") == null || "dxa".equals(tcW.getAttribute("type")))) twips = number(tcW, "w", 0);
                    cell.width = Layouts.toPixels(twips);
                    Integer shading = fill(child(tcPr, "shd"));
                    // Passed on as six hex digits, which the paginator parses back.
                    cell.shading = shading != null ? String.format("%06X", shading & 0xFFFFFF) : null;
                    column += span;
                    props.add(cell);
                }
                paginator.addCells(cells, props);
            }
        } else {
            // A content control's children are laid out as if they stood in the body, nested
            // controls too.
            for (TreeNode child : children(child(node, "sdtContent"), null)) {
                if (canLayout(child)) layout(child, paginator);
            }
        }
    }

    @Override
    public SectionInfo section(TreeNode sectPr) {
        SectionInfo s = new SectionInfo();
        TreeNode size = child(sectPr, "pgSz");
        TreeNode margin = child(sectPr, "pgMar");
        // The defaults are a page of 12240 by 15840 twips (8.5 by 11 inches) and margins of 1440
        // twips (an inch).
        s.pageWidth = Layouts.toPixels(number(size, "w", 12240));
        s.pageHeight = Layouts.toPixels(number(size, "h", 15840));
        // Top and bottom margins are taken as absolute values, so a negative one counts by its
        // size.
        s.marginTop = Layouts.toPixels(Math.abs(number(margin, "top", 1440)));
        s.marginBottom = Layouts.toPixels(Math.abs(number(margin, "bottom", 1440)));
        // left and right fall back to start and end.
        s.marginLeft = Layouts.toPixels(number(margin, "left", number(margin, "start", 1440)));
        s.marginRight = Layouts.toPixels(number(margin, "right", number(margin, "end", 1440)));
        s.headerTop = Layouts.toPixels(number(margin, "header", 720));
        s.headerBottom = Layouts.toPixels(number(margin, "footer", 720));
        TreeNode cols = child(sectPr, "cols");
        s.numColumns = number(cols, "num", 1);
        // Kept in twips, unlike the other lengths; the paginator converts it.
        s.columnSpace = number(cols, "space", 720);
        s.titlePage = on(child(sectPr, "titlePg"));
        // its headers and footers (default, first page's, even pages'), else those of the section before
        List<String> types = java.util.Arrays.asList("default", "first", "even");
        for (TreeNode ref : children(sectPr, null)) {
            // The index in types is the kind the paginator picks by: 0 default, 1 first, 2 even.
            // Other children give -1 and are passed over.
            int type = types.indexOf(ref.getAttribute("type"));
            String[] stories = local(ref).equals("headerReference") ? s.headers : local(ref).equals("footerReference") ? s.footers : null;
            // The id names a relationship of the body part.
            if (stories != null && type >= 0) stories[type] = page.getContext().getTarget(BODY, ref.getAttribute("id"));
        }
        // An unset story is taken from the section before, so a section that names none keeps the
        // earlier ones.
        for (int i = 0; last != null && i < 3; i++) {
            if (s.headers[i] == null) s.headers[i] = last.headers[i];
            if (s.footers[i] == null) s.footers[i] = last.footers[i];
        }
        // The even-pages switch is document-wide: every section reads it from settings.xml.
        s.evenAndOddHeaders = on(child(page.getContext().getPart("word/settings.xml"), "evenAndOddHeaders"));
        last = s;
        return s;
    }

    /**
     * The rows of the paragraphs of a header or footer part (those in its tables one below the
     * other), made anew for each page: a PAGE or NUMPAGES field in them is a run of its own, which
     * the paginator gives the page's number or the page count.
     */
    @Override
    public List<AbstractLayoutNode> story(String name) {
        List<AbstractLayoutNode> rows = new ArrayList<>();
        TreeNode root = name != null ? page.getContext().getPart(name) : null;
        // A null name or a missing part gives no rows.
        if (root == null) return rows;
        // While part is not the body, paragraph() neither reuses nor registers rows, and runs()
        // turns page fields into runs of their own.
        part = name;
        // A field left open elsewhere must not carry into this part.
        fieldCode = null;
        pageField = false;
        List<TreeNode> paragraphs = new ArrayList<>();
        collect(root, paragraphs);
        for (TreeNode p : paragraphs) rows.add(paragraph(p));
        part = BODY;
        return rows;
    }

    /** The paragraphs in node, in their order. */
    private static void collect(TreeNode node, List<TreeNode> paragraphs) {
        // Tables and other containers are walked through, so their paragraphs come out flat, one
        // below the other.
        for (TreeNode child : children(node, null)) {
            if (local(child).equals(OoxmlConstants.PARAGRAPH)) paragraphs.add(child);
            else collect(child, paragraphs);
        }
    }

    /** A cell's border on one side: its own, else the table's (the outer one at the table's edge, else the inside one). */
    private static TreeNode side(TreeNode own, TreeNode table, boolean edge, String name, String inside) {
        // The logical names start and end stand in for left and right.
        String other = name.equals("left") ? "start" : name.equals("right") ? "end" : name;
        TreeNode border = child(own, name) != null ? child(own, name) : child(own, other);
        if (border != null) return border;
        // Between rows or columns the table's inside border is used, never its outer one.
        if (!edge) return child(table, inside);
        return child(table, name) != null ? child(table, name) : child(table, other);
    }

    /** A border's line: its width (eighths of a point) in pixels, its colour, dotted or dashed; null for none. */
    private static LineStyle line(TreeNode border) {
        String val = val(border);
        if (val == null || val.equals("nil") || val.equals("none")) return null;
        LineStyle style = new LineStyle();
        // sz is in eighths of a point, and a point is 4/3 pixels at 96 dpi, so eighths divide by
        // 6: sz 12 is 2 pixels, and the default 4 (0.67) is raised to 1.
        style.width = Math.max(1f, number(border, "sz", 4) / 6f);
        style.fill = new SolidFill(color(border.getAttribute("color")));
        // dotted is sysDot; every dash kind (dashed, dashSmallGap, dashDotStroked and the rest) is
        // a plain dash.
        style.dashPreset = val.equals("dotted") ? "sysDot" : val.startsWith("dash") ? "dash" : null;
        return style;
    }

    /** A shading's fill colour (w:shd w:fill), or null for none or "auto". */
    private static Integer fill(TreeNode shd) {
        String fill = shd != null ? shd.getAttribute("fill") : null;
        // A w:val of nil turns the shading off, whatever its fill.
        return fill == null || fill.equals("auto") || "nil".equals(val(shd)) ? null : color(fill);
    }

    /** A colour's hex value (RRGGBB); black for "auto" or none. */
    private static int color(String hex) {
        try {
            // Color.parseColor throws IllegalArgumentException on a value it cannot read; that
            // also gives black.
            return hex != null && !hex.equals("auto") ? Color.parseColor("#" + hex) : Color.BLACK;
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    /** The rows of the paragraphs in a cell (and in the tables and content controls in it). */
    private void paragraphs(TreeNode node, List<AbstractLayoutNode> rows) {
        // Anything that is not a paragraph is walked into, so a nested table's paragraphs join the
        // cell's rows.
        for (TreeNode child : children(node, null)) {
            if (local(child).equals(OoxmlConstants.PARAGRAPH)) rows.add(paragraph(child));
            else paragraphs(child, rows);
        }
    }

    /** A paragraph's row: its TextBlock, its label and runs in its batch (the one laid out before, as it is now). */
    private AbstractLayoutNode paragraph(TreeNode p) {
        // part is compared by identity: story() sets it back to the BODY constant itself, so an
        // equal string from elsewhere would not count as the body.
        AbstractLayoutNode laidOut = part == BODY ? page.getContext().getRow(p) : null;
        RequestBatch before = DocContext.batchOf(laidOut);
        // A body paragraph laid out before is reused. offset goes on by its text without its
        // label, plus 1 for the paragraph's end, as when it was first laid out: text "1.\tHello"
        // with a 3-long label adds 6.
        if (before != null) {
            offset += before.getText().length() - (before.label != null ? before.label.getLength() : 0) + 1;
            laidOut.setOrder(offset);
            return laidOut;
        }
        TreeNode pPr = child(p, "pPr");
        String styleId = val(child(pPr, "pStyle"));
        // loadStyles() must run before defaultStyle is read.
        if (styleId == null) {
            loadStyles();
            styleId = defaultStyle;
        }
        List<TreeNode> props = new ArrayList<>();
        if (pPr != null) props.add(pPr);
        // The paragraph's own numbering wins over its style chain's.
        TreeNode numPr = find(props, "numPr");
        if (numPr == null) numPr = find(styleChain(styleId, "pPr"), "numPr");
        String numId = val(child(numPr, "numId"));
        int ilvl = number(child(numPr, "ilvl"), "val", 0);
        TreeNode level = numId != null ? level(numId, ilvl) : null;
        // The list level's paragraph properties stand between the paragraph's own and its style's.
        if (level != null && child(level, "pPr") != null) props.add(child(level, "pPr"));
        props.addAll(styleChain(styleId, "pPr"));
        // props may hold null entries (no docDefaults); child() and find() take them as empty.
        props.add(child(child(defaults, "pPrDefault"), "pPr"));
        List<TreeNode> runBase = styleChain(styleId, "rPr");
        runBase.add(child(child(defaults, "rPrDefault"), "rPr"));

        MeasureContext measure = new MeasureContext();
        readParagraph(props, measure.paragraphProps);
        measure.paragraphProps.defaultTab = Layouts.toPixels(number(child(page.getContext().getPart("word/settings.xml"), "defaultTabStop"), "val", 720));
        TextBlock block = new TextBlock(measure);
        RequestBatch batch = new RequestBatch(page.getReader(), measure, 0);
        block.setPage(batch);
        // The paragraph mark is styled from the pPr's rPr.
        style(batch.mark = new RenderItem(""), runProps(pPr, runBase));
        String label = level != null ? label(numId, ilvl) : null;
        if (label != null && !label.isEmpty()) {
            // the label is followed by a tab (to the hanging indent or the next stop), a space, or nothing (w:suff)
            String suffix = val(child(level, "suff"));
            // "space" adds a space and "nothing" adds nothing; anything else, or no w:suff, adds a
            // tab.
            RenderItem item = new RenderItem(label + ("space".equals(suffix) ? " " : "nothing".equals(suffix) ? "" : "\t"));
            style(item, runBase);
            batch.submit(item);
            batch.label = item;
        }
        // A list paragraph is marked with its list and level even where its label is empty.
        if (level != null) {
            batch.paragraph = new TextParagraph();
            batch.paragraph.setNumId(numId);
            batch.paragraph.setLevel(String.valueOf(ilvl));
        }
        // A fresh record for each paragraph; anchored() adds this paragraph's floating pictures to
        // it.
        floating = new ShapeRecord(new ArrayList<Shape>(), block);
        int length = runs(p, batch, runBase);
        // a paragraph with anchored pictures is a row that places them (the .doc's floating shapes' row)
        AbstractLayoutNode row = floating.pictures.isEmpty() ? new LoopPage(block) : new ContextElementWriter(floating);
        // Header and footer rows get no order and are not kept, since they are made again for each
        // page.
        if (part != BODY) return row;
        // The paragraph's end takes one place: a paragraph of 5 characters after offset 10 ends at
        // 16.
        offset += length + 1;
        row.setOrder(offset);
        page.getContext().putRow(p, row);
        notes(p, row);
        return row;
    }

    /** The comments that the paragraph refers to (w:commentReference) become notes of its row. */
    private void notes(TreeNode node, AbstractLayoutNode row) {
        for (TreeNode child : children(node, null)) {
            // Nested elements are walked too, so a reference inside a hyperlink or run still
            // counts.
            if (local(child).equals("commentReference")) page.getContext().addNote(row, child.getAttribute("id"));
            else notes(child, row);
        }
    }

    /** The list label of a paragraph at level ilvl of list numId, counted from the paragraphs before it in the list. */
    private String label(String numId, int ilvl) {
        NumberingTable table = lists.get(numId);
        NumberingLevel level = table != null ? table.getLevel(ilvl) : null;
        if (level == null) return null;
        TextParagraph paragraph = new TextParagraph();
        paragraph.setNumId(numId);
        paragraph.setLevel(String.valueOf(ilvl));
        // A bullet level shows its fixed text; other levels are numbered by the TextParagraph.
        if ("bullet".equals(level.getNumFmt())) {
            paragraph.setFixedText(level.getFormatter().formatNumber(level.getLvlText()));
        }
        paragraph.setNumbering(level);
        return paragraph.getText();
    }

    /** Adds the runs in node (and in its hyperlinks, insertions, fields and content controls) to the batch; returns their text's length. */
    private int runs(TreeNode node, RequestBatch batch, List<TreeNode> base) {
        int length = 0;
        for (TreeNode child : children(node, null)) {
            String name = local(child);
            if (name.equals("r")) length += run(child, batch, base);
            else if (part != BODY && name.equals("fldSimple") && pageField(child.getAttribute("instr")) != PageFieldType.NONE && child(child, "r") != null) {
                length += field(batch, pageField(child.getAttribute("instr")), runProps(child(child, "r"), base));
            } else if (!name.equals("pPr") && !name.equals("del")) length += runs(child, batch, base);
        }
        return length;
    }

    /** The page field that a field's code names (PAGE, NUMPAGES), or NONE. */
    private static PageFieldType pageField(String code) {
        // The first word of the code, in any case: " PAGE \* MERGEFORMAT " is PAGE, and an empty
        // code is NONE.
        String name = code != null ? code.trim().split("\\s+")[0] : "";
        return name.equalsIgnoreCase("PAGE") ? PageFieldType.PAGE : name.equalsIgnoreCase("NUMPAGES") ? PageFieldType.NUMPAGES : PageFieldType.NONE;
    }

    /** A run that the paginator gives the page's number or the page count (its page field), in the run's style. */
    private static int field(RequestBatch batch, PageFieldType kind, List<TreeNode> props) {
        // "1" holds the place and counts as one character; the paginator sets the real text.
        RenderItem item = new RenderItem("1");
        style(item, props);
        item.alignment = kind;
        batch.submit(item);
        return 1;
    }

    /** The run's properties, nearest first: its own, its character style's, then base. */
    private List<TreeNode> runProps(TreeNode r, List<TreeNode> base) {
        TreeNode rPr = child(r, "rPr");
        List<TreeNode> props = new ArrayList<>();
        if (rPr != null) props.add(rPr);
        props.addAll(styleChain(val(child(rPr, "rStyle")), "rPr"));
        props.addAll(base);
        return props;
    }

    private int run(TreeNode r, RequestBatch batch, List<TreeNode> base) {
        List<TreeNode> props = runProps(r, base);
        // Hidden text (w:vanish) is dropped and counts for nothing.
        if (on(find(props, "vanish"))) return 0;
        StringBuilder text = new StringBuilder();
        int length = 0;
        for (TreeNode child : children(r, null)) {
            String name = local(child);
            // Outside the body, from a field's begin to its end, the run's parts go through the
            // field state: the code is read until separate, then a page field's result is passed
            // over.
            if (part != BODY && (name.equals("fldChar") || name.equals("instrText") || fieldCode != null || pageField)) {
                // a header's or footer's PAGE (NUMPAGES) field shows the page's number (the page count) in place of its result
                String type = child.getAttribute("fldCharType");
                if ("begin".equals(type)) fieldCode = new StringBuilder();
                else if (name.equals("instrText") && fieldCode != null && child.content != null) fieldCode.append(child.content);
                else if ("separate".equals(type) || "end".equals(type) && fieldCode != null) {
                    pageField = fieldCode != null && pageField(fieldCode.toString()) != PageFieldType.NONE;
                    if (pageField) {
                        // Text before the field is submitted first, so the field's run keeps its
                        // place.
                        length += submit(batch, text, props);
                        length += field(batch, pageField(fieldCode.toString()), props);
                    }
                    fieldCode = null;
                }
                // pageField lasts until end, so the result's runs in between are skipped.
                if ("end".equals(type)) pageField = false;
                continue;
            }
            switch (name) {
                case "t":
                    if (child.content != null) text.append(child.content);
                    break;
                case "tab":
                    text.append('\t');
                    break;
                case "br":
                case "cr":
                    // a page break: the paragraph goes on at the next page
                    text.append("page".equals(child.getAttribute("type")) ? '\f' : '\n');
                    break;
                case "noBreakHyphen":
                    text.append('-');
                    break;
                case "drawing":
                    // The text so far goes first, so the picture keeps its place among the runs.
                    length += submit(batch, text, props);
                    // An anchored picture takes no place in the text.
                    if (anchored(child)) break;
                    RenderItem picture = picture(child);
                    if (picture != null) {
                        batch.submit(picture);
                        // An inline picture is one character (U+FFFC) of the text.
                        length++;
                    }
                    break;
                default:
                    break;
            }
        }
        return length + submit(batch, text, props);
    }

    /** Submits the text gathered so far as a run in the run's style, and empties it. */
    private static int submit(RequestBatch batch, StringBuilder text, List<TreeNode> props) {
        int length = text.length();
        // Nothing gathered makes no run.
        if (length == 0) return 0;
        RenderItem item = new RenderItem(text.toString());
        style(item, props);
        batch.submit(item);
        text.setLength(0);
        return length;
    }

    /**
     * Whether the drawing is anchored (wp:anchor): its picture floats, placed through a
     * PositionSpec of the anchor (what each axis is relative to, its offset or alignment) and
     * keeping the lines off it by its wrap (square, tight and through: beside it; top and bottom:
     * above and below; none: the text runs over it), taken in the paragraph's floating list.
     */
    private boolean anchored(TreeNode drawing) {
        TreeNode anchor = child(drawing, "anchor");
        if (anchor == null) return false;
        RenderItem item = picture(drawing);
        // Returns true even when the picture cannot be read, so the drawing is not taken as
        // inline.
        if (item == null) return true;
        PictureShape picture = (PictureShape) item.getLinked();
        PositionSpec spec = new PositionSpec();
        TreeNode h = child(anchor, "positionH"), v = child(anchor, "positionV");
        String hFrom = h != null ? h.getAttribute("relativeFrom") : null, vFrom = v != null ? v.getAttribute("relativeFrom") : null;
        // page, or any name ending in Margin, is the page; column and character are the text;
        // anything else, a missing one included, is the margin.
        spec.hRelativeTo = "page".equals(hFrom) || String.valueOf(hFrom).endsWith("Margin") ? "page" : "column".equals(hFrom) || "character".equals(hFrom) ? "text" : "margin";
        // Vertically, paragraph and line are the paragraph.
        spec.vRelativeTo = "page".equals(vFrom) || String.valueOf(vFrom).endsWith("Margin") ? "page" : "paragraph".equals(vFrom) || "line".equals(vFrom) ? "paragraph" : "margin";
        spec.hAlign = child(h, "align") != null ? child(h, "align").content : null;
        // an alignment against the paragraph is left out (its offset stands)
        spec.vAlign = child(v, "align") != null && !spec.vRelativeTo.equals("paragraph") ? child(v, "align").content : null;
        // posOffset is in EMUs: 914400 is 96 pixels.
        spec.hOffset = child(h, "posOffset") != null ? number(child(h, "posOffset").content, 0) / EMU_PER_PIXEL : 0;
        spec.vOffset = child(v, "posOffset") != null ? number(child(v, "posOffset").content, 0) / EMU_PER_PIXEL : 0;
        floating.pictures.add(picture);
        floating.positions.put(picture, spec);
        TreeNode wrap = null;
        // The last wrap child is the one taken.
        for (TreeNode c : children(anchor, null)) if (local(c).startsWith("wrap")) wrap = c;
        if (wrap != null && !local(wrap).equals("wrapNone")) {
            TextWrap around = new TextWrap();
            // Wrap distances are in EMUs too.
            around.marginLeft = number(anchor, "distL", 0) / EMU_PER_PIXEL;
            around.marginRight = number(anchor, "distR", 0) / EMU_PER_PIXEL;
            around.marginTop = number(anchor, "distT", 0) / EMU_PER_PIXEL;
            around.marginBottom = number(anchor, "distB", 0) / EMU_PER_PIXEL;
            // 4 is top-and-bottom; square, tight and through are all 0.
            around.kind = local(wrap).equals("wrapTopAndBottom") ? 4 : 0;
            floating.wraps.put(picture, around);
        }
        return true;
    }

    /** An inline picture: the image part that its blip names, drawn at its extent. */
    private RenderItem picture(TreeNode drawing) {
        // The first blip and extent anywhere in the drawing, so an anchor's extent is found as
        // well.
        TreeNode blip = descendant(drawing, "blip");
        TreeNode extent = descendant(drawing, "extent");
        DocContext context = page.getContext();
        // Media is looked up in the part being laid out, so a header's picture is found through
        // the header's relationships.
        byte[] data = blip != null ? context.getMedia(part, blip.getAttribute("embed")) : null;
        // Without data or an extent there is no picture, and the drawing is dropped.
        if (data == null || extent == null) return null;
        PictureShape shape = ElementFactory.pictureShape(page.getReader(), context.getConvertContext(), data, PictureType.findMatchingType(data));
        ShapeBounds bounds = new ShapeBounds();
        // A cx of 1905000 EMUs is 200 pixels.
        bounds.width = Math.round(number(extent, "cx", 0) / EMU_PER_PIXEL);
        bounds.height = Math.round(number(extent, "cy", 0) / EMU_PER_PIXEL);
        shape.setBaseBounds(bounds);
        // written back (an edited paragraph) through the document's picture factory
        shape.setPictureFactory(context.getPictures());
        RenderItem item = new RenderItem("\uFFFC");
        item.setLinked(shape);
        return item;
    }

    /** The run's font size (half points, drawn in pixels), weight, slant, underline, strikethrough, colour, shading and highlight. */
    private static void style(RenderItem item, List<TreeNode> props) {
        // sz is in half points, 10 twips each: the default 20 (10 pt) is 200 twips, and sz 24 is
        // 240.
        float size = Layouts.toPixels(number(find(props, "sz"), "val", 20) * 10L);
        boolean bold = on(find(props, "b"));
        boolean italic = on(find(props, "i"));
        String underline = val(find(props, "u"));
        int color = color(val(find(props, "color")));
        // Double strikethrough wins over single: 2, else 1, else 0.
        item.props.settings.strike = on(find(props, "dstrike")) ? 2 : on(find(props, "strike")) ? 1 : 0;
        item.props.settings.shadingFill = fill(find(props, "shd"));
        // Index 0 and an unknown name (-1) give no highlight. The same index picks the colour in
        // ElementWriter.ICO_COLORS, so the two tables stand in the same order.
        int highlight = java.util.Arrays.asList(RunWriter.HIGHLIGHTS).indexOf(val(find(props, "highlight")));
        item.props.settings.highlight = highlight > 0 ? 0xFF000000 | Integer.parseInt(ElementWriter.ICO_COLORS[highlight], 16) : null;
        item.props.baseSize = size;
        item.props.settings.fontSize = size;
        item.props.settings.bold = bold;
        item.props.settings.italic = italic;
        item.props.settings.color = color;
        item.props.settings.underline = underline;
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        if (bold) paint.setTypeface(Typeface.DEFAULT_BOLD);
        // No italic face is picked; the text is slanted instead.
        if (italic) paint.setTextSkewX(-0.25f);
        // Any underline kind but none draws a single underline.
        paint.setUnderlineText(underline != null && !underline.equals("none"));
        paint.setStrikeThruText(item.props.settings.strike > 0);
        paint.setColor(color);
        item.setPaint(paint);
    }

    /** Keep-lines, page break before, alignment, shading, spacing before and after, indents (pixels), line spacing and tab stops of the paragraph. */
    private static void readParagraph(List<TreeNode> props, ParagraphProps p) {
        p.keepLines = on(find(props, "keepLines"));
        p.shading = fill(find(props, "shd"));
        p.pageBreakBefore = on(find(props, "pageBreakBefore"));
        String jc = val(find(props, "jc"));
        // end is right and distribute is both; anything else, or none, is left.
        p.alignment = "center".equals(jc) ? "center" : "right".equals(jc) || "end".equals(jc) ? "right"
                : "both".equals(jc) || "distribute".equals(jc) ? "both" : "left";
        // before and after are each taken from the nearest spacing that gives them, so a style can
        // give one and the paragraph the other.
        p.spaceBefore = (float) Layouts.toPixels(number(spacing(props, "before"), "before", 0));
        p.spaceAfter = (float) Layouts.toPixels(number(spacing(props, "after"), "after", 0));
        TreeNode ind = find(props, "ind");
        p.indent = new IndentSettings();
        p.indent.startIndent = (float) Layouts.toPixels(number(ind, "left", number(ind, "start", 0)));
        p.indent.endIndent = (float) Layouts.toPixels(number(ind, "right", number(ind, "end", 0)));
        // firstLine wins over hanging, which is negated: hanging 360 gives -360.
        p.firstLineIndent = number(ind, "firstLine", -number(ind, "hanging", 0));
        p.indent.firstLineIndent = (float) Layouts.toPixels(p.firstLineIndent);
        // the line spacing as a .doc's LSPD: 240ths of a line (auto), else twips, negative for exactly
        for (TreeNode node : props) {
            TreeNode line = child(node, "spacing");
            if (line == null || line.getAttribute("line") == null) continue;
            int twips = number(line, "line", 240);
            String rule = line.getAttribute("lineRule");
            p.lineSpacing = (float) (rule == null || rule.equals("auto") ? 0x10000 | twips & 0xFFFF : rule.equals("exact") ? -twips & 0xFFFF : twips & 0xFFFF);
            break;
        }
        // the tab stops (w:tabs), those of the styles first, each cleared or set again by those nearer
        java.util.TreeMap<Integer, String> tabs = new java.util.TreeMap<>();
        // Walked from the farthest (the defaults) to the paragraph's own, so a nearer clear or set
        // wins; the TreeMap keeps the stops in position order.
        for (int i = props.size() - 1; i >= 0; i--) {
            for (TreeNode tab : children(child(props.get(i), "tabs"), "tab")) {
                // a bar tab draws a line, it is no stop
                if ("clear".equals(val(tab))) tabs.remove(number(tab, "pos", 0));
                else if (!"bar".equals(val(tab))) tabs.put(number(tab, "pos", 0), val(tab));
            }
        }
        p.tabStops = new float[tabs.size()];
        p.tabAlignments = new String[tabs.size()];
        int i = 0;
        for (Map.Entry<Integer, String> tab : tabs.entrySet()) {
            p.tabStops[i] = Layouts.toPixels(tab.getKey());
            // end is right; other alignments pass through as they are.
            p.tabAlignments[i++] = "end".equals(tab.getValue()) ? "right" : tab.getValue();
        }
    }

    /** The style's properties of that kind (pPr, rPr), then those of the styles it is based on. */
    private List<TreeNode> styleChain(String styleId, String kind) {
        loadStyles();
        List<TreeNode> chain = new ArrayList<>();
        // At most 16 styles are followed, so a basedOn loop ends.
        for (int i = 0; styleId != null && i < 16; i++) {
            TreeNode style = styles.get(styleId);
            if (style == null) break;
            if (child(style, kind) != null) chain.add(child(style, kind));
            styleId = val(child(style, "basedOn"));
        }
        return chain;
    }

    private void loadStyles() {
        // Read once for the whole document.
        if (styles != null) return;
        styles = new HashMap<>();
        TreeNode part = page.getContext().getPart("word/styles.xml");
        defaults = child(part, "docDefaults");
        for (TreeNode style : children(part, "style")) {
            styles.put(style.getAttribute("styleId"), style);
            // The default paragraph style is the paragraph style with w:default on; the last such
            // one wins.
            if ("paragraph".equals(style.getAttribute("type")) && on(style.getAttribute("default"))) {
                defaultStyle = style.getAttribute("styleId");
            }
        }
    }

    /** Reads the lists (word/numbering.xml) once; the w:lvl of level ilvl of list numId, or null. */
    private TreeNode level(String numId, int ilvl) {
        // word/numbering.xml is read on the first call. label() reads lists, so level() must have
        // run before it.
        if (lists == null) {
            lists = new HashMap<>();
            TreeNode part = page.getContext().getPart("word/numbering.xml");
            Map<String, TreeNode> abstracts = new HashMap<>();
            for (TreeNode abstractNum : children(part, "abstractNum")) {
                abstracts.put(abstractNum.getAttribute("abstractNumId"), abstractNum);
            }
            for (TreeNode num : children(part, "num")) {
                String id = num.getAttribute("numId");
                TreeNode abstractNum = abstracts.get(val(child(num, "abstractNumId")));
                NumberingTable table = new NumberingTable(id);
                for (TreeNode lvl : children(abstractNum, "lvl")) {
                    NumberingLevel level = new NumberingLevel();
                    level.setLevel(lvl.getAttribute("ilvl"));
                    level.setStartAt(val(child(lvl, "start")));
                    level.setNumFmt(val(child(lvl, "numFmt")));
                    level.setLvlText(val(child(lvl, "lvlText")));
                    level.setFormatPattern(level.getLvlText());
                    ListNumberFormatter formatter = new ListNumberFormatter();
                    formatter.setNumFmt(level.getNumFmt());
                    formatter.setLevelText(level.getLvlText());
                    level.setFormatter(formatter);
                    table.setLevel(level.getLevel(), level);
                    // Keyed "numId:ilvl", so each w:num keeps its own copy of its abstract list's
                    // levels.
                    levels.put(id + ":" + level.getLevel(), lvl);
                }
                lists.put(id, table);
            }
        }
        return levels.get(numId + ":" + ilvl);
    }

    private static String local(TreeNode node) {
        return node.name == null ? "" : node.name.substring(node.name.indexOf(':') + 1);
    }

    /**
     * The children of node (those named name, or all when name is null); an mc:AlternateContent
     * stands for the children of the branch that is read (choice).
     */
    private static List<TreeNode> children(TreeNode node, String name) {
        List<TreeNode> list = new ArrayList<>();
        if (node == null || node.children == null) return list;
        for (TreeNode child : node.children) {
            // An mc:AlternateContent is replaced by its chosen branch's children, filtered by
            // name; when no branch is chosen it gives none.
            if (local(child).equals(OoxmlNames.AlternateContent)) list.addAll(children(choice(child), name));
            else if (name == null || name.equals(local(child))) list.add(child);
        }
        return list;
    }

    /** The drawing namespaces whose markup is read here (a picture in a wps or wpg drawing among them). */
    private static final List<String> UNDERSTOOD = java.util.Arrays.asList("wps", "wpg", "wp14");

    /** Of an mc:AlternateContent, its first mc:Choice that requires only understood namespaces, else its mc:Fallback. */
    private static TreeNode choice(TreeNode alternate) {
        for (TreeNode branch : alternate.children != null ? alternate.children : new ArrayList<TreeNode>()) {
            String requires = branch.getAttribute("Requires");
            // A Fallback is taken as soon as it is met, so a Choice after it is not tried.
            if (local(branch).equals(OoxmlNames.fallback)) return branch;
            // A Choice without Requires is passed over.
            if (local(branch).equals(OoxmlNames.Choice) && requires != null
                    && UNDERSTOOD.containsAll(java.util.Arrays.asList(requires.trim().split("\\s+")))) return branch;
        }
        return null;
    }

    private static TreeNode child(TreeNode node, String name) {
        // Goes through children(), so a child inside an mc:AlternateContent is found too.
        List<TreeNode> list = children(node, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static TreeNode descendant(TreeNode node, String name) {
        // Depth first: the first match in document order.
        for (TreeNode child : children(node, null)) {
            TreeNode found = name.equals(local(child)) ? child : descendant(child, name);
            if (found != null) return found;
        }
        return null;
    }

    /** The first property of that name among props, nearest first. */
    private static TreeNode find(List<TreeNode> props, String name) {
        for (TreeNode node : props) {
            TreeNode found = child(node, name);
            if (found != null) return found;
        }
        return null;
    }

    /** The first spacing property among props that gives that attribute, nearest first. */
    private static TreeNode spacing(List<TreeNode> props, String attribute) {
        for (TreeNode node : props) {
            TreeNode found = child(node, "spacing");
            if (found != null && found.getAttribute(attribute) != null) return found;
        }
        return null;
    }

    private static String val(TreeNode node) {
        return node != null ? node.getAttribute("val") : null;
    }

    /** A whole-number attribute, or missing where there is none or it is no number. */
    private static int number(TreeNode node, String name, int missing) {
        return number(node != null ? node.getAttribute(name) : null, missing);
    }

    private static int number(String value, int missing) {
        try {
            // Parsed as a double and cut toward zero: "12.7" gives 12, and "abc" gives missing.
            return value != null ? (int) Double.parseDouble(value) : missing;
        } catch (NumberFormatException e) {
            return missing;
        }
    }

    /** An on/off property: on when present without a value, or with one other than false. */
    private static boolean on(TreeNode node) {
        // A bare <w:b/> is on; a w:val of 0, false or off turns it off.
        return node != null && (val(node) == null || on(val(node)));
    }

    private static boolean on(String value) {
        return value != null && !value.equals("0") && !value.equals("false") && !value.equals("off");
    }
}
