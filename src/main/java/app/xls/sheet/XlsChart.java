package app.xls.sheet;

import app.excel.sst.WorkbookStream;
import app.excel.sst.records.SheetRecord;
import app.office.core.xls.records.MultiRkRecord;
import app.office.core.xls.rows.CellRecord;
import app.office.core.xls.rows.RowSource;
import app.office.excel.io.RecordInput;
import app.office.xls.model.record.FontRecord;
import app.office.xls.model.record.ShapeGeometry;
import app.office.xls.stream.RecordStream;
import biff.style.ArtRecordHeader;
import biff.style.CellRef;
import biff.style.FormulaTokens;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.ss.util.AreaReference;
import org.apache.poi.ss.util.CellReference;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A chart substream (BOF of type chart to its EOF), embedded after its sheet's drawing and OBJ
 * records or standing as a chart sheet: its frames (ChartShapeProps), its series (AI formulas,
 * SERIESTEXT names, cached NUMBER/LABEL values, the series fill), its category axis (ChartAxis),
 * its value axis's VALUERANGE and AXS block (number format, gridlines), its title, the fonts of its
 * axes, legend and title (FONTX) and the type record of its first chart group. It is written as a DrawingML chart part
 * (c:chartSpace), which the sheet reader parses as it parses an .xlsx chart part.
 */
public class XlsChart extends ExcelPart {
    public static final int BOF = 0x809, EOF = 0x0A, CHART = 0x1002, SERIES = 0x1003, DATAFORMAT = 0x1006,
            AREAFORMAT = 0x100A, SERIESTEXT = 0x100D, LEGEND = 0x1015, BAR = 0x1017, LINE = 0x1018, PIE = 0x1019,
            AREA = 0x101A, SCATTER = 0x101B, AXIS = 0x101D, FRAME = 0x1032, PLOTAREA = 0x1035, RADAR = 0x103E,
            AI = 0x1051, SIINDEX = 0x1065, NUMBER = 0x203, LABEL = 0x204, MSODRAWING = 0xEC, CLIENT_ANCHOR = 0xF010,
            SHAPE = 0xF004, FOPT = 0xF00B, VALUERANGE = 0x101F, TEXT = 0x1025, OBJECTLINK = 0x1027, FONTX = 0x1026;

    /** One SERIES block: its name, its AI formulas and its points (cached, or read from the cells). */
    public static class Series {
        public String name;
        /** Formula text by AI id: 0 name, 1 values, 2 categories, 3 bubble sizes. */
        public String[] formulas = new String[4];
        /** Point texts by SIINDEX kind (1 values, 2 categories) and point index. */
        public List<TreeMap<Integer, String>> points = new ArrayList<TreeMap<Integer, String>>();
        public ShapeGeometry fill;

        Series() {
            for (int i = 0; i < 4; i++) {
                points.add(new TreeMap<Integer, String>());
            }
        }
    }

    public ChartShapeProps chartFrame;
    public ChartShapeProps plotFrame;
    public ChartAxis categoryAxis;
    /** The type record of the first chart group (BAR, LINE, PIE ...) and its flags word. */
    public int groupType;
    public int groupFlags;
    public boolean legend;
    /** The CHART record's size in points. */
    public int width;
    public int height;
    public final List<Series> series = new ArrayList<Series>();
    /**
     * The value axis's VALUERANGE (the last one: a scatter's first is its x axis): minimum, maximum,
     * major and minor unit, and its flags (bits 0 to 3: each of them automatic); null when there is none.
     */
    public double[] valueRange;
    public int valueRangeFlags;
    /** The chart title: the SERIESTEXT of the TEXT block whose OBJECTLINK links it to the chart; null for none. */
    public String title;
    /** The value axis's AXS block (tick marks, label position, FONTX) after its VALUERANGE; null when there is none. */
    public ChartSeries valueAxis;
    /** The FONTX font indexes of the legend's and the title's text; -1 for none. */
    public int legendFont = -1;
    public int titleFont = -1;
    /** The workbook's FONT records, which FONTX indexes name; set before the chart is written. */
    public List<FontRecord> fonts;
    /** The codes of the workbook's FORMAT records by index, which IFMT names beside the built-in ones; set before writing. */
    public Map<Integer, String> formats;
    /** The OfficeArt client anchor (col1, dx1, row1, dy1, col2, dx2, row2, dy2, pib); null for a chart sheet. */
    public int[] anchor;

