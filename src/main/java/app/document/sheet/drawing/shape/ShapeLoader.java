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
import app.drawing.shape.SolidFill;
import app.drawing.shape.PictureShape;
import app.drawing.shape.Shape2;
import app.ooxml.names.TreeNode;
import app.sheet.shape.CellShape;
import app.sheet.shape.CellStyle2;
import app.sheet.shape.ExcelShape;
import app.sheet.shape.TableShape;
import com.quaviza.xlsxreader.txtext.TextBlock;
import com.quaviza.xlsxreader.txtext.TextBuffer;
import com.quaviza.xlsxreader.txtext.TextLayoutStyle;
import com.quaviza.xlsxreader.txtext.TxTextParagraph;

import android.graphics.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the drawable of a sheet's drawing from its node, at the size of its anchor box. The two
 * sizes are the box's extent across (x) and down (y), in pixels. Pictures become PictureShapes
 * filled with their image part, charts ChartShapes, text boxes ExcelShapes and graphic frames'
 * tables TableShapes; other shapes, groups and frames are not drawn (null).
 */
public class ShapeLoader {
    private final SheetContext context;
    private Object shapeContext;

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
        File image = File.createTempFile("sheet-image", imageName.substring(imageName.lastIndexOf('.')));
        image.deleteOnExit();
        try (OutputStream out = new FileOutputStream(image)) {
            byte[] buf = new byte[16 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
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
        TreeNode body = find(node, "txBody");
        if (body == null) {
            return null;
        }
        TreeNode spPr = find(node, "spPr");
        final Fill fill = color(spPr) != null ? new SolidFill(color(spPr)) : null;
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
        box.path.addRect(0, 0, across, down, Path.Direction.CW);
        box.closed = true;
        box.filled = true;
        shape.renderer = new ShapeGeom();
        shape.renderer.shapes.add(box);
        shape.body = line(spPr != null ? spPr.findChild("ln") : null);
        TextBlock text = text(body);
        TreeNode bodyPr = body.findChild("bodyPr");
        String anchor = bodyPr != null ? bodyPr.getAttribute("anchor") : null;
        text.frameStyle.verticalAlign = "ctr".equals(anchor) ? TextLayoutStyle.ALIGN_CENTER
                : "b".equals(anchor) ? TextLayoutStyle.ALIGN_BOTTOM : TextLayoutStyle.ALIGN_TOP;
        text.frameStyle.marginLeft = emu(bodyPr, "lIns", 91440);
        text.frameStyle.marginRight = emu(bodyPr, "rIns", 91440);
        text.frameStyle.marginTop = emu(bodyPr, "tIns", 45720);
        text.frameStyle.marginBottom = emu(bodyPr, "bIns", 45720);
        shape.setTextLayout(text);
        return shape;
    }

    public Shape2 load(GroupNode node, float across, float down, Object parent) {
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
        if (grid == null || grid.findChildren("gridCol") == null || tbl.findChildren("tr") == null) {
            return null;
        }
        TableShape table = new TableShape();
        ShapeBounds bounds = new ShapeBounds();
        for (TreeNode col : grid.findChildren("gridCol")) {
            table.colWidths.add(emu(col, "w", 0));
            bounds.width += emu(col, "w", 0);
        }
        for (TreeNode tr : tbl.findChildren("tr")) {
            table.rowHeights.add(emu(tr, "h", 0));
            bounds.height += emu(tr, "h", 0);
            List<CellShape> row = new ArrayList<>();
            for (TreeNode tc : tr.children != null ? tr.findChildren("tc") : new ArrayList<TreeNode>()) {
                CellShape cell = new CellShape();
                cell.colSpan = Math.max(1, (int) num(tc, "gridSpan", 1));
                cell.rowSpan = Math.max(1, (int) num(tc, "rowSpan", 1));
                cell.hMerged = "1".equals(tc.getAttribute("hMerge")) || "true".equals(tc.getAttribute("hMerge"));
                cell.vMerged = "1".equals(tc.getAttribute("vMerge")) || "true".equals(tc.getAttribute("vMerge"));
                if (tc.findChild("txBody") != null) {
                    cell.setTextLayout(text(tc.findChild("txBody")));
                }
                TreeNode tcPr = tc.findChild("tcPr");
                cell.style = new CellStyle2();
                cell.style.paddingLeft = emu(tcPr, "marL", 91440);
                cell.style.paddingRight = emu(tcPr, "marR", 91440);
                cell.style.paddingTop = emu(tcPr, "marT", 45720);
                cell.style.paddingBottom = emu(tcPr, "marB", 45720);
                if (tcPr != null) {
                    Integer fill = color(tcPr);
                    cell.style.fill = fill != null ? new SolidFill(fill) : null;
                    cell.style.leftBorder = line(tcPr.findChild("lnL"));
                    cell.style.rightBorder = line(tcPr.findChild("lnR"));
                    cell.style.topBorder = line(tcPr.findChild("lnT"));
                    cell.style.bottomBorder = line(tcPr.findChild("lnB"));
                }
                row.add(cell);
            }
            table.rows.add(row);
        }
        table.rowCount = table.rows.size();
        table.columnCount = table.colWidths.size();
        table.setBaseBounds(bounds);
        return table;
    }

    /** The first element of that name at or below the node, or null. */
    static TreeNode find(TreeNode node, String name) {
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
            return value != null ? Float.parseFloat(value) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** An attribute in EMU as pixels (9525 EMU a pixel), or the default EMU as pixels. */
    static float emu(TreeNode node, String attr, float def) {
        return num(node, attr, def) / 9525f;
    }

    /** The colour of the node's own solidFill (srgbClr, or a sysClr's lastClr), or null. */
    static Integer color(TreeNode node) {
        TreeNode fill = node != null ? node.findChild("solidFill") : null;
        TreeNode rgb = fill != null ? fill.findChild("srgbClr") : null;
        String value = rgb != null ? rgb.getAttribute("val")
                : fill != null && fill.findChild("sysClr") != null ? fill.findChild("sysClr").getAttribute("lastClr") : null;
        return value != null ? 0xff000000 | Integer.parseInt(value, 16) : null;
    }

    /** A line (a:ln and the like) with its width and colour; null without one or with noFill. */
    static LineStyle line(TreeNode ln) {
        Integer color = color(ln);
        if (color == null) {
            return null;
        }
        LineStyle line = new LineStyle();
        line.width = Math.max(1f, emu(ln, "w", 9525));
        line.fill = new SolidFill(color);
        return line;
    }

    /**
     * A txBody's paragraphs (a:p) as a TextBlock: each run (a:r, a:fld) with its size in points,
     * bold, italic, underline and colour; a:br breaks the line; algn places the paragraph.
     */
    static TextBlock text(TreeNode body) {
        TextBlock block = new TextBlock();
        for (TreeNode p : body.children != null ? body.findChildren("p") : new ArrayList<TreeNode>()) {
            TxTextParagraph para = new TxTextParagraph();
            TreeNode pPr = p.findChild("pPr");
            String algn = pPr != null ? pPr.getAttribute("algn") : null;
            para.style.alignment = "ctr".equals(algn) ? 3 : "r".equals(algn) ? 2 : 0;
            for (int i = 0; p.children != null && i < p.children.size(); i++) {
                TreeNode r = p.children.get(i);
                TextBuffer run = new TextBuffer();
                TreeNode rPr = r.findChild("rPr");
                // sz in hundredths of a point; points as the sheet's units, as its cells' fonts
                run.style.fontSize = rPr != null ? num(rPr, "sz", 1100) / 100f : 11;
                if (rPr != null) {
                    run.style.bold = "1".equals(rPr.getAttribute("b"));
                    run.style.italic = "1".equals(rPr.getAttribute("i"));
                    run.style.underline = rPr.getAttribute("u") != null && !"none".equals(rPr.getAttribute("u"));
                    Integer color = color(rPr);
                    run.style.color = color != null ? color : run.style.color;
                }
                TreeNode t = r.findChild("t");
                if ("br".equals(r.name)) {
                    run.setText("\n");
                } else if (t != null && t.value != null) {
                    run.setText(t.value);
                } else {
                    continue;
                }
                para.addBuffer(run);
            }
            block.addParagraph(para);
        }
        return block;
    }

    public Shape2 load(Object frame, ChartModel chart, float across, float down, Object parent) {
        WorkbookModel workbook = context.getWorkbook();
        return new ChartShape(chart, new ParseContext(workbook != null ? workbook.getTheme() : null, null, null), across, down);
    }
}
