package a.f.sheet;

import android.os.Bundle;

import app.chart.parse.DocumentHandler;
import app.chart.parse.ThemeRootHandler;
import app.drawing.shape.Fill;
import app.drawing.shape.SolidFill;
import app.document.log.Log2;
import app.document.util.DocError;
import app.document.util.DocException;
import app.excel.sst.WorkbookStream;
import app.excel.sst.Worksheet;
import app.excel.sst.records.SheetRecord;
import app.office.format.FormatCache;
import app.office.io.ByteUtils2;
import app.office.io.RecordReader;
import app.office.pptx.context.PptxContext;
import app.office.xml.parse.XmlParser;
import app.office.sheet.model.strings.StringItemNode;
import app.ooxml.names.Relationship;
import app.ooxml.names.TreeNode;
import app.ooxml.names.theme.ThemeDefinition;
import app.sheet.cell.RecordCellSink;
import app.sheet.core.event.ParseEvent;
import app.sheet.model.DateSystemInfo;
import app.sheet.model.NamedElementAccessor;
import app.sheet.shape.CellStyle2;
import com.IxraNia.WorkbookSource;
import pptx.render.slide.TableStylesParser;

import com.ximpleware.AutoPilot;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import org.apache.poi.ss.usermodel.BuiltinFormats;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.helpers.AttributesImpl;

/**
 * An open .xlsx workbook: its sheets in workbook order (xl/workbook.xml and its relationships),
 * the shared strings, the cell styles (xl/styles.xml), and saving the package with the edited
 * parts written anew.
 */
public class WorkbookModel implements Workbook2 {

    private static final String TAG = "WorkbookModel";

    private final SheetContext context;
    private final WorkbookSource source;
    /** The .xlsx file the workbook was opened from. */
    private final String path;
    private final ArrayList<SheetAdapter> sheets = new ArrayList<SheetAdapter>();
    private final ArrayList<SheetData.Style> styles = new ArrayList<SheetData.Style>();
    private final SheetData alignments;
    private SharedStringsProvider sharedStrings;
    private int activeSheet;
    private ThemeDefinition theme;
    private boolean themeRead;
    private TreeNode tableStyles;
    private boolean tableStylesRead;
    private volatile boolean closed;

    public WorkbookModel(SheetContext context, WorkbookSource source, String path) {
        this.context = context;
        this.source = source;
        this.path = path;
        this.alignments = new SheetData(context);
    }

    /** XML special characters as entities, for text written into a part. */
    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Reads the workbook's parts and parses each sheet; the listener hears of each sheet once it
     * is ready.
     */
    @Override
    public DocError openSheetReader(WorkbookListener listener) throws DocException {
        if (path.toLowerCase(Locale.ROOT).endsWith(".xls")) {
            return openBiff(listener);
        }
        VTDNav workbook = parsePart("xl/workbook.xml");
        if (workbook == null) {
            return DocError.PARSE_FAILED;
        }
        NamedElementAccessor rels = readRelationships("xl/_rels/workbook.xml.rels");
        sharedStrings = new SharedStringsProvider(context);
        sharedStrings.load(source.openStream(sharedStrings.getPartName()));
        readStyles();
        try {
            AutoPilot pilot = new AutoPilot(workbook);
            pilot.selectXPath("/workbook/sheets/sheet");
            while (pilot.evalXPath() != -1) {
                context.checkCancelled();
                String name = attr(workbook, "name");
                Relationship rel = rels.getNodeElement(attr(workbook, "r:id"));
                String target = rel != null ? rel.getTarget() : null;
                if (target == null) {
                    continue;
                }
                String part = target.startsWith("/") ? target.substring(1) : "xl/" + target;
                sheets.add(partSize(part) > HugeSheetAdapter.MAX_BLOCK_BYTES
                        ? new HugeSheetAdapter(context, sheets.size(), name, part)
                        : new SheetAdapter(context, sheets.size(), name, part));
            }
            pilot.selectXPath("/workbook/bookViews/workbookView");
            if (pilot.evalXPath() != -1 && attr(workbook, "activeTab") != null) {
                activeSheet = Math.min(Integer.parseInt(attr(workbook, "activeTab")), Math.max(sheets.size() - 1, 0));
            }
            pilot.selectXPath("/workbook/workbookPr[@date1904]");
            if (pilot.evalXPath() != -1) {
                DateSystemInfo dates = new DateSystemInfo();
                dates.putAttribute("date1904", attr(workbook, "date1904"));
                formats.setDate1904(dates.is1904());
            }
        } catch (DocException e) {
            throw e;
        } catch (Exception e) {
            context.reportError(DocError.PARSE_FAILED, "workbook.xml", e);
            return DocError.PARSE_FAILED;
        }
        if (sheets.isEmpty()) {
            return DocError.PARSE_FAILED;
        }
        for (SheetAdapter sheet : sheets) {
            sheet.handleEvent(ParseEvent.SHEET_DATA, null);
            if (listener != null) {
                listener.onSheetChanged(sheet);
            }
        }
        return DocError.SUCCESS;
    }

