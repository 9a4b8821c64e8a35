package app.document.sheet.drawing.shape;

import a.f.sheet.SheetContext;
import a.f.sheet.WorkbookModel;
import app.chart.series.ChartModel;
import app.chart.series.ParseContext;
import app.document.ooxml.drawing.ChartFrameNode;
import app.document.ooxml.drawing.GroupNode;
import app.document.ooxml.drawing.PictureNode;
import app.document.ooxml.drawing.ShapeNode;
import app.document.util.AndroidHost;
import app.drawing.shape.BlipFill;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.drawing.shape.ShapeBounds;
import app.drawing.shape.ShapeGeom;
import app.drawing.shape.ShapeHost;
import app.drawing.shape.ShapeStyle;
import app.drawing.shape.PictureShape;
import app.drawing.shape.Shape2;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;
import app.ooxml.names.theme.ThemeDefinition;
import app.sheet.shape.CellShape;
import app.sheet.shape.CellStyle2;
import app.sheet.shape.ExcelShape;
import app.sheet.shape.FallbackStyle;
import app.sheet.shape.TableBorder;
import app.sheet.shape.TableShape;
import app.sheet.shape.TableStyle;
import app.sheet.shape.TableStyleParts;
import com.quaviza.xlsxreader.txtext.TextBlock;
import com.quaviza.xlsxreader.txtext.TextBuffer;
import com.quaviza.xlsxreader.txtext.TextLayoutStyle;
import com.quaviza.xlsxreader.txtext.TxTextParagraph;

import android.graphics.Color;
import android.graphics.Path;

import java.io.File;
import com.tencent.mtt.external.reader.utils.FileUtils2;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the drawable of a sheet's drawing from its node, at the size of its anchor box. The two
 * sizes are the box's extent across (x) and down (y), in pixels. Pictures become PictureShapes
 * filled with their image part, charts ChartShapes, text boxes ExcelShapes and graphic frames'
 * tables TableShapes; other shapes, groups and frames are not drawn (null). Colours resolve through
 * the workbook's theme (ParseContext), a shape's style references through its style lists.
 */
public class ShapeLoader {
    private final SheetContext context;
    private Object shapeContext;
    /**
     * Filled on first use by colors() and reused after that.
     */
    private ParseContext colors;

    public ShapeLoader(SheetContext context) {
        this.context = context;
    }

    public void setSheetContext(Object shapeContext) {
        this.shapeContext = shapeContext;
    }

    /** An image part of the package, by its name, as a picture (the image copied out to a file). */
    public Shape2 load(float across, float down, String imageName, Object parent) throws IOException {
        WorkbookModel workbook = context.getWorkbook();
        InputStream in = workbook != null ? workbook.openPart(imageName) : null;
        if (in == null) {
            return null;
        }
        // imageName must contain a '.'; its extension becomes the temp file's suffix.
        File image = File.createTempFile("sheet-image", imageName.substring(imageName.lastIndexOf('.')));
        // The copied image stays on disk until the process exits.
        image.deleteOnExit();
        try {
            FileUtils2.writeStreamToFile(in, image);
        } finally {
            in.close();
        }
        return picture(across, down, image.getPath());
    }

    private static Shape2 picture(float across, float down, String path) {
        PictureShape picture = new PictureShape();
        picture.getCurrentBounds().width = across;
        picture.getCurrentBounds().height = down;
        picture.picFill = new BlipFill(new AndroidHost());
        picture.picFill.imagePath = path;
        return picture;
    }

    /** A picture of its image part ("target"), or of a file already written out ("file", an .xls picture). */
    public Shape2 load(float across, float down, PictureNode node, Object parent) throws IOException {
        String target = node.getAttribute("target");
        String file = node.getAttribute("file");
        // A written-out file takes precedence over the image part; with neither the picture is
        // null.
        return file != null ? picture(across, down, file) : target != null ? load(across, down, target, parent) : null;
    }

