/*
 * Opens a spreadsheet workbook and serves its sheets, shared strings, cell formats, theme colours
 * and table styles to the sheet adapters. An .xlsx is read part by part through the source:
 * workbook.xml and its relationships give the sheet parts, then the shared strings, styles.xml and
 * each sheet are read in that order. An .xls goes through the BIFF record stream instead, and its
 * formats are turned into a styles document so one style reader serves both. The parsed cell
 * formats land in two parallel lists indexed by xf number, and save() rebuilds the package from
 * the original entries.
 */
package a.f.sheet;

import android.graphics.Color;
import android.os.Bundle;

import app.chart.parse.DocumentHandler;
import app.chart.parse.ThemeRootHandler;
import app.chart.series.ParseContext;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.drawing.shape.PatternFill;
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
import app.office.xls.model.record.FontRecord;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.Relationship;
import app.ooxml.names.TreeNode;
import app.ooxml.names.theme.ThemeDefinition;
import app.sheet.cell.RecordCellSink;
import app.sheet.core.event.ParseEvent;
import app.sheet.model.DateSystemInfo;
import app.sheet.model.NamedElementAccessor;
import app.sheet.shape.CellStyle2;
import app.xls.sheet.StyleSheet2;
import com.IxraNia.WorkbookSource;
import app.zip.ZipFile;
import com.tencent.mtt.external.reader.utils.FileUtils2;
import com.quaviza.xlsxreader.txtext.TextLayoutStyle;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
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

    /**
     * Shared with every sheet adapter; errors, cancellation, the BIFF document and the host all go
     * through it.
     */
    private final SheetContext context;
    private final WorkbookSource source;
    /** The .xlsx file the workbook was opened from. */
    private final String path;
    /**
     * Sheets in workbook order; each adapter's index is its position here, so skipped sheet
     * entries leave no gaps.
     */
    private final ArrayList<SheetAdapter> sheets = new ArrayList<SheetAdapter>();
    /**
     * Indexed by cellXfs position, in step with alignments.columns: entry i of both belongs to xf
     * i; null where the font id is past the fonts list.
     */
    private final ArrayList<SheetData.Style> styles = new ArrayList<SheetData.Style>();
    private final SheetData alignments;
    private SharedStringsProvider sharedStrings;
    /**
     * Index into sheets, clamped to the last sheet when read from the workbook view;
     * setActiveSheetIndex stores any value unchecked.
     */
    private int activeSheet;
    private ThemeDefinition theme;
    /**
     * Set before the theme is read, so a missing or broken theme part is looked for only once.
     */
    private boolean themeRead;
    private ParseContext colors;
    private TreeNode tableStyles;
    private boolean tableStylesRead;
    /**
     * Volatile so a close() on one thread is seen by isClosed() on others.
     */
    private volatile boolean closed;

    public WorkbookModel(SheetContext context, WorkbookSource source, String path) {
        this.context = context;
        this.source = source;
        this.path = path;
        this.alignments = new SheetData(context);
    }

    /** XML special characters as entities, for text written into a part. */
    public static String escape(String text) {
        // Null becomes the empty string, so callers can append the result directly.
        if (text == null) {
            return "";
        }
        // The ampersand is replaced first; doing it later would turn the entities just written,
        // such as &lt;, into &amp;lt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Reads the workbook's parts and parses each sheet; the listener hears of each sheet once it
     * is ready.
     */
    @Override
    public DocError openSheetReader(WorkbookListener listener) throws DocException {
        // Only the extension decides the format; a name ending in ".XLS" matches too because of
        // the lower-casing.
        if (path.toLowerCase(Locale.ROOT).endsWith(".xls")) {
            return openBiff(listener);
        }
        // Without workbook.xml there is no sheet list, so the open fails at once; a missing
        // relationships part only yields an empty lookup and every sheet is then skipped.
        VTDNav workbook = parsePart("xl/workbook.xml");
        if (workbook == null) {
            return DocError.PARSE_FAILED;
        }
        NamedElementAccessor rels = readRelationships("xl/_rels/workbook.xml.rels");
        sharedStrings = new SharedStringsProvider(context);
        // Shared strings and styles must be in place before the sheets are built, since cells
        // resolve their text and formats through this model.
        sharedStrings.load(source.openStream(sharedStrings.getPartName()));
        readStyles();
        try {
            AutoPilot pilot = new AutoPilot(workbook);
            pilot.selectXPath("/workbook/sheets/sheet");
            while (pilot.evalXPath() != -1) {
                // Checked per sheet entry so a cancelled open stops mid-list; the DocException it
                // throws passes the catch below unchanged.
                context.checkCancelled();
                String name = attr(workbook, "name");
                Relationship rel = rels.getNodeElement(attr(workbook, "r:id"));
                String target = rel != null ? rel.getTarget() : null;
                if (target == null) {
                    continue;
                }
                // Targets are relative to xl/ unless they start with "/": "worksheets/sheet1.xml"
                // becomes "xl/worksheets/sheet1.xml", and "/xl/worksheets/sheet2.xml" becomes
                // "xl/worksheets/sheet2.xml".
                String part = target.startsWith("/") ? target.substring(1) : "xl/" + target;
                // A part whose unpacked size exceeds HugeSheetAdapter.MAX_BLOCK_BYTES gets the
                // huge-sheet adapter; an unknown size (-1) always gets the plain one.
                sheets.add(partSize(part) > HugeSheetAdapter.MAX_BLOCK_BYTES
                        ? new HugeSheetAdapter(context, sheets.size(), name, part)
                        : new SheetAdapter(context, sheets.size(), name, part));
            }
            pilot.selectXPath("/workbook/bookViews/workbookView");
            if (pilot.evalXPath() != -1 && attr(workbook, "activeTab") != null) {
                // Clamped to the last sheet, and to 0 when there are none: activeTab 5 with three
                // sheets gives min(5, 2) = 2.
                activeSheet = Math.min(Integer.parseInt(attr(workbook, "activeTab")), Math.max(sheets.size() - 1, 0));
            }
            pilot.selectXPath("/workbook/workbookPr[@date1904]");
            if (pilot.evalXPath() != -1) {
                DateSystemInfo dates = new DateSystemInfo();
                dates.putAttribute("date1904", attr(workbook, "date1904"));
                // Switches the shared format cache to the 1904 date system, which shifts every
                // date serial the sheets format.
                formats.setDate1904(dates.is1904());
            }
        } catch (DocException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a non-numeric activeTab, is reported and the open ends
            // with whatever sheets were added so far unused.
            context.reportError(DocError.PARSE_FAILED, "workbook.xml", e);
            return DocError.PARSE_FAILED;
        }
        if (sheets.isEmpty()) {
            return DocError.PARSE_FAILED;
        }
        // Sheets are announced only after all of them exist, so a listener can already count and
        // name every sheet.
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
        // The BIFF reader works on a file handle rather than part streams, so the handle is
        // prepared first.
        source.ensureFileHandle(path);
        WorkbookStream stream = new WorkbookStream();
        if (!stream.readRecords(context, source.getFileHandle(), null)) {
            return DocError.PARSE_FAILED;
        }
        // Set before reading styles and building sheets, as the sheet adapters read their records
        // from the context's document.
        context.setDocument(stream);
        readBiffStyles(stream);
        for (Worksheet worksheet : stream.worksheets) {
            // Default name "SheetN" with N its 1-based position; replaced by the title of the
            // sheet record whose extra equals this worksheet's BOF offset, the last match winning.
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
            // Collected first as numFmt elements, then spliced into the styleSheet the SAX writer
            // produces.
            StringBuilder numFmts = new StringBuilder("<numFmts>");
            RecordReader in = new RecordReader(stream, 0);
            // Walks the records from the start: each has a 4-byte header (type, then body length),
            // so the next record begins 4 + length bytes on; the loop stops at the first record of
            // type 0x0A or at the end of data.
            for (int i = 0; i + 4 <= stream.length; i += 4 + ByteUtils2.readUShort(stream.data, i + 2)) {
                int type = ByteUtils2.readUShort(stream.data, i);
                if (type == 0x0A) {
                    break;
                } else if (type == 0x41E) {
                    // Records of type 0x41E are read as format id, character count, a flag byte
                    // whose low bit selects the character width, then the format text.
                    in.seek(i);
                    int id = in.readUShort();
                    int count = in.readUShort();
                    String code = in.readChars(count, (in.readUByte() & 1) != 0);
                    numFmts.append("<numFmt numFmtId=\"").append(id).append("\" formatCode=\"").append(escape(code)).append("\"/>");
                }
            }
            numFmts.append("</numFmts>");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The workbook's style sheet writes its cellXfs as SAX events; the XML declaration is
            // left out so the text starts with the root element the splice below looks for.
            TransformerHandler hd = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
            hd.getTransformer().setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            hd.setResult(new StreamResult(out));
            hd.startDocument();
            hd.startElement("", "", "styleSheet", new AttributesImpl());
            stream.globals.styles.writeSax(hd);
            hd.endElement("", "", "styleSheet");
            hd.endDocument();
            // quoteReplacement keeps "$" and "\" in format codes, as in "$#,##0", from being read
            // as group references by replaceFirst.
            String xml = out.toString("UTF-8").replaceFirst("<styleSheet>", "<styleSheet>" + Matcher.quoteReplacement(numFmts.toString()));
            VTDGen gen = new VTDGen();
            gen.setDoc(xml.getBytes("UTF-8"));
            // Parsed without namespace awareness, unlike parts read through parsePart.
            gen.parse(false);
            readStyles(gen.getNav());
        } catch (Exception e) {
            // Reported, not thrown: the workbook still opens, only without cell formats.
            context.reportError(DocError.PARSE_FAILED, "xls styles", e);
        }
    }

    /** The unpacked size of a part of the package; -1 when unknown. */
    private long partSize(String name) {
        ZipFile zip = new ZipFile(path);
        try {
            // The size is given only when open() returns 8 and the entry exists; every other case,
            // and any IO failure, counts as unknown.
            return zip.open() == 8 && zip.entryExists(name) ? zip.getEntry(name).getUncompressedSize() : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            // Closed on every path, including the early returns.
            zip.close();
        }
    }

    /** The part parsed, or null when the package lacks it or it isn't XML. */
    VTDNav parsePart(String name) {
        // A null stream means the package has no such part.
        InputStream in = source.openStream(name);
        if (in == null) {
            return null;
        }
        try {
            VTDGen gen = new VTDGen();
            gen.setDoc(FileUtils2.readStreamBytes(in));
            // Namespace-aware, so prefixed names such as "r:id" resolve as attr() asks for them.
            gen.parse(true);
            return gen.getNav();
        } catch (Exception e) {
            context.reportError(DocError.PARSE_FAILED, name, e);
            return null;
        } finally {
            // The stream is closed whether parsing succeeded or failed.
            FileUtils2.closeQuietly(in);
        }
    }

    /** A relationships part, by Id; empty when the package lacks it. */
    NamedElementAccessor readRelationships(String name) {
        // Returned even on failure, so callers look Ids up without null checks; a failed read
        // keeps the relationships found before the error.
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
                // TargetMode is stored only when present, so its absence can be told apart from an
                // empty value.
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

    /**
     * Reads, in order, the indexed palette, fonts, fills, borders and custom number formats, then
     * resolves each cellXfs entry against those lists by position; the earlier lists must be
     * complete first.
     */
    private void readStyles(VTDNav nav) {
        try {
            AutoPilot pilot = new AutoPilot(nav);
            // the workbook's own legacy palette (indexedColors), from index 8 on as FontRecord.color takes it
            int[] palette = null;
            ArrayList<Integer> indexed = new ArrayList<Integer>();
            pilot.selectXPath("/styleSheet/colors/indexedColors/rgbColor");
            while (pilot.evalXPath() != -1) {
                Integer color = color(nav, null);
                // An unreadable colour still takes a slot (0) so later indexes keep their
                // positions.
                indexed.add(color != null ? color : 0);
            }
            if (indexed.size() > 8) {
                // Entry i of indexedColors lands at palette[i - 8]: with 64 rgbColor entries the
                // palette has 56, and palette[0] is indexed colour 8.
                palette = new int[indexed.size() - 8];
                for (int i = 8; i < indexed.size(); i++) {
                    palette[i - 8] = indexed.get(i);
                }
            }
            ArrayList<SheetData.Style> fonts = new ArrayList<SheetData.Style>();
            pilot.selectXPath("/styleSheet/fonts/font");
            while (pilot.evalXPath() != -1) {
                SheetData.Style font = new SheetData.Style();
                // Defaults when the font names no size or colour: 11 and opaque black.
                font.fontSize = 11;
                font.color = 0xff000000;
                // push/pop restore the cursor to the font element so the pilot's next evalXPath
                // continues from it.
                nav.push();
                for (boolean c = nav.toElement(VTDNav.FIRST_CHILD); c; c = nav.toElement(VTDNav.NEXT_SIBLING)) {
                    String val = attr(nav, "val");
                    // A flag element is on unless its val is "0", "false" or "none": <b/> sets
                    // bold, <u val="none"/> clears underline.
                    boolean on = val == null || !(val.equals("0") || val.equals("false") || val.equals("none"));
                    // A sz without val keeps the default size.
                    if (nav.matchElement("sz") && val != null) {
                        font.fontSize = Float.parseFloat(val);
                    } else if (nav.matchElement("color")) {
                        Integer color = color(nav, palette);
                        font.color = color != null ? color : font.color;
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
                nav.pop();
                fonts.add(font);
            }
            // pattern fills: solid in the foreground colour, other patterns (PatternFill) in both colours
            ArrayList<Fill> fills = new ArrayList<Fill>();
            pilot.selectXPath("/styleSheet/fills/fill");
            while (pilot.evalXPath() != -1) {
                Fill fill = null;
                // The cursor steps into patternFill and back to the fill before the next
                // evalXPath.
                if (nav.toElement(VTDNav.FIRST_CHILD, "patternFill")) {
                    int pattern = Arrays.asList(StyleSheet2.PATTERNS).indexOf(attr(nav, "patternType"));
                    Integer fg = childColor(nav, "fgColor", palette);
                    Integer bg = childColor(nav, "bgColor", palette);
                    // Index 1 of StyleSheet2.PATTERNS is drawn solid in the foreground colour;
                    // index 0 or an unknown patternType leaves the fill null.
                    if (pattern == 1 && fg != null) {
                        fill = new SolidFill(fg);
                    } else if (pattern > 1) {
                        // Other patterns map through PATTERN_PRESETS at pattern - 2, defaulting to
                        // black on white where a colour is missing.
                        PatternFill patterned = new PatternFill(null);
                        patterned.fillMode = PATTERN_PRESETS[pattern - 2];
                        patterned.foreground = fg != null ? fg : Color.BLACK;
                        patterned.background = bg != null ? bg : Color.WHITE;
                        fill = patterned;
                    }
                    nav.toElement(VTDNav.PARENT);
                }
                // Null fills are kept too, so fillId values index this list directly.
                fills.add(fill);
            }
            // borders: each side's line (left, right, top, bottom, then the diagonal) in its style and colour
            ArrayList<LineStyle[]> borders = new ArrayList<LineStyle[]>();
            List<String> sides = Arrays.asList("left", "right", "top", "bottom", "diagonal", "start", "end");
            pilot.selectXPath("/styleSheet/borders/border");
            while (pilot.evalXPath() != -1) {
                LineStyle[] lines = new LineStyle[7];
                // Both diagonal flags accept "1" or "true"; either copies the diagonal line into
                // its own slot below.
                boolean up = "1".equals(attr(nav, "diagonalUp")) || "true".equals(attr(nav, "diagonalUp"));
                boolean down = "1".equals(attr(nav, "diagonalDown")) || "true".equals(attr(nav, "diagonalDown"));
                nav.push();
                for (boolean c = nav.toElement(VTDNav.FIRST_CHILD); c; c = nav.toElement(VTDNav.NEXT_SIBLING)) {
                    // The element name picks the slot; "start" and "end" fold onto left and right
                    // (5 → 0, 6 → 1).
                    int side = sides.indexOf(nav.toString(nav.getCurrentIndex()));
                    int style = Arrays.asList(StyleSheet2.BORDERS).indexOf(attr(nav, "style"));
                    // A style at index 0 of StyleSheet2.BORDERS, or an unknown one, draws nothing.
                    if (side >= 0 && style > 0) {
                        Integer color = childColor(nav, "color", palette);
                        lines[side > 4 ? side - 5 : side] = line(style, color != null ? color : Color.BLACK);
                    }
                }
                nav.pop();
                // Slots 5 and 6 are overwritten here: each holds the diagonal line only when its
                // direction is enabled, so a diagonal without diagonalDown or diagonalUp is never
                // drawn.
                lines[5] = down ? lines[4] : null;
                lines[6] = up ? lines[4] : null;
                borders.add(lines);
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
                String borderId = attr(nav, "borderId");
                // A missing fontId, fillId or borderId falls back to entry 0.
                int font = fontId != null ? Integer.parseInt(fontId) : 0;
                int fill = fillId != null ? Integer.parseInt(fillId) : 0;
                int border = borderId != null ? Integer.parseInt(borderId) : 0;
                // Added in step with alignments.columns below, keeping the two lists indexed by
                // the same xf number.
                styles.add(font < fonts.size() ? fonts.get(font) : null);
                SheetData.SheetColumn column = new SheetData.SheetColumn();
                column.alignment = new SheetData.Alignment();
                column.formatId = numFmtId != null ? Integer.parseInt(numFmtId) : 0;
                // The part's own numFmt wins; otherwise POI's built-in table for the id is used,
                // so id 0 gives "General".
                column.formatCode = numFmts.containsKey(column.formatId) ? numFmts.get(column.formatId)
                        : BuiltinFormats.getBuiltinFormat(column.formatId);
                column.appearance = new CellStyle2();
                column.appearance.fill = fill < fills.size() ? fills.get(fill) : null;
                // Without an alignment element text runs on into empty neighbours and stays
                // bottom-aligned.
                column.appearance.clipToCell = false;
                // A borderId past the list gives seven empty slots, that is no borders.
                LineStyle[] lines = border < borders.size() ? borders.get(border) : new LineStyle[7];
                column.appearance.leftBorder = lines[0];
                column.appearance.rightBorder = lines[1];
                column.appearance.topBorder = lines[2];
                column.appearance.bottomBorder = lines[3];
                column.appearance.diagonalDown = lines[5];
                column.appearance.diagonalUp = lines[6];
                if (nav.toElement(VTDNav.FIRST_CHILD, "alignment")) {
                    String h = attr(nav, "horizontal");
                    String v = attr(nav, "vertical");
                    // "centerContinuous" is treated as plain center; anything unlisted or absent
                    // is 0, the default.
                    column.alignment.horizontal = "left".equals(h) ? 1 : "right".equals(h) ? 2
                            : "center".equals(h) || "centerContinuous".equals(h) ? 3 : "fill".equals(h) ? 4
                            : "justify".equals(h) ? 5 : "distributed".equals(h) ? 6 : 0;
                    // Vertical alignment defaults to bottom when absent or not "top" or "center".
                    column.appearance.verticalAlign = "top".equals(v) ? TextLayoutStyle.ALIGN_TOP
                            : "center".equals(v) ? TextLayoutStyle.ALIGN_CENTER : TextLayoutStyle.ALIGN_BOTTOM;
                    // Wrapped text is kept inside the cell.
                    column.appearance.clipToCell = "1".equals(attr(nav, "wrapText")) || "true".equals(attr(nav, "wrapText"));
                    nav.toElement(VTDNav.PARENT);
                }
                alignments.columns.add(column);
            }
        } catch (Exception e) {
            // A failure keeps the formats read so far; later xf indexes then return null through
            // getStyle and getStyleAt.
            context.reportError(DocError.PARSE_FAILED, "styles.xml", e);
        }
    }

    /** The DrawingML preset (ColorMath's numbering) that draws each patternType after solid (StyleSheet2.PATTERNS). */
    private static final int[] PATTERN_PRESETS = {7, 10, 4, 24, 23, 15, 16, 45, 41, 20, 19, 13, 14, 43, 47, 3, 2};

    /** Excel's theme colour indexes: the colour map's names for the theme's clrScheme slots. */
    private static final String[] THEME_COLORS = {"bg1", "tx1", "bg2", "tx2", "accent1", "accent2", "accent3",
            "accent4", "accent5", "accent6", "hlink", "folHlink"};

    /**
     * The colour of a colour element of the styles part (color, fgColor, rgbColor ...) as ARGB:
     * its rgb, its indexed colour (the palette, else the legacy one) or its theme colour (through
     * the workbook's theme as the drawings' colours, getColors), under its tint (lighter above 0,
     * darker below); null for the automatic colour or none.
     */
    private Integer color(VTDNav nav, int[] palette) throws Exception {
        // Checked in order rgb, indexed, theme; the first present wins.
        String rgb = attr(nav, "rgb");
        String indexed = attr(nav, "indexed");
        String theme = attr(nav, "theme");
        String tint = attr(nav, "tint");
        TreeNode node = new TreeNode();
        double shift = tint != null ? Double.parseDouble(tint) : 0;
        if (shift != 0) {
            // Excel's tint moves the luminance towards white (a:tint) or black (a:shade)
            TreeNode modifier = new TreeNode();
            modifier.name = shift > 0 ? "tint" : "shade";
            // The tint's size becomes the modifier's value in thousandths of a percent: tint 0.4
            // gives tint 60000, tint -0.25 gives shade 75000.
            modifier.putAttribute("val", String.valueOf(Math.round((1 - Math.abs(shift)) * 100000)));
            node.putChild(modifier.name, modifier);
        }
        String hex = null;
        if (rgb != null) {
            // Only the last six hex digits are kept, so "FF4472C4" becomes "4472C4"; the alpha is
            // forced opaque below.
            hex = rgb.length() > 6 ? rgb.substring(rgb.length() - 6) : rgb;
        } else if (indexed != null) {
            hex = FontRecord.color(Integer.parseInt(indexed), palette);
        } else if (theme != null && Integer.parseInt(theme) < THEME_COLORS.length) {
            node.putAttribute("val", THEME_COLORS[Integer.parseInt(theme)]);
            ParseContext colors = getColors();
            // The tint node doubles as the scheme-colour node, so its tint or shade modifier is
            // applied while the theme colour is resolved.
            String color = ColorConverter.resolveSchemeColor(node, colors.getColorMap(), null, colors.getTheme());
            return color != null ? Color.parseColor(color) : null;
        }
        // The tint modifiers are applied to the opaque RGB value here; an element with none of
        // rgb, indexed or theme yields null.
        return hex != null ? ColorConverter.applyColorTransforms((int) Long.parseLong(hex, 16) | 0xff000000, node) : null;
    }

    /** The colour of the element's child of that name, or null. */
    private Integer childColor(VTDNav nav, String name, int[] palette) throws Exception {
        // When the child is missing the cursor has not moved, so no step back is needed.
        if (!nav.toElement(VTDNav.FIRST_CHILD, name)) {
            return null;
        }
        Integer color = color(nav, palette);
        // Returns to the parent so the caller's iteration continues from where it was.
        nav.toElement(VTDNav.PARENT);
        return color;
    }

    /**
     * A cell border's line in its style (StyleSheet2.BORDERS: thin, medium and thick widths;
     * dashes and dots; double as two lines).
     */
    private static LineStyle line(int style, int color) {
        LineStyle line = new LineStyle();
        // Styles 5 and 6 are 3 wide; 2, 8, 10 and 12 on are 2; the rest 1. Style 3, for example,
        // is a width-1 "dash" line.
        line.width = style == 5 || style == 6 ? 3 : style == 2 || style == 8 || style == 10 || style >= 12 ? 2 : 1;
        line.dashPreset = new String[] {null, null, null, "dash", "sysDash", null, null, "sysDot", "dash", "dashDot",
                "dashDot", "lgDashDotDot", "lgDashDotDot", "dashDot"}[style];
        // Style 6 alone is drawn as a compound double line.
        line.compound = style == 6 ? "dbl" : null;
        line.fill = new SolidFill(color);
        return line;
    }

    /** The attribute's value, whitespace-normalized (VTDNav.toNormalizedString), or null; XlsxCell reads its cells' by it too. */
    static String attr(VTDNav nav, String name) throws Exception {
        // getAttrVal returns -1 when the attribute is absent.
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
        // Null for a negative index, one past the table, or an xf whose font id was out of range.
        return xf >= 0 && xf < styles.size() ? styles.get(xf) : null;
    }

    /** The horizontal alignment of each cell format. */
    public SheetData getAlignments() {
        return alignments;
    }

    public String getSharedString(int index) {
        // Null both before shared strings are loaded and for an index the provider does not have.
        StringItemNode node = sharedStrings != null ? sharedStrings.getSharedString(index) : null;
        return node != null ? node.getText() : null;
    }

    public InputStream openPart(String name) {
        return source.openStream(name);
    }

    public NamedElementAccessor getSheetRelationships(String part) {
        // Builds the relationships part path beside the part: "xl/worksheets/sheet1.xml" gives
        // "xl/worksheets/_rels/sheet1.xml.rels".
        int slash = part.lastIndexOf('/');
        return readRelationships(part.substring(0, slash + 1) + "_rels/" + part.substring(slash + 1) + ".rels");
    }

    /** The workbook's theme (the part its relationship of type theme names), read once; null without one. */
    public synchronized ThemeDefinition getTheme() {
        if (themeRead) {
            return theme;
        }
        // Set before reading so a failed read is not retried; later calls return the null theme.
        themeRead = true;
        NamedElementAccessor rels = readRelationships("xl/_rels/workbook.xml.rels");
        String part = null;
        for (TreeNode rel : rels.namedChildren != null ? rels.namedChildren.values() : new ArrayList<TreeNode>()) {
            String type = rel.getAttribute("Type");
            String target = rel.getAttribute("Target");
            // Any relationship whose type ends in "/theme" counts; if there are several, the last
            // one found wins. Targets resolve against xl/ as sheet targets do.
            if (type != null && type.endsWith("/theme") && target != null) {
                part = target.startsWith("/") ? target.substring(1) : "xl/" + target;
            }
        }
        InputStream in = openPart(part);
        if (in != null) {
            try (InputStream stream = in) {
                // The theme parser takes its own fresh context; only the resulting ThemeDefinition
                // is kept.
                TreeNode result = parse(stream, new ThemeRootHandler(new PptxContext()));
                theme = result instanceof ThemeDefinition ? (ThemeDefinition) result : null;
            } catch (Exception e) {
                context.reportError(DocError.PARSE_FAILED, part, e);
            }
        }
        return theme;
    }

    /**
     * The workbook's theme with Excel's fixed colour map (tx1 is dk1, bg1 lt1, tx2 dk2, bg2 lt2),
     * through which its cell formats, charts and shapes resolve their colours; made once.
     */
    public synchronized ParseContext getColors() {
        if (colors == null) {
            // Excel fixes these mappings rather than reading them from a part, so the map is built
            // here.
            TreeNode map = new TreeNode();
            for (String[] slot : new String[][] {{"tx1", "dk1"}, {"bg1", "lt1"}, {"tx2", "dk2"}, {"bg2", "lt2"}}) {
                map.putAttribute(slot[0], slot[1]);
            }
            // getTheme() is called within this synchronized method; both lock the same object, so
            // the reentrant lock lets it through.
            colors = new ParseContext(getTheme(), map, null);
        }
        return colors;
    }

    /**
     * The plug-in's default table styles (assets style/default_tableStyles.xml, which the slides
     * read too), where a drawing's table looks its tableStyleId up; read once, null without the
     * host's assets.
     */
    public synchronized TreeNode getTableStyles() {
        if (!tableStylesRead) {
            // Marked read first, so a failed or missing asset is attempted only once.
            tableStylesRead = true;
            android.app.Activity activity = context.host != null ? context.host.getActivity() : null;
            // With no host activity the stream is null, which try-with-resources skips closing,
            // and tableStyles stays null.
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
        // finish() is called after parse() so the handler can complete its result before
        // getResult() is read.
        parser.finish(handler);
        return handler.getResult();
    }

    /**
     * Writes the package to the file: the edited sheets and the shared strings anew, every
     * other part as it is. The file is replaced only once it is whole.
     */
    public void save(File target) throws Exception {
        // Entry names are listed first and the source zip closed before writing, so the output
        // copies entries through the source streams rather than through this handle.
        ArrayList<String> names = new ArrayList<String>();
        ZipFile zip = new ZipFile(path);
        if (zip.open() != 8) {
            throw new IOException("not a readable package: " + path);
        }
        for (app.zip.ZipEntry entry : zip.getEntries()) {
            names.add(entry.getName());
        }
        zip.close();
        // Written beside the target as "<target>.part"; a failure midway leaves the target
        // untouched.
        File part = new File(target.getPath() + ".part");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(part))) {
            for (String name : names) {
                // Entries keep the original order and names; only the content of edited sheets and
                // the shared strings changes.
                out.putNextEntry(new ZipEntry(name));
                SheetAdapter sheet = sheetOfPart(name);
                if (sheet != null && sheet.hasEdits()) {
                    // All row blocks are loaded before saving, so rows never shown still reach the
                    // rewritten part.
                    sheet.readAllBlocks();
                    if (!sheet.save(out, null)) {
                        throw new DocException(DocError.SAVE_FAILED, name);
                    }
                } else if (name.equals(sharedStrings.getPartName())) {
                    sharedStrings.flush(out);
                } else {
                    // A part with no stream is written as an empty entry by copy().
                    copy(source.openStream(name), out);
                }
                out.closeEntry();
            }
        }
        // If the first rename fails, for example because the target exists, the target is deleted
        // and the rename tried once more.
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
            // Matched against the part path each adapter was built with, as resolved when the
            // workbook was opened.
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
            FileUtils2.copyStream(in, out);
        } finally {
            // The input is closed here; the output stays open for the remaining entries.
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
        // Edits put new text in the shared strings and store its index in the cell.
        return sharedStrings;
    }

    /** The rows of the sheet on screen: an edit finds its row there. */
    @Override
    public RecordCellSink getRowView() {
        SheetAdapter sheet = (SheetAdapter) getSheetAt(activeSheet);
        // Null when the active index points at no sheet.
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
        // Only the position and count are kept; sheets are not reopened from the bundle.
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
            // The first sheet with an exactly equal name wins; -1 when none does.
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
        // Set first, so readers checking isClosed() stop before the sheets and source are torn
        // down.
        closed = true;
        for (SheetAdapter sheet : sheets) {
            sheet.close();
        }
        source.destroy();
    }
}