    /**
     * Reads an .xls workbook (BIFF8) through the source's file handle: the workbook stream becomes
     * the context's document, and each worksheet a sheet whose rows come from its records.
     */
    private DocError openBiff(WorkbookListener listener) throws DocException {
        source.ensureFileHandle(path);
        WorkbookStream stream = new WorkbookStream();
        if (!stream.readRecords(context, source.getFileHandle(), null)) {
            return DocError.PARSE_FAILED;
        }
        context.setDocument(stream);
        readBiffStyles(stream);
        for (Worksheet worksheet : stream.worksheets) {
            String name = "Sheet" + (sheets.size() + 1);
            for (SheetRecord record : stream.getBiffContext().sheetRecords) {
                if (record.extra == worksheet.bofOffset && record.title != null) {
                    name = record.title;
                }
            }
            sheets.add(new XlsSheetAdapter(context, sheets.size(), name, worksheet.bofOffset));
        }
        if (sheets.isEmpty()) {
            return DocError.PARSE_FAILED;
        }
        for (SheetAdapter sheet : sheets) {
            sheet.handleEvent(ParseEvent.SHEET_DATA, null);
            if (listener != null) {
                listener.onSheetChanged(sheet);
            }
        }
        return DocError.SUCCESS;
    }

    /**
     * The cell formats of an .xls as a styles part: the number formats of its FORMAT records and
     * the cellXfs that the workbook's style sheet writes.
     */
    private void readBiffStyles(WorkbookStream stream) {
        try {
            StringBuilder numFmts = new StringBuilder("<numFmts>");
            RecordReader in = new RecordReader(stream, 0);
            for (int i = 0; i + 4 <= stream.length; i += 4 + ByteUtils2.readInt(stream.data, i + 2)) {
                int type = ByteUtils2.readInt(stream.data, i);
                if (type == 0x0A) {
                    break;
                } else if (type == 0x41E) {
                    in.seek(i);
                    int id = in.readUShort();
                    int count = in.readUShort();
                    String code = in.readChars(count, (in.readUByte() & 1) != 0);
                    numFmts.append("<numFmt numFmtId=\"").append(id).append("\" formatCode=\"").append(escape(code)).append("\"/>");
                }
            }
            numFmts.append("</numFmts>");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerHandler hd = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
            hd.getTransformer().setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            hd.setResult(new StreamResult(out));
            hd.startDocument();
            hd.startElement("", "", "styleSheet", new AttributesImpl());
            stream.globals.styles.writeSax(hd);
            hd.endElement("", "", "styleSheet");
            hd.endDocument();
            String xml = out.toString("UTF-8").replaceFirst("<styleSheet>", "<styleSheet>" + Matcher.quoteReplacement(numFmts.toString()));
            VTDGen gen = new VTDGen();
            gen.setDoc(xml.getBytes("UTF-8"));
            gen.parse(false);
            readStyles(gen.getNav());
        } catch (Exception e) {
            context.reportError(DocError.PARSE_FAILED, "xls styles", e);
        }
    }