    /**
     * A text box (a shape with a txBody) at its anchor box's size: an ExcelShape filled and
     * outlined as its spPr says, its paragraphs a TextBlock inside the body's insets.
     */
    public Shape2 load(ShapeNode node, float across, float down, Object parent) {
        if (node instanceof ChartFrameNode) {
            // a graphic frame is a ShapeNode too, so DrawingObject hands it here
            return load((ChartFrameNode) node, parent);
        }
        // find searches the whole subtree, so the first txBody at any depth counts.
        TreeNode body = find(node, "txBody");
        if (body == null) {
            return null;
        }
        TreeNode spPr = find(node, "spPr");
        // what spPr leaves out comes from the shape's style references to the theme (xdr:style)
        TreeNode style = node.findChild("style");
        final Fill fill = fill(spPr, style != null ? style.getChild("fillRef") : null);
        // getFill is overridden to return the fill resolved here, whatever the host.
        ExcelShape shape = new ExcelShape(false, null) {
            @Override
            public Fill getFill(ShapeHost host) {
                return fill;
            }
        };
        ShapeBounds bounds = new ShapeBounds();
        bounds.width = across;
        bounds.height = down;
        shape.setBaseBounds(bounds);
        shape.textBounds.set(0, 0, across, down);
        ShapeStyle box = new ShapeStyle();
        box.path = new Path();
        // The box is a rectangle across by down, closed and filled, so the fill covers the whole
        // anchor box.
        box.path.addRect(0, 0, across, down, Path.Direction.CW);
        box.closed = true;
        box.filled = true;
        shape.renderer = new ShapeGeom();
        shape.renderer.shapes.add(box);
        // A line with no colour is null, which leaves the box without an outline.
        shape.body = line(spPr != null ? spPr.getChild("ln") : null, style != null ? style.getChild("lnRef") : null);
        TextBlock text = text(body, color(style != null ? style.getChild("fontRef") : null));
        TreeNode bodyPr = body.findChild("bodyPr");
        String anchor = bodyPr != null ? bodyPr.getAttribute("anchor") : null;
        // Any anchor other than "ctr" or "b", or none, aligns the text to the top.
        text.frameStyle.verticalAlign = "ctr".equals(anchor) ? TextLayoutStyle.ALIGN_CENTER
                : "b".equals(anchor) ? TextLayoutStyle.ALIGN_BOTTOM : TextLayoutStyle.ALIGN_TOP;
        // Defaults: 91440 EMU is 9.6 pixels at the sides, 45720 EMU is 4.8 pixels at top and
        // bottom.
        text.frameStyle.marginLeft = emu(bodyPr, "lIns", 91440);
        text.frameStyle.marginRight = emu(bodyPr, "rIns", 91440);
        text.frameStyle.marginTop = emu(bodyPr, "tIns", 45720);
        text.frameStyle.marginBottom = emu(bodyPr, "bIns", 45720);
        shape.setTextLayout(text);
        return shape;
    }

    public Shape2 load(GroupNode node, float across, float down, Object parent) {
        // Groups are never drawn.
        return null;
    }