    /** Reads from the chart's BOF record to its EOF. */
    @Override
    public boolean parse(RecordStream strm) {
        // Anything but the chart's BOF at the cursor leaves the part unread.
        if (strm.readRecord(BOF) == null) {
            return false;
        }
        boolean plot = false;
        int kind = 1;
        String label = null;
        int font = -1;
        while (!strm.isEof()) {
            int type = strm.peekType();
            if (type == EOF) {
                strm.next();
                return true;
            } else if (type == FRAME) {
                // The first frame before PLOTAREA is the chart's and the first after it is the
                // plot area's; any later frame is parsed and dropped.
                ChartShapeProps props = new ChartShapeProps();
                if (!props.parse(strm)) {
                    continue;
                }
                if (plot && plotFrame == null) {
                    plotFrame = props;
                } else if (chartFrame == null && !plot) {
                    chartFrame = props;
                }
            } else if (type == AXIS && categoryAxis == null) {
                // Only the first AXIS block becomes the category axis; a later AXIS record falls
                // through to the plain-record branch below.
                ChartAxis axis = new ChartAxis();
                if (axis.parse(strm)) {
                    categoryAxis = axis;
                } else if (strm.peekType() == AXIS) {
                    // When the block fails and its AXIS record is still at the cursor, that record
                    // is stepped over so the loop moves on.
                    strm.next();
                }
            } else if (type == SERIES) {
                readSeries(strm);
            } else {
                RecordInput r = strm.next();
                if (r == null) {
                    break;
                }
                if (type == CHART) {
                    // The 8 bytes before the size are skipped; each size keeps the high 16 bits,
                    // the whole points: 0x01E08000 >> 16 = 480.
                    r.skip(8);
                    width = (int) (r.readUInt() >> 16);
                    height = (int) (r.readUInt() >> 16);
                } else if (type == PLOTAREA) {
                    plot = true;
                } else if (type == LEGEND) {
                    legend = true;
                } else if (type == VALUERANGE && r.readInt() >= 42) {
                    // 42 bytes are four doubles (32), 8 skipped bytes and the 2-byte flags. A
                    // later VALUERANGE overwrites this one, and the AXS block after it is read at
                    // once.
                    valueRange = new double[] {r.readDouble(), r.readDouble(), r.readDouble(), r.readDouble()};
                    r.skip(8);
                    valueRangeFlags = r.readUShort();
                    valueAxis = new ChartSeries();
                    valueAxis.parse(strm);
                } else if (type == TEXT) {
                    // A TEXT record starts a new text block, so a title takes only the SERIESTEXT
                    // and FONTX of its own block.
                    label = null;
                    font = -1;
                } else if (type == FONTX) {
                    // a text block's font; the first after the LEGEND record is the legend's
                    font = r.readUShort();
                    // Only the first FONTX after LEGEND sets legendFont; a FONTX before LEGEND
                    // leaves it at -1.
                    legendFont = legend && legendFont < 0 ? font : legendFont;
                } else if (type == SERIESTEXT) {
                    r.skip(2);
                    // 2 bytes are skipped, then a one-byte character count is read.
                    label = chars(r, r.readUByte());
                } else if (type == OBJECTLINK && r.readUShort() == 1 && label != null) {
                    // Link kind 1 ties the text to the chart; the last such block sets the title.
                    title = label;
                    titleFont = font;
                } else if (type == SIINDEX) {
                    // SIINDEX picks the points map for the NUMBER and LABEL records after it;
                    // before any SIINDEX they go to values (kind 1). kind < 4 keeps it within the
                    // four maps.
                    kind = r.readUShort();
                } else if ((type == NUMBER || type == LABEL) && kind < 4) {
                    // The row is the point index and the column the series index; the 2 skipped
                    // bytes are the XF index.
                    int point = r.readUShort();
                    int index = r.readUShort();
                    r.skip(2);
                    String text = type == NUMBER ? number(r.readDouble()) : chars(r, r.readUShort());
                    // Points of a series not yet read are dropped.
                    if (index < series.size()) {
                        series.get(index).points.get(kind).put(point, text);
                    }
                } else if (groupType == 0 && (type == BAR || type == LINE || type == PIE || type == AREA
                        || type == SCATTER || type == RADAR)) {
                    groupType = type;
                    // BAR and PIE have 4 bytes before their flags word; the other types start with
                    // it. When readInt() is under 2, the flags are 0.
                    r.skip(type == BAR ? 4 : type == PIE ? 4 : 0);
                    groupFlags = r.readInt() >= 2 ? r.readUShort() : 0;
                }
            }
        }
        // Running out of records before EOF still counts as a read chart.
        return true;
    }