    /** The unpacked size of a part of the package; -1 when unknown. */
    private long partSize(String name) {
        try (ZipFile zip = new ZipFile(path)) {
            ZipEntry entry = zip.getEntry(name);
            return entry != null ? entry.getSize() : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /** The part parsed, or null when the package lacks it or it isn't XML. */
    VTDNav parsePart(String name) {
        InputStream in = source.openStream(name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[16 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            VTDGen gen = new VTDGen();
            gen.setDoc(bytes.toByteArray());
            gen.parse(true);
            return gen.getNav();
        } catch (Exception e) {
            context.reportError(DocError.PARSE_FAILED, name, e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** A relationships part, by Id; empty when the package lacks it. */
    NamedElementAccessor readRelationships(String name) {
        NamedElementAccessor rels = new NamedElementAccessor();
        VTDNav nav = parsePart(name);
        if (nav == null) {
            return rels;
        }
        try {
            AutoPilot pilot = new AutoPilot(nav);
            pilot.selectXPath("/Relationships/Relationship");
            while (pilot.evalXPath() != -1) {
                Relationship rel = new Relationship();
                rel.putAttribute("Target", attr(nav, "Target"));
                rel.putAttribute("Type", attr(nav, "Type"));
                if (attr(nav, "TargetMode") != null) {
                    rel.putAttribute("TargetMode", attr(nav, "TargetMode"));
                }
                rels.putChild(attr(nav, "Id"), rel);
            }
        } catch (Exception e) {
            context.reportError(DocError.PARSE_FAILED, name, e);
        }
        return rels;
    }

    /** The cell formats (cellXfs) with their fonts, fills, horizontal alignment and text wrapping. */
    private void readStyles() {
        VTDNav nav = parsePart("xl/styles.xml");
        if (nav != null) {
            readStyles(nav);
        }
    }

    private void readStyles(VTDNav nav) {
        try {
            ArrayList<SheetData.Style> fonts = new ArrayList<SheetData.Style>();
            AutoPilot pilot = new AutoPilot(nav);
            pilot.selectXPath("/styleSheet/fonts/font");
            while (pilot.evalXPath() != -1) {
                SheetData.Style font = new SheetData.Style();
                font.fontSize = 11;
                font.color = 0xff000000;
                for (boolean c = nav.toElement(VTDNav.FIRST_CHILD); c; c = nav.toElement(VTDNav.NEXT_SIBLING)) {
                    String val = attr(nav, "val");
                    boolean on = val == null || !(val.equals("0") || val.equals("false") || val.equals("none"));
                    if (nav.matchElement("sz") && val != null) {
                        font.fontSize = Float.parseFloat(val);
                    } else if (nav.matchElement("color") && attr(nav, "rgb") != null) {
                        font.color = (int) Long.parseLong(attr(nav, "rgb"), 16) | 0xff000000;
                    } else if (nav.matchElement("b")) {
                        font.bold = on;
                    } else if (nav.matchElement("i")) {
                        font.italic = on;
                    } else if (nav.matchElement("strike")) {
                        font.strike = on;
                    } else if (nav.matchElement("u")) {
                        font.underline = on;
                    }
                }
                nav.toElement(VTDNav.PARENT);
                fonts.add(font);
            }
            // solid pattern fills in their foreground colour; other fills are not drawn
            ArrayList<Fill> fills = new ArrayList<Fill>();
            pilot.selectXPath("/styleSheet/fills/fill");
            while (pilot.evalXPath() != -1) {
                Fill fill = null;
                if (nav.toElement(VTDNav.FIRST_CHILD, "patternFill")) {
                    if ("solid".equals(attr(nav, "patternType")) && nav.toElement(VTDNav.FIRST_CHILD, "fgColor")) {
                        fill = attr(nav, "rgb") != null ? new SolidFill((int) Long.parseLong(attr(nav, "rgb"), 16) | 0xff000000) : null;
                        nav.toElement(VTDNav.PARENT);
                    }
                    nav.toElement(VTDNav.PARENT);
                }
                fills.add(fill);
            }
            HashMap<Integer, String> numFmts = new HashMap<Integer, String>();
            pilot.selectXPath("/styleSheet/numFmts/numFmt");
            while (pilot.evalXPath() != -1) {
                numFmts.put(Integer.parseInt(attr(nav, "numFmtId")), attr(nav, "formatCode"));
            }
            pilot.selectXPath("/styleSheet/cellXfs/xf");
            while (pilot.evalXPath() != -1) {
                String fontId = attr(nav, "fontId");
                String numFmtId = attr(nav, "numFmtId");
                String fillId = attr(nav, "fillId");
                int font = fontId != null ? Integer.parseInt(fontId) : 0;
                int fill = fillId != null ? Integer.parseInt(fillId) : 0;
                styles.add(font < fonts.size() ? fonts.get(font) : null);
                SheetData.SheetColumn column = new SheetData.SheetColumn();
                column.alignment = new SheetData.Alignment();
                column.formatId = numFmtId != null ? Integer.parseInt(numFmtId) : 0;
                column.formatCode = numFmts.containsKey(column.formatId) ? numFmts.get(column.formatId)
                        : BuiltinFormats.getBuiltinFormat(column.formatId);
                column.appearance = new CellStyle2();
                column.appearance.fill = fill < fills.size() ? fills.get(fill) : null;
                column.appearance.clipToCell = false;
                if (nav.toElement(VTDNav.FIRST_CHILD, "alignment")) {
                    String h = attr(nav, "horizontal");
                    column.alignment.horizontal = "left".equals(h) ? 1 : "right".equals(h) ? 2 : "center".equals(h) ? 3 : 0;
                    column.appearance.clipToCell = "1".equals(attr(nav, "wrapText")) || "true".equals(attr(nav, "wrapText"));
                    nav.toElement(VTDNav.PARENT);
                }
                alignments.columns.add(column);
            }
        } catch (Exception e) {
            context.reportError(DocError.PARSE_FAILED, "styles.xml", e);
        }
    }

    private static String attr(VTDNav nav, String name) throws Exception {
        int index = nav.getAttrVal(name);
        return index == -1 ? null : nav.toNormalizedString(index);
    }

    private final FormatCache formats = new FormatCache();

    /** The number formats of the workbook's cell formats. */
    public FormatCache getFormats() {
        return formats;
    }

    /** The font of a cell format, or null. */
    public SheetData.Style getStyle(int xf) {
        return xf >= 0 && xf < styles.size() ? styles.get(xf) : null;
    }

    /** The horizontal alignment of each cell format. */
    public SheetData getAlignments() {
        return alignments;
    }

    public String getSharedString(int index) {
        StringItemNode node = sharedStrings != null ? sharedStrings.getSharedString(index) : null;
        return node != null ? node.getText() : null;
    }

    public InputStream openPart(String name) {
        return source.openStream(name);
    }

    public NamedElementAccessor getSheetRelationships(String part) {
        int slash = part.lastIndexOf('/');
        return readRelationships(part.substring(0, slash + 1) + "_rels/" + part.substring(slash + 1) + ".rels");
    }

    /** The workbook's theme (the part its relationship of type theme names), read once; null without one. */
    public synchronized ThemeDefinition getTheme() {
        if (themeRead) {
            return theme;
        }
        themeRead = true;
        NamedElementAccessor rels = readRelationships("xl/_rels/workbook.xml.rels");
        String part = null;
        for (TreeNode rel : rels.namedChildren != null ? rels.namedChildren.values() : new ArrayList<TreeNode>()) {
            String type = rel.getAttribute("Type");
            String target = rel.getAttribute("Target");
            if (type != null && type.endsWith("/theme") && target != null) {
                part = target.startsWith("/") ? target.substring(1) : "xl/" + target;
            }
        }
        InputStream in = openPart(part);
        if (in != null) {
            try (InputStream stream = in) {
                TreeNode result = parse(stream, new ThemeRootHandler(new PptxContext()));
                theme = result instanceof ThemeDefinition ? (ThemeDefinition) result : null;
            } catch (Exception e) {
                context.reportError(DocError.PARSE_FAILED, part, e);
            }
        }
        return theme;
    }

    /**
     * The plug-in's default table styles (assets style/default_tableStyles.xml, which the slides
     * read too), where a drawing's table looks its tableStyleId up; read once, null without the
     * host's assets.
     */
    public synchronized TreeNode getTableStyles() {
        if (!tableStylesRead) {
            tableStylesRead = true;
            android.app.Activity activity = context.host != null ? context.host.getActivity() : null;
            try (InputStream in = activity != null ? activity.getAssets().open("style/default_tableStyles.xml") : null) {
                tableStyles = in != null ? parse(in, new TableStylesParser(new PptxContext())) : null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tableStyles;
    }

    private static TreeNode parse(InputStream in, DocumentHandler handler) throws Exception {
        XmlParser parser = new XmlParser(false, StandardCharsets.UTF_8);
        parser.setHandler(handler);
        parser.parse(in);
        parser.finish(handler);
        return handler.getResult();
    }

    /**
     * Writes the package to the file: the edited sheets and the shared strings anew, every
     * other part as it is. The file is replaced only once it is whole.
     */
    public void save(File target) throws Exception {
        ArrayList<String> names = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(path)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                names.add(e.nextElement().getName());
            }
        }
        File part = new File(target.getPath() + ".part");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(part))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                SheetAdapter sheet = sheetOfPart(name);
                if (sheet != null && sheet.hasEdits()) {
                    sheet.readAllBlocks();
                    if (!sheet.save(out, null)) {
                        throw new DocException(DocError.SAVE_FAILED, name);
                    }
                } else if (name.equals(sharedStrings.getPartName())) {
                    sharedStrings.flush(out);
                } else {
                    copy(source.openStream(name), out);
                }
                out.closeEntry();
            }
        }
        if (!part.renameTo(target)) {
            target.delete();
            if (!part.renameTo(target)) {
                throw new IOException("can't replace " + target);
            }
        }
        Log2.debug(TAG, "saved " + target);
    }

    private SheetAdapter sheetOfPart(String name) {
        for (SheetAdapter sheet : sheets) {
            if (name.equals(sheet.getSheetPath())) {
                return sheet;
            }
        }
        return null;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        if (in == null) {
            return;
        }
        try {
            byte[] buf = new byte[16 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }

    @Override
    public AdapterState getSheetAt(int sheetIndex) {
        return sheetIndex >= 0 && sheetIndex < sheets.size() ? sheets.get(sheetIndex) : null;
    }

    @Override
    public int getActiveSheetIndex() {
        return activeSheet;
    }

    public void setActiveSheetIndex(int index) {
        activeSheet = index;
    }

    /** The shared strings: an edit's text gets its string index there. */
    @Override
    public RecordCellSink getRowCache() {
        return sharedStrings;
    }

    /** The rows of the sheet on screen: an edit finds its row there. */
    @Override
    public RecordCellSink getRowView() {
        SheetAdapter sheet = (SheetAdapter) getSheetAt(activeSheet);
        return sheet != null ? sheet.rowBlocks : null;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public Bundle saveState(Bundle state) {
        if (state == null) {
            state = new Bundle();
        }
        state.putInt("sheet", activeSheet);
        state.putInt("sheetCount", sheets.size());
        return state;
    }

    @Override
    public String getSheetName(int index) {
        AdapterState sheet = getSheetAt(index);
        return sheet != null ? sheet.getName() : null;
    }

    @Override
    public int getSheetIndexByName(String name) {
        for (int i = 0; i < sheets.size(); i++) {
            if (sheets.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getNumberOfSheets() {
        return sheets.size();
    }

    public void close() {
        closed = true;
        for (SheetAdapter sheet : sheets) {
            sheet.close();
        }
        source.destroy();
    }
}