    /**
     * A graphic frame's table (a:tbl) as a TableShape at its grid's size (DrawingObject scales it
     * to the anchor box): its columns and rows, each cell a CellShape with its spans, its text,
     * and the fill, lines and margins of its tcPr.
     */
    public Shape2 load(ChartFrameNode node, Object parent) {
        TreeNode tbl = find(node, "tbl");
        TreeNode grid = tbl != null ? tbl.findChild("tblGrid") : null;
        // A table needs a grid with columns and at least one row list, or nothing is drawn.
        if (grid == null || grid.findChildren("gridCol") == null || tbl.findChildren("tr") == null) {
            return null;
        }
        TableShape table = new TableShape();
        table.style = tableStyle(tbl.getChild("tblPr"));
        ShapeBounds bounds = new ShapeBounds();
        for (TreeNode col : grid.findChildren("gridCol")) {
            // A column without w has width 0. Two columns of 952500 EMU make the table 200 pixels
            // wide.
            table.colWidths.add(emu(col, "w", 0));
            bounds.width += emu(col, "w", 0);
        }
        for (TreeNode tr : tbl.findChildren("tr")) {
            table.rowHeights.add(emu(tr, "h", 0));
            bounds.height += emu(tr, "h", 0);
            List<CellShape> row = new ArrayList<>();
            // A row without children gives an empty row.
            for (TreeNode tc : tr.children != null ? tr.findChildren("tc") : new ArrayList<TreeNode>()) {
                CellShape cell = new CellShape();
                // Spans are at least 1; a decimal value truncates ("2.7" gives 2) and a bad one
                // gives 1.
                cell.colSpan = Math.max(1, (int) num(tc, "gridSpan", 1));
                cell.rowSpan = Math.max(1, (int) num(tc, "rowSpan", 1));
                // Only "1" or "true" mark a merged cell.
                cell.hMerged = "1".equals(tc.getAttribute("hMerge")) || "true".equals(tc.getAttribute("hMerge"));
                cell.vMerged = "1".equals(tc.getAttribute("vMerge")) || "true".equals(tc.getAttribute("vMerge"));
                if (tc.findChild("txBody") != null) {
                    // No shape style applies here, so run colours come only from each run's own
                    // rPr.
                    cell.setTextLayout(text(tc.findChild("txBody"), null));
                }
                TreeNode tcPr = tc.findChild("tcPr");
                cell.style = new CellStyle2();
                // The default margins apply even when the cell has no tcPr.
                cell.style.paddingLeft = emu(tcPr, "marL", 91440);
                cell.style.paddingRight = emu(tcPr, "marR", 91440);
                cell.style.paddingTop = emu(tcPr, "marT", 45720);
                cell.style.paddingBottom = emu(tcPr, "marB", 45720);
                // Without tcPr the cell keeps no fill and no borders.
                if (tcPr != null) {
                    cell.style.fill = fill(tcPr, null);
                    cell.style.leftBorder = line(tcPr.getChild("lnL"), null);
                    cell.style.rightBorder = line(tcPr.getChild("lnR"), null);
                    cell.style.topBorder = line(tcPr.getChild("lnT"), null);
                    cell.style.bottomBorder = line(tcPr.getChild("lnB"), null);
                }
                row.add(cell);
            }
            table.rows.add(row);
        }
        // The counts come from the tr and gridCol elements, not from the cells in each row.
        table.rowCount = table.rows.size();
        table.columnCount = table.colWidths.size();
        table.setBaseBounds(bounds);
        return table;
    }