    /** A SERIES record and its block: AI formulas, SERIESTEXT, the series' own AREAFORMAT. */
    private void readSeries(RecordStream strm) {
        // This consumes the SERIES record itself; the loop then reads its BEGIN..END block and
        // stops when depth is back at 0. If the next record is not BEGIN, only that one record is
        // taken.
        strm.next();
        Series s = new Series();
        series.add(s);
        int depth = 0;
        boolean wholeSeries = false;
        int ai = -1;
        do {
            int type = strm.peekType();
            RecordInput r = strm.next();
            if (r == null) {
                return;
            }
            if (type == RecordStream.BEGIN) {
                depth++;
            } else if (type == RecordStream.END) {
                depth--;
            } else if (type == AI) {
                // ai keeps the id of the last AI record, so a SERIESTEXT counts as the name only
                // after the name's AI.
                ai = r.readUByte();
                r.skip(5);
                // An empty formula (cce 0) leaves its entry null.
                int cce = r.readUShort();
                if (ai < 4 && cce > 0) {
                    FormulaTokens tokens = new FormulaTokens(new CellRef(0, 0, false, false));
                    tokens.read(r, cce);
                    s.formulas[ai] = tokens.toFormula(false);
                }
            } else if (type == SERIESTEXT && ai == 0) {
                r.skip(2);
                s.name = chars(r, r.readUByte());
            } else if (type == DATAFORMAT) {
                // A point index of 0xFFFF marks a format for the whole series; only the first
                // AREAFORMAT after it becomes the fill.
                wholeSeries = r.readUShort() == 0xFFFF;
            } else if (type == AREAFORMAT && wholeSeries && s.fill == null) {
                s.fill = new ShapeGeometry();
                s.fill.read(r);
            }
        } while (depth > 0);
    }

