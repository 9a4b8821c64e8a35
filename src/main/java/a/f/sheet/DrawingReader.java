package a.f.sheet;

import android.util.Xml;

import app.chart.parse.DocumentHandler;
import app.chart.series.ChartModel;
import app.document.ooxml.drawing.ChartFrameNode;
import app.document.ooxml.drawing.GroupNode;
import app.document.ooxml.drawing.PictureNode;
import app.document.ooxml.drawing.ShapeNode;
import app.document.sheet.DrawingProvider.AnchorType;
import app.office.parse.chart.ChartPartHandler;
import app.office.pptx.context.PptxContext;
import app.office.xml.parse.XmlParser;
import app.ooxml.names.Relationship;
import app.ooxml.names.TreeNode;
import app.sheet.model.NamedElementAccessor;
import com.tencent.mtt.external.reader.utils.FileUtils2;

import com.ximpleware.AutoPilot;
import com.ximpleware.VTDNav;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Reads the drawing part of a worksheet (its &lt;drawing r:id&gt;, xl/drawings/drawingN.xml): one
 * DrawingObject for each cell anchor, with its cells and offsets and the node of what it shows (a
 * picture with its image part, a chart part parsed into its ChartModel, a shape or group, a
 * graphic frame; a shape's or frame's elements are kept below its node, for its text and table).
 * DrawingObject keeps the anchor's axes crossed (its "col" fields hold the row, its "row" fields
 * the column, and its width the extent across), so they are stored that way here.
 */
class DrawingReader {

    /**
     * The relationships namespace. The XPath "r" prefix and the namespaced attribute lookups for
     * embed and id both depend on it.
     */
    private static final String R_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