    /** The first element of that name at or below the node, or null. */
    static TreeNode find(TreeNode node, String name) {
        // The node itself is checked before its children; the search is depth-first in document
        // order, and a null node gives null.
        if (node == null || name.equals(node.name)) {
            return node;
        }
        for (int i = 0; node.children != null && i < node.children.size(); i++) {
            TreeNode found = find(node.children.get(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A number attribute, or the default. */
    static float num(TreeNode node, String attr, float def) {
        String value = node != null ? node.getAttribute(attr) : null;
        try {
            // A missing or unparsable value gives the default; the value is not range-checked, so
            // negatives pass through.
            return value != null ? Float.parseFloat(value) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** An attribute in EMU as pixels (9525 EMU a pixel), or the default EMU as pixels. */
    static float emu(TreeNode node, String attr, float def) {
        // The default is in EMU too and is divided the same way: emu(null, "w", 9525) gives 1.
        return num(node, attr, def) / 9525f;
    }

    /** The workbook's colours (WorkbookModel.getColors), through which its charts and shapes resolve their colours. */
    private ParseContext colors() {
        if (colors == null) {
            WorkbookModel workbook = context.getWorkbook();
            // Without a workbook an empty ParseContext is used, and it stays cached.
            colors = workbook != null ? workbook.getColors() : new ParseContext(null, null, null);
        }
        return colors;
    }

    /** The entry of a theme style list (fillStyleLst, lnStyleLst) that a style reference's idx names, or null. */
    private TreeNode themeEntry(String list, TreeNode ref) {
        ThemeDefinition theme = colors().getTheme();
        TreeNode elements = theme != null ? theme.getChild("themeElements") : null;
        TreeNode lists = elements != null ? elements.getChild("fmtScheme") : null;
        TreeNode entries = lists != null ? lists.getChild(list) : null;
        // idx counts from 1: idx 2 names the second entry of the list.
        return entries != null && ref != null ? entries.getChildAt((int) num(ref, "idx", 0) - 1) : null;
    }

    /** The colour of a colour container (solidFill, fontRef ...), or null. */
    private Integer color(TreeNode node) {
        ParseContext colors = colors();
        String color = ColorConverter.resolveColorNode(node, colors.getColorMap(), null, colors.getTheme());
        // Color.parseColor throws IllegalArgumentException for a colour string it does not know.
        return color != null ? Color.parseColor(color) : null;
    }

    /** The node's own fill, else the theme's fill style that the reference (fillRef) names, in its colour; or null. */
    private Fill fill(TreeNode props, TreeNode ref) {
        ParseContext colors = colors();
        Fill fill = colors.createFill(ParseContext.fillOf(props), colors.getTheme(), null, colors.getColorMap());
        // The node's own fill wins; the theme fill is used only when there is none and a reference
        // exists.
        return fill != null || ref == null ? fill
                : colors.createFill(themeEntry("fillStyleLst", ref), colors.getTheme(), ref, colors.getColorMap());
    }

    /**
     * A line (a:ln and the like) with its width and colour, what it leaves out taken from the
     * theme's line style that the reference (lnRef) names; null without either, or without a colour.
     */
    private LineStyle line(TreeNode ln, TreeNode ref) {
        ParseContext colors = colors();
        TreeNode entry = themeEntry("lnStyleLst", ref);
        // The shape's own ln is the base; the theme entry is the base only when there is no ln.
        LineStyle line = colors.createLine(ln != null ? ln : entry, colors.getTheme(), ref, colors.getColorMap());
        // An own ln without a colour takes the colour of the theme's line.
        if (line != null && line.fill == null && ln != null && entry != null) {
            line.fill = colors.createLine(entry, colors.getTheme(), ref, colors.getColorMap()).fill;
        }
        // A line without a colour is dropped, so it draws nothing.
        if (line == null || line.fill == null) {
            return null;
        }
        // The width is ln's w if set, else the theme entry's, else 9525 EMU (1 pixel), and never
        // less than 1 pixel. Example: 12700 EMU gives about 1.33.
        line.width = Math.max(1f, emu(ln != null && ln.getAttribute("w") != null ? ln : entry, "w", 9525));
        return line;
    }

    /** The table style of the default table styles (WorkbookModel.getTableStyles) that tblPr's tableStyleId names, with its flags; or null. */
    private TableStyle tableStyle(TreeNode tblPr) {
        WorkbookModel workbook = context.getWorkbook();
        TreeNode id = tblPr != null ? tblPr.getChild("tableStyleId") : null;
        TreeNode styles = workbook != null && id != null && id.value != null ? workbook.getTableStyles() : null;
        for (int i = 0; styles != null && styles.children != null && i < styles.children.size(); i++) {
            TreeNode style = styles.children.get(i);
            // The id is trimmed and must match styleId exactly.
            if (id.value.trim().equals(style.getAttribute("styleId"))) {
                TableStyle table = new TableStyle();
                table.showFirstRow = flag(tblPr, "firstRow");
                table.showLastRow = flag(tblPr, "lastRow");
                table.showFirstColumn = flag(tblPr, "firstCol");
                table.showLastColumn = flag(tblPr, "lastCol");
                table.bandedRows = flag(tblPr, "bandRow");
                table.bandedColumns = flag(tblPr, "bandCol");
                TableStyleParts parts = table.parts = new TableStyleParts();
                // wholeTbl must be built first, because every other part falls back to it.
                parts.defaultBorder = part(style, "wholeTbl", null);
                parts.firstRowBorder = part(style, "firstRow", parts.defaultBorder);
                parts.lastRowBorder = part(style, "lastRow", parts.defaultBorder);
                parts.firstColumnBorder = part(style, "firstCol", parts.defaultBorder);
                parts.lastColumnBorder = part(style, "lastCol", parts.defaultBorder);
                parts.oddRowBorder = part(style, "band1H", parts.defaultBorder);
                parts.evenRowBorder = part(style, "band2H", parts.defaultBorder);
                parts.oddColumnBorder = part(style, "band1V", parts.defaultBorder);
                parts.evenColumnBorder = part(style, "band2V", parts.defaultBorder);
                return table;
            }
        }
        return null;
    }

    /**
     * A table style part's cell style (tcStyle: fill or fillRef, the tcBdr sides' ln or lnRef) as
     * the fallback of the cells it styles, what it leaves out taken from the whole table's; the
     * whole table's when the style has no such part.
     */
    private TableBorder part(TreeNode style, String name, TableBorder whole) {
        // Without this part the whole table's border object itself is returned and shared.
        TreeNode tcStyle = style.getChild(name) != null ? style.getChild(name).getChild("tcStyle") : null;
        if (tcStyle == null) {
            return whole;
        }
        // Without a whole-table part every inherited value starts as null.
        FallbackStyle base = whole != null ? whole.fallback : new FallbackStyle();
        FallbackStyle own = new FallbackStyle();
        Fill fill = fill(tcStyle.getChild("fill"), tcStyle.getChild("fillRef"));
        own.fill = fill != null ? fill : base.fill;
        TreeNode bdr = tcStyle.getChild("tcBdr");
        LineStyle[] sides = {base.leftBorder, base.rightBorder, base.topBorder, base.bottomBorder};
        String[] names = {"left", "right", "top", "bottom"};
        for (int i = 0; i < 4; i++) {
            TreeNode side = bdr != null ? bdr.getChild(names[i]) : null;
            LineStyle line = side != null ? line(side.getChild("ln"), side.getChild("lnRef")) : null;
            // A side whose line has no colour keeps the whole table's line.
            sides[i] = line != null ? line : sides[i];
        }
        own.leftBorder = sides[0];
        own.rightBorder = sides[1];
        own.topBorder = sides[2];
        own.bottomBorder = sides[3];
        TableBorder border = new TableBorder();
        border.fallback = own;
        return border;
    }

    private static boolean flag(TreeNode node, String attr) {
        String value = node != null ? node.getAttribute(attr) : null;
        // Only "1" or "true" count as set.
        return "1".equals(value) || "true".equals(value);
    }

    /**
     * A txBody's paragraphs (a:p) as a TextBlock: each run (a:r, a:fld) with its size in points,
     * bold, italic, underline and colour (else the given colour, the shape style's fontRef, if
     * any); a:br breaks the line; algn places the paragraph.
     */
    private TextBlock text(TreeNode body, Integer textColor) {
        TextBlock block = new TextBlock();
        for (TreeNode p : body.children != null ? body.findChildren("p") : new ArrayList<TreeNode>()) {
            TxTextParagraph para = new TxTextParagraph();
            TreeNode pPr = p.findChild("pPr");
            String algn = pPr != null ? pPr.getAttribute("algn") : null;
            // "ctr" gives 3, "r" gives 2, and anything else, including no algn, gives 0.
            para.style.alignment = "ctr".equals(algn) ? 3 : "r".equals(algn) ? 2 : 0;
            // Every child of the paragraph is visited; one that is neither a break nor holds t
            // text is skipped.
            for (int i = 0; p.children != null && i < p.children.size(); i++) {
                TreeNode r = p.children.get(i);
                TextBuffer run = new TextBuffer();
                TreeNode rPr = r.findChild("rPr");
                // sz in hundredths of a point; points as the sheet's units, as its cells' fonts
                run.style.fontSize = rPr != null ? num(rPr, "sz", 1100) / 100f : 11;
                // The fontRef colour applies first; a run's own solidFill overrides it.
                run.style.color = textColor != null ? textColor : run.style.color;
                if (rPr != null) {
                    // b and i count only when they are "1".
                    run.style.bold = "1".equals(rPr.getAttribute("b"));
                    run.style.italic = "1".equals(rPr.getAttribute("i"));
                    // Any u value other than "none" underlines the run.
                    run.style.underline = rPr.getAttribute("u") != null && !"none".equals(rPr.getAttribute("u"));
                    Integer color = color(rPr.getChild("solidFill"));
                    run.style.color = color != null ? color : run.style.color;
                }
                TreeNode t = r.findChild("t");
                // A break is recognised by its element name before any t text is looked for.
                if ("br".equals(r.name)) {
                    run.setText("\n");
                } else if (t != null && t.value != null) {
                    run.setText(t.value);
                } else {
                    continue;
                }
                para.addBuffer(run);
            }
            // Paragraphs with no runs are still added, so blank lines keep their place.
            block.addParagraph(para);
        }
        return block;
    }

    public Shape2 load(Object frame, ChartModel chart, float across, float down, Object parent) {
        // frame and parent are not used; the chart resolves its colours through the cached
        // workbook colours.
        return new ChartShape(chart, colors(), across, down);
    }
}