    private static String chars(RecordInput r, int count) {
        // Bit 0 of the flags byte set means 2-byte characters; reading also stops when readInt()
        // reaches 0.
        boolean wide = (r.readUByte() & 1) != 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count && r.readInt() > 0; i++) {
            sb.append(wide ? (char) r.readUShort() : (char) r.readUByte());
        }
        return sb.toString();
    }

    private static String number(double value) {
        // Whole numbers under 1e15 print without a fraction: 3.0 gives "3", 2.5 gives "2.5" and
        // 1e15 gives "1.0E15".
        return value == Math.rint(value) && Math.abs(value) < 1e15 ? String.valueOf((long) value) : String.valueOf(value);
    }

    /**
     * The OfficeArt client anchor in an MSODRAWING record's body (containers are entered), or null;
     * a ninth entry holds the blip index (pib, 1-based; 0 for none) of the shape's FOPT before it.
     */
    public static int[] clientAnchor(RecordInput in) {
        int pib = 0;
        // Each OfficeArt header is 8 bytes; the anchor's 18 bytes are a 2-byte flags word and
        // eight unsigned shorts.
        while (in.readInt() >= 8) {
            ArtRecordHeader header = new ArtRecordHeader();
            header.read(in);
            if (header.type == CLIENT_ANCHOR && in.readInt() >= 18) {
                in.skip(2);
                int[] anchor = new int[9];
                for (int i = 0; i < 8; i++) {
                    anchor[i] = in.readUShort();
                }
                anchor[8] = pib;
                return anchor;
            }
            // A new SHAPE clears pib, so the returned pib comes from the FOPT of the anchor's own
            // shape.
            pib = header.type == SHAPE ? 0 : pib;
            // a FOPT's properties (id, value) stand before its complex data; 0x4104 is the blip index
            int start = in.getPosition();
            // header.instance is the FOPT's property count, and each property takes 6 bytes.
            for (int i = 0; header.type == FOPT && i < header.instance && in.readInt() >= 6; i++) {
                int id = in.readUShort();
                long value = in.readUInt();
                pib = id == 0x4104 ? (int) value : pib;
            }
            // Rewinds to the start of the FOPT body so the skip below passes over all of it,
            // complex data included.
            in.rewind(in.getPosition() - start);
            // OfficeArt containers (0xF000..0xF005) hold records; an atom's body is passed over
            if (header.type > 0xF005 || header.type < 0xF000) {
                // Only a container's header is consumed, so its children are read next; the skip
                // never runs past what readInt() reports.
                in.skip((int) Math.min(header.length, in.readInt()));
            }
        }
        return null;
    }

    /** Fills the values and categories that the substream does not cache from the cells its formulas name. */
    public void readCells(WorkbookStream stream) {
        Map<String, Map<Integer, String>> sheets = new HashMap<String, Map<Integer, String>>();
        for (Series s : series) {
            for (int kind = 0; kind < 3; kind++) {
                String formula = s.formulas[kind];
                // Kind 0 is the name, 1 values, 2 categories. Cached points win over cells, but a
                // name found in the cells replaces one from SERIESTEXT.
                if (formula == null || (kind > 0 && !s.points.get(kind).isEmpty())) {
                    continue;
                }
                AreaReference area;
                try {
                    area = new AreaReference(formula, SpreadsheetVersion.EXCEL97);
                } catch (RuntimeException e) {
                    continue;
                }
                CellReference[] refs = area.getAllReferencedCells();
                // The sheet comes from the first cell; cells is null when no sheet of that name
                // was found.
                Map<Integer, String> cells = cells(stream, refs[0].getSheetName(), sheets);
                for (int i = 0; i < refs.length && cells != null; i++) {
                    String text = cells.get(refs[i].getRow() << 14 | refs[i].getCol());
                    if (kind == 0 && text != null) {
                        s.name = text;
                    } else if (kind > 0 && text != null) {
                        // Points are keyed by position in the area, in getAllReferencedCells
                        // order, not by row.
                        s.points.get(kind).put(i, text);
                    }
                }
            }
        }
    }

    /** The texts of a sheet's cells by row << 14 | column, read once per sheet. */
    private static Map<Integer, String> cells(WorkbookStream stream, String sheet, Map<String, Map<Integer, String>> read) {
        // Each sheet is looked up and read once; a name that was not found is cached as null too.
        if (read.containsKey(sheet)) {
            return read.get(sheet);
        }
        int bof = -1;
        for (SheetRecord record : stream.getBiffContext().sheetRecords) {
            if (record.title != null && record.title.equals(sheet)) {
                // The last sheet record with that title wins.
                bof = (int) record.extra;
            }
        }
        final Map<Integer, String> cells = bof < 0 ? null : new HashMap<Integer, String>();
        read.put(sheet, cells);
        if (cells != null) {
            RowSource.read(stream, bof, null, new RowSource.Listener() {
                @Override
                public void addRow(int row, app.office.core.xls.records.RowInfoRecord info, TreeMap<Integer, CellRecord> cols) {
                    for (CellRecord cell : cols != null ? cols.values() : new ArrayList<CellRecord>()) {
                        if (cell.record instanceof MultiRkRecord) {
                            MultiRkRecord rk = (MultiRkRecord) cell.record;
                            for (int i = 0; i < rk.values.size(); i++) {
                                // A MULRK covers consecutive columns from columnIndex. Key
                                // example: row 2, column 3 gives 2 << 14 | 3 = 32771; 14 bits hold
                                // columns up to 16383.
                                cells.put(row << 14 | (cell.columnIndex + i), number(rk.values.get(i)));
                            }
                        } else if (cell.getValueType() != 8) {
                            String text = cell.getCachedFormulaResultType() == 2 ? number(cell.getNumericValue())
                                    : cell.getDisplayText();
                            if (text != null) {
                                cells.put(row << 14 | cell.columnIndex, text);
                            }
                        }
                    }
                }

                @Override
                public void onBlankRows(int from, int to) {
                }
            });
        }
        return cells;
    }

    /** Writes c:chart (plot area with its chart group, series and axes, legend) under a c:chartSpace. */
    @Override
    public int writeXml(Document doc, Element chartSpace) {
        Element chart = add(doc, chartSpace, "c:chart", null);
        if (title != null) {
            Element titleNode = add(doc, chart, "c:title", null);
            Element p = add(doc, add(doc, add(doc, titleNode, "c:tx", null), "c:rich", null), "a:p", null);
            add(doc, add(doc, p, "a:r", null), "a:t", null).setTextContent(title);
            textProps(doc, titleNode, titleFont);
        }
        // With no title, the chart marks the automatic title as deleted.
        add(doc, chart, "c:autoTitleDeleted", title != null ? "0" : "1");
        Element plotArea = add(doc, chart, "c:plotArea", null);
        boolean pie = groupType == PIE, scatter = groupType == SCATTER;
        String name = groupType == LINE ? "c:lineChart" : pie ? "c:pieChart" : groupType == AREA ? "c:areaChart"
                : scatter ? "c:scatterChart" : groupType == RADAR ? "c:radarChart" : "c:barChart";
        Element group = add(doc, plotArea, name, null);
        // A chart with no group type record (groupType 0) is written as a bar chart. For bars, bit
        // 0 means horizontal, bit 2 100% stacked and bit 1 stacked; bit 2 is tested first.
        if (groupType == BAR || groupType == 0) {
            add(doc, group, "c:barDir", (groupFlags & 1) != 0 ? "bar" : "col");
            add(doc, group, "c:grouping", (groupFlags & 4) != 0 ? "percentStacked" : (groupFlags & 2) != 0 ? "stacked" : "clustered");
        } else if (groupType == LINE || groupType == AREA) {
            // For lines and areas, bit 1 means 100% stacked and bit 0 stacked.
            add(doc, group, "c:grouping", (groupFlags & 2) != 0 ? "percentStacked" : (groupFlags & 1) != 0 ? "stacked" : "standard");
        }
        for (int i = 0; i < series.size(); i++) {
            Series s = series.get(i);
            Element ser = add(doc, group, "c:ser", null);
            add(doc, ser, "c:idx", String.valueOf(i));
            add(doc, ser, "c:order", String.valueOf(i));
            if (s.name != null) {
                add(doc, add(doc, ser, "c:tx", null), "c:v", null).setTextContent(s.name);
            }
            if (s.fill != null && !s.fill.auto && !s.fill.hidden) {
                s.fill.writeXml(doc, add(doc, ser, "c:spPr", null));
            }
            if (!s.points.get(2).isEmpty()) {
                // A scatter's categories are its x values, so they go out as numbers under c:xVal.
                Element ref = add(doc, add(doc, ser, scatter ? "c:xVal" : "c:cat", null), scatter ? "c:numRef" : "c:strRef", null);
                cache(doc, ref, scatter ? "c:numCache" : "c:strCache", s.formulas[2], s.points.get(2));
            }
            Element ref = add(doc, add(doc, ser, scatter ? "c:yVal" : "c:val", null), "c:numRef", null);
            cache(doc, ref, "c:numCache", s.formulas[1], s.points.get(1));
        }
        if (!pie) {
            // Axis ids come in pairs, 500 and 1500 when there is no category axis; each axis names
            // the other in c:crossAx.
            int cat = categoryAxis != null ? categoryAxis.axisId : 500, val = cat + 1000;
            add(doc, group, "c:axId", String.valueOf(cat));
            add(doc, group, "c:axId", String.valueOf(val));
            Element catAx = add(doc, plotArea, scatter ? "c:valAx" : "c:catAx", null);
            if (categoryAxis != null) {
                categoryAxis.writeXml(doc, catAx);
                textProps(doc, catAx, categoryAxis.series != null ? categoryAxis.series.font : -1);
            } else {
                add(doc, catAx, "c:axId", String.valueOf(cat));
                add(doc, catAx, "c:delete", "0");
                add(doc, catAx, "c:axPos", "b");
            }
            add(doc, catAx, "c:crossAx", String.valueOf(val));
            // the value axis: its bounds and units from VALUERANGE where they are not automatic
            Element valAx = add(doc, plotArea, "c:valAx", null);
            add(doc, valAx, "c:axId", String.valueOf(val));
            Element scaling = add(doc, valAx, "c:scaling", null);
            String[] names = {"c:min", "c:max", "c:majorUnit", "c:minorUnit"};
            // Counts down so c:max comes before c:min, the order c:scaling takes; a set flag bit
            // leaves that bound automatic.
            for (int i = 1; valueRange != null && i >= 0; i--) {
                if ((valueRangeFlags & 1 << i) == 0) {
                    add(doc, scaling, names[i], number(valueRange[i]));
                }
            }
            add(doc, valAx, "c:delete", "0");
            // Horizontal bars put the value axis along the bottom.
            add(doc, valAx, "c:axPos", (groupFlags & 1) != 0 && groupType == BAR ? "b" : "l");
            add(doc, valAx, "c:crossAx", String.valueOf(cat));
            if (valueAxis != null) {
                // A workbook FORMAT code for the index wins over the built-in one; an index known
                // to neither writes no c:numFmt.
                String code = valueAxis.numberFormat < 0 ? null : formats != null && formats.containsKey(valueAxis.numberFormat)
                        ? formats.get(valueAxis.numberFormat) : BuiltinFormats.getBuiltinFormat(valueAxis.numberFormat);
                if (code != null) {
                    Element numFmt = add(doc, valAx, "c:numFmt", null);
                    numFmt.setAttribute("formatCode", code);
                    numFmt.setAttribute("sourceLinked", "0");
                }
                valueAxis.writeXml(doc, valAx);
                textProps(doc, valAx, valueAxis.font);
            }
            // The units follow all the other content of c:valAx.
            for (int i = 2; valueRange != null && i < 4; i++) {
                if ((valueRangeFlags & 1 << i) == 0) {
                    add(doc, valAx, names[i], number(valueRange[i]));
                }
            }
        }
        // The plot area's frame goes after its groups and axes, and the chart's frame after
        // c:chart.
        if (plotFrame != null) {
            plotFrame.writeXml(doc, plotArea);
        }
        if (legend) {
            Element legendNode = add(doc, chart, "c:legend", null);
            add(doc, legendNode, "c:legendPos", "r");
            textProps(doc, legendNode, legendFont);
        }
        if (chartFrame != null) {
            chartFrame.writeXml(doc, chartSpace);
        }
        return 0;
    }

    private static void cache(Document doc, Element ref, String name, String formula, TreeMap<Integer, String> points) {
        if (formula != null) {
            add(doc, ref, "c:f", null).setTextContent(formula);
        }
        Element cache = add(doc, ref, name, null);
        // ptCount is the last point index plus 1, so gaps count: points 0 and 2 give 3.
        add(doc, cache, "c:ptCount", String.valueOf(points.isEmpty() ? 0 : points.lastKey() + 1));
        for (Map.Entry<Integer, String> point : points.entrySet()) {
            Element pt = add(doc, cache, "c:pt", null);
            pt.setAttribute("idx", String.valueOf(point.getKey()));
            add(doc, pt, "c:v", null).setTextContent(point.getValue());
        }
    }

    /**
     * A c:txPr whose text size (a:defRPr sz, hundredths of a point) and weight (b) are those of the
     * FONT record a FONTX index names (0 to 3, then from 5 on: index 4 is not used); none for an unknown font.
     */
    private void textProps(Document doc, Element parent, int font) {
        // FONTX indexes skip 4, so index 5 names fonts[4].
        int index = font >= 4 ? font - 1 : font;
        if (fonts == null || index < 0 || index >= fonts.size()) {
            return;
        }
        Element p = add(doc, add(doc, parent, "c:txPr", null), "a:p", null);
        Element props = add(doc, add(doc, p, "a:pPr", null), "a:defRPr", null);
        // FONT height is in twentieths of a point, and × 5 gives hundredths: 240 becomes 1200,
        // which is 12 pt.
        props.setAttribute("sz", String.valueOf(fonts.get(index).height * 5));
        props.setAttribute("b", fonts.get(index).bold ? "1" : "0");
    }

    private static Element add(Document doc, Element parent, String name, String val) {
        Element e = doc.createElement(name);
        parent.appendChild(e);
        if (val != null) {
            e.setAttribute("val", val);
        }
        return e;
    }

    /** The chart as the bytes of a chart part (c:chartSpace). */
    public byte[] toPart() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element space = doc.createElement("c:chartSpace");
        // Elements are created without namespaces, so these attributes are what bind the c: and a:
        // prefixes in the output.
        space.setAttribute("xmlns:c", "http://schemas.openxmlformats.org/drawingml/2006/chart");
        space.setAttribute("xmlns:a", "http://schemas.openxmlformats.org/drawingml/2006/main");
        doc.appendChild(space);
        writeXml(doc, space);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }
}