    /** The drawings of the sheet part whose head (the XML outside sheetData) is given; empty if none. */
    static Vector<DrawingObject> read(SheetContext context, String sheetPart, VTDNav head) {
        Vector<DrawingObject> drawings = new Vector<>();
        WorkbookModel workbook = context.getWorkbook();
        // Without a workbook there is no package to read parts from. Callers always get a Vector
        // back, never null.
        if (workbook == null || head == null) {
            return drawings;
        }
        try {
            AutoPilot pilot = new AutoPilot(head);
            pilot.declareXPathNameSpace("r", R_NS);
            // Only the first drawing element of the sheet is read.
            pilot.selectXPath("/worksheet/drawing/@r:id");
            int index = pilot.evalXPath();
            if (index == -1) {
                return drawings;
            }
            // In VTD-XML, evalXPath on an attribute returns the token of the attribute's name; its
            // value is the next token.
            String drawingPart = target(workbook.getSheetRelationships(sheetPart), head.toString(index + 1), sheetPart);
            InputStream in = drawingPart != null ? workbook.openPart(drawingPart) : null;
            if (in == null) {
                return drawings;
            }
            // The relationships of the drawing part, not of the sheet: they resolve the blip and
            // chart ids.
            NamedElementAccessor rels = workbook.getSheetRelationships(drawingPart);
            try {
                parse(context, workbook, drawingPart, rels, in, drawings);
            } finally {
                // The part is closed even when parsing fails. The drawings finished before the
                // failure are already in the vector and are returned.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawings;
    }

    private static void parse(SheetContext context, WorkbookModel workbook, String part, NamedElementAccessor rels,
            InputStream in, Vector<DrawingObject> drawings) throws Exception {
        XmlPullParser xml = Xml.newPullParser();
        // With namespaces on, getName gives the local name without a prefix, and
        // getAttributeValue(R_NS, ...) can find r:embed and r:id.
        xml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        xml.setInput(in, "UTF-8");
        DrawingObject drawing = null;
        boolean from = false;
        String cell = null;
        ShapeNode node = null;
        // the elements open inside the shape, the shape first: ShapeLoader reads its text and table from them
        java.util.ArrayList<TreeNode> open = new java.util.ArrayList<>();
        for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            String name = xml.getName();
            // Taken before this element is pushed, so a START_TAG attaches the new element to its
            // parent.
            TreeNode top = open.isEmpty() ? null : open.get(open.size() - 1);
            // Elements are only recorded inside a shape node; the open list stays empty outside
            // one.
            if (event == XmlPullParser.START_TAG && top != null) {
                TreeNode child = new TreeNode();
                child.name = name;
                for (int i = 0; i < xml.getAttributeCount(); i++) {
                    child.putAttribute(xml.getAttributeName(i), xml.getAttributeValue(i));
                }
                top.addChild(child);
                // Only the first child of a name is also kept by name; later children of that name
                // are kept by position only.
                if (top.getChild(name) == null) {
                    // by name too (the first of a name), as the colour resolver looks children up
                    top.putChild(name, child);
                }
                open.add(child);
            }
            if (event == XmlPullParser.START_TAG) {
                if (name.equals("twoCellAnchor") || name.equals("oneCellAnchor")) {
                    drawing = new DrawingObject(context);
                    drawing.anchorType = name.equals("twoCellAnchor") ? AnchorType.TWO_CELL_ANCHOR : AnchorType.ONE_CELL_ANCHOR;
                    // Cleared so that the first shape of this anchor becomes its node.
                    node = null;
                } else if (drawing == null) {
                    // Elements outside an anchor are skipped; elements opened above are still
                    // recorded.
                    continue;
                } else if (name.equals("from") || name.equals("to")) {
                    // Stays set until the next from or to, so it decides which end the col and row
                    // text fills.
                    from = name.equals("from");
                } else if (name.equals("col") || name.equals("colOff") || name.equals("row") || name.equals("rowOff")) {
                    // Remembers which of the four anchor fields the next text belongs to.
                    cell = name;
                } else if (name.equals("ext") && node == null) {
                    drawing.widthEmu = Float.parseFloat(xml.getAttributeValue(null, "cx"));
                    drawing.heightEmu = Float.parseFloat(xml.getAttributeValue(null, "cy"));
                } else if (node == null && (name.equals("pic") || name.equals("sp") || name.equals("grpSp")
                        || name.equals("graphicFrame"))) {
                    node = name.equals("pic") ? new PictureNode() : name.equals("grpSp") ? new GroupNode()
                            : name.equals("sp") ? new ShapeNode() : new ChartFrameNode();
                    node.name = name;
                    drawing.shapeNode = node;
                    open.add(node);
                } else if (name.equals("cNvPr") && node != null && node.getAttribute("id") == null) {
                    node.putAttribute("id", xml.getAttributeValue(null, "id"));
                    node.putAttribute("hidden", xml.getAttributeValue(null, "hidden"));
                } else if (name.equals("blip") && node instanceof PictureNode) {
                    // Resolved against the drawing part's folder, like any relationship target of
                    // that part.
                    String image = target(rels, xml.getAttributeValue(R_NS, "embed"), part);
                    node.putAttribute("target", image);
                    drawing.imageName = image;
                } else if (name.equals("chart") && node instanceof ChartFrameNode) {
                    // The parsed chart takes the frame's place as shapeNode and keeps the frame's
                    // hidden flag. If the chart can't be read, the frame node stays.
                    ChartModel chart = chart(workbook, target(rels, xml.getAttributeValue(R_NS, "id"), part));
                    if (chart != null) {
                        drawing.shapeNode = chart;
                        drawing.setVisible(node.isVisible());
                    }
                }
            } else if (event == XmlPullParser.TEXT && top != null && ("t".equals(top.name) || "tableStyleId".equals(top.name))) {
                top.value = top.value == null ? xml.getText() : top.value + xml.getText();
            } else if (event == XmlPullParser.TEXT && cell != null && drawing != null) {
                // Text that isn't an integer throws, and that ends the reading of the whole
                // drawing part.
                int value = Integer.parseInt(xml.getText().trim());
                // crossed axes: the anchor's row goes to the "col" fields, its column to the "row" fields
                if (cell.equals("row")) {
                    if (from) drawing.fromCol = value; else drawing.toCol = value;
                } else if (cell.equals("rowOff")) {
                    if (from) drawing.colOffset = value; else drawing.toColOffset = value;
                } else if (cell.equals("col")) {
                    if (from) drawing.fromRow = value; else drawing.toRow = value;
                } else {
                    if (from) drawing.rowOffset = value; else drawing.toRowOffset = value;
                }
            } else if (event == XmlPullParser.END_TAG) {
                // Cleared at every end tag, so whitespace between the anchor elements is never
                // parsed as a number.
                cell = null;
                if (top != null) {
                    // Pops exactly what its start tag pushed; the shape's own end tag pops the
                    // shape node.
                    open.remove(open.size() - 1);
                }
                // A drawing is added only at the end of its anchor element.
                if (drawing != null && (name.equals("twoCellAnchor") || name.equals("oneCellAnchor"))) {
                    drawings.add(drawing);
                    drawing = null;
                }
            }
        }
    }

    /** A chart part parsed as the chart reader parses it, or null. */
    private static ChartModel chart(WorkbookModel workbook, String part) {
        InputStream in = part != null ? workbook.openPart(part) : null;
        // The chart reader closes the stream in every case.
        return in != null ? chart(in) : null;
    }

    /** A chart part's bytes parsed as the chart reader parses them (an .xls chart's too), or null. */
    static ChartModel chart(InputStream in) {
        try {
            XmlParser parser = new XmlParser(false, StandardCharsets.UTF_8);
            DocumentHandler handler = new ChartPartHandler(new PptxContext());
            parser.setHandler(handler);
            parser.parse(in);
            parser.finish(handler);
            TreeNode result = handler.getResult();
            // Anything other than a ChartModel counts as no chart.
            return result instanceof ChartModel ? (ChartModel) result : null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtils2.closeQuietly(in);
        }
    }

    /** The part a relationship of the source part points at, as a name in the package, or null. */
    private static String target(NamedElementAccessor rels, String id, String source) {
        Relationship rel = rels != null && id != null ? rels.getNodeElement(id) : null;
        String target = rel != null ? rel.getTarget() : null;
        if (target == null) {
            return null;
        }
        if (target.startsWith("/")) {
            // A leading slash means the path is absolute within the package.
            return target.substring(1);
        }
        // A relative target starts from the source part's folder. Example:
        // "xl/worksheets/sheet1.xml" with "../drawings/drawing1.xml" gives
        // "xl/worksheets/../drawings/drawing1.xml". The loop then turns that into
        // "xl/drawings/drawing1.xml".
        String folder = source.substring(0, source.lastIndexOf('/') + 1);
        String path = folder + target;
        while (path.contains("/../")) {
            int up = path.indexOf("/../");
            // Removes each "/../" together with the folder before it, from the left.
            path = path.substring(0, path.lastIndexOf('/', up - 1) + 1) + path.substring(up + 4);
        }
        return path;
    }
}
