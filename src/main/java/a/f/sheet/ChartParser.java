/*
 * Reads a DrawingML chart part into a DataSource that the chart view can draw. loadBytes or
 * loadStream parses the XML once into a VTD navigator and an XPath cursor, both kept in fields.
 * getChart and createComponent then build a fresh DataSource from that state: the title and legend
 * are read by XPath, and each plot-area child is walked with the navigator. Every reader moves the
 * shared navigator down into children and back up to where it started, so the plot-area loop can
 * keep stepping through its XPath matches. clear releases the parsed document, after which a new
 * load is needed.
 */
package a.f.sheet;

import app.document.chart.model.ChartAxis;
import app.drawing.chart.model.ChartModel;
import app.drawing.chart.model.ChartData;
import app.ooxml.charting.model.ChartPalette;
import app.drawing.chart.model.DataSource;
import app.drawing.chart.model.LabelPosition;
import app.document.chart.model.Legend;
import app.document.chart.model.PlotArea;
import app.document.chart.model.TitleConfig;
import app.document.format.ValueFormat;
import app.document.convert.ChartFormats;
import com.ximpleware.XPathParseException;
import com.ximpleware.ParseException;
import com.ximpleware.VTDNav;
import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import com.ximpleware.EncodingException;
import com.ximpleware.VTDGen;
import com.ximpleware.EntityException;
import com.ximpleware.EOFException;
import com.ximpleware.XPathEvalException;
import app.document.util.DocException;
import app.drawing.shape.ColorFill;
import app.drawing.shape.SolidFill;
import app.drawing.shape.LineStyle;
import com.quaviza.cchart.component.ChartLayout;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Parser that reads chart.xml files with DrawingML chart content.
 */
public class ChartParser {
    
    // XML paths, tags and attribute names used while parsing.
    private String providerName = "ChartPrvd";
    /**
     * VTD parser, created on the first load and reused by later loads; clear sets it back to null.
     */
    private VTDGen docReader = null;
    /**
     * Navigator over the parsed document that every reader moves; it stays null until a load
     * succeeds and is set to null again by clear.
     */
    private VTDNav tree = null;
    /**
     * The one XPath cursor, bound to tree with the c, a and r prefixes declared; each selectXPath
     * on it replaces the expression being walked.
     */
    private AutoPilot cursor = null;
    /**
     * Only the text of a run is read, and findTextAt takes the first match that has text, so a
     * title split over several runs yields just its first run.
     */
    private String titlePath = "/c:chartSpace/c:chart/c:title/c:tx/c:rich/a:p/a:r/a:t";
    private String titleOverlayPath = "/c:chartSpace/c:chart/c:title/c:overlay";
    
    private String plotAreaPath = "/c:chartSpace/c:chart/c:plotArea";
    private String legendPath = "/c:chartSpace/c:chart/c:legend";
    // chart types
    private String areaChartTag = "c:areaChart";
    private String area3DChartTag = "c:area3DChart";
    private String lineChartTag = "c:lineChart";
    private String line3DChartTag = "c:line3DChart";
    private String stockChartTag = "c:stockChart";
    private String radarChartTag = "c:radarChart";
    private String scatterChartTag = "c:scatterChart";
    private String pieChartTag = "c:pieChart";
    private String pie3DChartTag = "c:pie3DChart";
    private String doughnutChartTag = "c:doughnutChart";
    private String barChartTag = "c:barChart";
    private String bar3DChartTag = "c:bar3DChart";
    private String surfaceChartTag = "c:surfaceChart";
    private String surface3DChartTag = "c:surface3DChart";
    private String bubbleChartTag = "c:bubbleChart";
    private String serTag = "c:ser";
    /**
     * Tag names that readDataLabels looks up under a c:dLbls element; each flag is set from the
     * val attribute of its element.
     */
    private String dLblsTag = "c:dLbls";
    private String showLegendKeyTag = "c:showLegendKey";
    private String showValTag = "c:showVal";
    private String showCatNameTag = "c:showCatName";
    private String showSerNameTag = "c:showSerName";
    private String showPercentTag = "c:showPercent";
    private String showBubbleSizeTag = "c:showBubbleSize";
    private String dLblPosTag = "c:dLblPos";
    
    /**
     * Builds the title and legend by XPath first, then the plot area. The checked XPath and
     * navigation errors from the plot area are printed and leave it unset, while a
     * NumberFormatException from an axis or series reader propagates to the caller. A load must
     * have succeeded first.
     */
    private DataSource buildChart() {
        DataSource src = new DataSource();
        TitleConfig title = readTitle();
        Legend legend = readLegend();
        
        src.setTitle(title);
        src.setLegend(legend);
        
        try {
            PlotArea area = readPlotArea();
            src.setPlotArea(area);
        } catch (XPathParseException e) {
            e.printStackTrace();
        } catch(XPathEvalException e) {
            e.printStackTrace();
        } catch(NavException e) {
            e.printStackTrace();
        }
        // normalize runs last so it sees title, legend and plot area together, and it runs even
        // when the plot area could not be read.
        src.normalize();
        return src;
    }
    
    /**
     * Expects the navigator on a c:catAx element and returns it there. It returns null for a
     * deleted axis, for example c:delete val="1" or val="TRUE", and readPlotArea then skips the
     * axis. Every move to a child is matched by a move to the parent.
     */
    private ChartAxis readCatAx() throws NumberFormatException, NavException {
        String s = null;
        // c:delete
        if (tree.toElement(2, "delete")) {
            s = findAttr("val");
            // The navigator goes back to c:catAx before the early return, so the plot-area loop
            // still finds it where it left it when the axis is dropped.
            tree.toElement(1);
            if (s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("1")))
                return (ChartAxis)null;
        }
        ChartAxis catAxis = new ChartAxis();
        // c:numFmt
        if (tree.toElement(2, "numFmt")) {
            String formatCode = findAttr("formatCode");
            if (formatCode != null)
                catAxis.setFormatCode(formatCode);
            tree.toElement(1);
        }
        // c:title
        if (tree.toElement(2, "title")) {
            // Cleared so the axis title is set only when the full c:tx/a:rich/a:p/a:r/a:t chain
            // exists; only the first run's text is used.
            s = null;
            // c:tx
            if (tree.toElement(2, "tx")) {
                // a:rich
                if (tree.toElement(2, "rich")) {
                    // a:p
                    if (tree.toElement(2, "p")) {
                        // a:r
                        if (tree.toElement(2, "r")) {
                            // a:t
                            if (tree.toElement(2, "t")) {
                                s = readText();
                                tree.toElement(1);
                            }
                            tree.toElement(1);
                        }
                        tree.toElement(1);
                    }
                    tree.toElement(1);
                }
                tree.toElement(1);
            }
            if (s != null)
                catAxis.setTitle(s);
            tree.toElement(1);
        }
        // c:crossAx
        if (tree.toElement(2, "crossAx")) {
            s = findAttr("val");
            if (s != null)
                catAxis.setCrossAx(s);
            tree.toElement(1);
        }
        // c:tickLblSkip
        int tickLblSkip = 1;
        // With no c:tickLblSkip, or no val on it, the step stays 1; a val such as "2" gives 2, and
        // non-numeric text throws NumberFormatException.
        if (tree.toElement(2, "tickLblSkip")) {
            s = findAttr("val");
            try {
                tickLblSkip = s != null ? Integer.parseInt(s) : 1;
            } catch(NumberFormatException e) {
                throw e;
            }
            tree.toElement(1);
        }
        catAxis.setTickLblSkip(tickLblSkip);
        return catAxis;
    }
    
    /**
     * Adds up the val of every c:axId child and returns the sum as text, so vals "10" and "20"
     * give "30" and no c:axId gives "0". A c:axId without val makes parseInt receive null, which
     * throws NumberFormatException.
     */
    private String readAxId() throws NumberFormatException, NavException {
        String s = null;
        int i = 0;
        if (tree.toElement(2, "axId")) {
            s = findAttr("val");
            try {
                i += Integer.parseInt(s);
            } catch (NumberFormatException e) {
                throw e;
            }
            // Moves to the next sibling named axId; when none is left the navigator stays on the
            // last one, and the parent move below returns to the chart element.
            while (tree.toElement(4, "axId")) {
                s = findAttr("val");
                try {
                    i += Integer.parseInt(s);
                } catch(NumberFormatException e) {
                    throw e;
                }
            }
            tree.toElement(1);
        }
        s = String.valueOf(i);
        return s;
    }
    
    /**
     * Reads the legend settings of the chart.
     */
    private Legend readLegend() {
        // c:legendPos
        String vPos = findAttrAt(legendPath + "/c:legendPos", "val");
        // c:overlay
        String vOverlay = findAttrAt(legendPath + "/c:overlay", "val");
        // Overlay stays true unless the val is "false" or "0" in any case. An absent c:overlay
        // or val also counts as true.
        boolean overlay;
        if (vOverlay == null) {
            overlay = true;
        } else {
            overlay = !(vOverlay.equalsIgnoreCase("false") || 
                vOverlay.equalsIgnoreCase("0"));
        }
        // The legend is always made visible with no border. Its position comes from the
        // c:legendPos val, which is null when absent, through ChartFormats.parseLegendPos.
        Legend legend = new Legend();
        legend.setVisible(true);
        legend.setOverlay(overlay);
        legend.setBorder(null);
        legend.setPosition(ChartFormats.parseLegendPos(vPos));
        return legend;
    }
    
    /**
     * Parses c:title element, which represents chart title.
     */
    private TitleConfig readTitle() {
        // As for the legend, the title overlay is read from the val attribute. A missing attribute
        // or element gives overlay true.
        TitleConfig title = new TitleConfig();
        // null when the document has no title run with text; it is stored on the title as it is.
        String text = findTextAt(titlePath);
        String vOverlay = findAttrAt(titleOverlayPath, "val");
        boolean overlay;
        if (vOverlay == null) {
            overlay = true;
        } else {
            overlay = !(vOverlay.equalsIgnoreCase("false") ||
                vOverlay.equalsIgnoreCase("0"));
        }
        title.setText(text);
        title.setOverlay(overlay);
        title.setBorder(null);
        return title;
    }
    
    /**
     * Reads the text of the element the navigator is on, without moving the navigator.
     */
    private String readText() throws NavException {
        String s = null;
        // Returns null when the current element has no text.
        int textIndex = tree.getText();
        if(textIndex != -1) {
            s = tree.toString(textIndex);
        }
        return s;
    }
    
    /**
     * Turns the c:gapWidth percentage into a fraction: val "150" gives 1.5. Without the element
     * the result is 0.0, and an element without val makes parseInt receive null, which throws
     * NumberFormatException.
     */
    private float readGapWidth() throws NumberFormatException, NavException {
        String s = null;
        int i = 0;
        // c:gapWidth
        if (tree.toElement(2, "gapWidth")) {
            s = findAttr("val");
            try {
                i = Integer.parseInt(s);
            } catch(NumberFormatException e) {
                throw e;
            }
            tree.toElement(1);
        }
        float gapWidth = i / 100.0F;
        return gapWidth;
    }
    
    /**
     * Same conversion as readGapWidth for c:overlap: val "-20" gives -0.2, and no element gives
     * 0.0.
     */
    private float readOverlap() throws NumberFormatException, NavException {
        String s = null;
        int i = 0;
        // c:overlap
        if (tree.toElement(2, "overlap")) {
            s = findAttr("val");
            try {
                i = Integer.parseInt(s);
            } catch(NumberFormatException e) {
                throw e;
            }
            tree.toElement(1);
        }
        return i / 100.0F;
    }
    
    /**
     * This func reads a c:plotArea from XML document.
     */
    private PlotArea readPlotArea() throws XPathParseException, XPathEvalException, NavException {
        // Walks the plot area's children in order. Each evalXPath leaves the navigator on the
        // matched child, so the readers called below start from that element. The two flags make
        // the first axis of each kind the primary one and add any later ones as extra axes.
        boolean catAxis = false;
        boolean valAxis = false;
        PlotArea area = new PlotArea();
        // Each chart tag in the plot area fills a ChartModel of its own: once one is added, the next
        // tag takes a new one.
        ChartModel chart = new ChartModel();
        // Nothing inside the loop may call findTextAt or findAttrAt, because they reselect this
        // shared cursor and would restart or end the walk.
        cursor.selectXPath(plotAreaPath + "/*");
        chart.setChartType(0);
        
        while(true) {
            // -1 means no child is left, which ends the loop.
            int index = cursor.evalXPath();
            if(index != -1) {
                // The name of the matched element, compared without regard to case against the
                // chart-type tags and the axis names.
                String tag = tree.toString(index);
                // One model is reused until it has been added, so children such as c:layout, or an
                // axis, leave the same blank model for the next chart-type element.
                if(area.getCharts().contains(chart))
                    chart = new ChartModel();
                if(tag.equalsIgnoreCase("c:catAx")) {
                    ChartAxis cat = readCatAx();
                    // A deleted axis is skipped entirely and does not take the primary slot.
                    if (cat == null)
                        continue;
                    // the first category axis is the primary one
                    if (!catAxis) {
                        area.setCatAxis(cat);
                        catAxis = true;
                    } else {
                        area.addCatAxis(cat);
                    }
                } else if(tag.equalsIgnoreCase("c:valAx")) {
                    ChartAxis val = readValAx();
                    if(val == null)
                        continue;
                    // the first value axis is the primary one
                    if(valAxis == false) {
                        area.setValAxis(val);
                        valAxis = true;
                    } else {
                        area.addValAxis(val);
                    }
                } else if(tag.equalsIgnoreCase(areaChartTag)) {
                    // none 3D area chart
                    chart.setChartType(2);
                    // Each chart-type branch assigns its own type code and reads the series from
                    // the chart element where the navigator now sits, then adds the model.
                    readSeriesList(chart);
                    area.addChart(chart);
                } else if(tag.equalsIgnoreCase(area3DChartTag)) {
                    chart.setChartType(1);
                    readSeriesList(chart);
                    area.addChart(chart);
                } else if(tag.equalsIgnoreCase(lineChartTag)) {
                    // none 3D line chart
                    chart.setChartType(8);
                    readSeriesList(chart);
                    area.addChart(chart);
                } else if(tag.equalsIgnoreCase(line3DChartTag)) {
                    chart.setChartType(7);
                    readSeriesList(chart);
                    area.addChart(chart);
                } else if(tag.equalsIgnoreCase(stockChartTag)) {
                    // stock line chart
                    chart.setChartType(13);
                    readSeriesList(chart);
                    area.addChart(chart);
                } else if(tag.equalsIgnoreCase(radarChartTag)) {
                    chart.setChartType(11);
                    readSeriesList(chart);
                    area.addChart(chart);
                } else if(tag.equalsIgnoreCase(scatterChartTag)) {
                    chart.setChartType(12);
                    readSeriesList(chart);
                    area.addChart(chart);
                } else if(tag.equalsIgnoreCase(pieChartTag)) {
                    chart.setChartType(10);
                    readSeriesList(chart);
                    area.addChart(chart);
                } else if(tag.equalsIgnoreCase(pie3DChartTag)) {
                    chart.setChartType(9);
                    readSeriesList(chart);
                    area.addChart(chart);
                } else if(tag.equalsIgnoreCase(doughnutChartTag)) {
                    chart.setChartType(6);
                    readSeriesList(chart);
                    area.addChart(chart);
                } else if(tag.equalsIgnoreCase(barChartTag)) {
                    // none 3D bar chart
                    chart.setChartType(4);
                    readSeriesList(chart);
                    area.addChart(chart);
                } else if(tag.equalsIgnoreCase(bar3DChartTag)) {
                    chart.setChartType(3);
                    readSeriesList(chart);
                    area.addChart(chart);
                } else if(tag.equalsIgnoreCase(surfaceChartTag)) {
                    // surface chart
                    chart.setChartType(15);
                    readSeriesList(chart);
                    area.addChart(chart);
                } else if(tag.equalsIgnoreCase(surface3DChartTag)) {
                    chart.setChartType(14);
                    readSeriesList(chart);
                    area.addChart(chart);
                } else if(tag.equalsIgnoreCase(bubbleChartTag)) {
                    // bubble chart
                    chart.setChartType(5);
                    readSeriesList(chart);
                    area.addChart(chart);
                }
            } else {
                break;
            }
        }
        // Charts are in the order their elements appear; when neither axis kind is present, the
        // primary axes stay unset.
        return area;
    }
    
    /**
     * Expects the navigator on a chart-type element. It reads the group's data labels, then every
     * c:ser in order, and then grouping, axis ids and spacing. Those last readers look at children
     * of the chart element, which is why the series loop must end with the navigator back on it.
     */
    private void readSeriesList(ChartModel model) throws XPathParseException, XPathEvalException, NavException {
        LabelPosition labels = readDataLabels();
        if (labels != null)
            model.setDataLabels(labels);
        // c:ser
        if (tree.toElement(2, "ser")) {
            ChartData series = new ChartData();
            LabelPosition seriesLabels = readDataLabels();
            if (seriesLabels != null)
                series.setDataLabels(seriesLabels);
            String title = readSeriesText();
            if (title != null)
                series.setTitle(title);
            // readValues never returns null, so values.size() below is safe; a series whose values
            // are not numeric references gets an empty map.
            HashMap<String, String> values = readValues();
            series.setValues(values);
            HashMap<String, String> categories = readCategories();
            // without categories, number the values by their index, from 1
            if (values != null && categories.isEmpty()) {
                for (String key : values.keySet()) {
                    // Keys are the idx strings of the values: keys "0" and "1" get categories "1"
                    // and "2". A key that is not an integer throws NumberFormatException.
                    categories.put(key, String.valueOf(Integer.parseInt(key) + 1));
                }
            }
            series.setCategories(categories);
            series.setOrder(readOrder());
            // One point per value: three c:pt values give an array of three points.
            series.setPoints(readDataPoints(series, values.size()));
            series.setMarker(ChartFormats.parseMarker(readMarkerSymbol()));
            model.addSeries(series);
            // following c:ser siblings
            while (tree.toElement(4, "ser")) {
                ChartData next = new ChartData();
                LabelPosition nextLabels = readDataLabels();
                if (nextLabels != null)
                    next.setDataLabels(nextLabels);
                String nextTitle = readSeriesText();
                if (nextTitle != null)
                    next.setTitle(nextTitle);
                HashMap<String, String> nextValues = readValues();
                next.setValues(nextValues);
                HashMap<String, String> nextCategories = readCategories();
                // without categories, number the values by their index, from 1
                if (nextValues != null && nextCategories.isEmpty()) {
                    for (String key : nextValues.keySet()) {
                        nextCategories.put(key, String.valueOf(Integer.parseInt(key) + 1));
                    }
                }
                next.setCategories(nextCategories);
                next.setOrder(readOrder());
                next.setPoints(readDataPoints(next, nextValues.size()));
                next.setMarker(ChartFormats.parseMarker(readMarkerSymbol()));
                model.addSeries(next);
            }
            // Back on the chart element so the group-level readers below find its children.
            tree.toElement(1);
        }
        // The current type code decides whether c:radarStyle is looked at; only code 11, assigned
        // to c:radarChart, reads it.
        model.setGrouping(readGrouping(model.getChartType()));
        model.setVisible(readVisible());
        model.setAxId(readAxId());
        // Gap width is read before overlap because of argument order; both default to 0.0 when
        // absent.
        model.setSpacing(readGapWidth(), readOverlap());
    }
    
    /**
     * Expects the navigator on a c:ser element. Each pass looks at the same series children, so
     * every point gets the colour that ChartPalette gives for the series' c:order (-1 when absent)
     * and the same explosion. The fill and the line colour come from the same palette call.
     */
    private ChartData.DataPoint[] readDataPoints(ChartData series, int count) throws NavException {
        ChartData.DataPoint[] points = new ChartData.DataPoint[count];
        for (int i = 0; i < count; i++) {
            ChartData.DataPoint point = series.new DataPoint();
            points[i] = point;
            // c:spPr is skipped
            if (tree.toElement(2, "spPr")) {
                tree.toElement(1);
            }
            ColorFill fill = new ColorFill(ChartPalette.getColor(readOrder()));
            LineStyle line = new LineStyle();
            line.fill = new SolidFill();
            SolidFill lineFill = line.fill;
            lineFill.noFill = false;
            lineFill.color = ChartPalette.getColor(readOrder());
            point.fill = fill;
            point.line = line;
            // c:explosion
            if (tree.toElement(2, "explosion")) {
                String s = findAttr("val");
                try {
                    // The percentage becomes a fraction: val "25" gives 0.25. A missing or
                    // non-numeric val is printed and leaves explosion at its initial value.
                    point.explosion = Integer.parseInt(s) / 100.0F;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tree.toElement(1);
            }
        }
        return points;
    }
    
    /**
     * Starts from 0. For radar charts the c:radarStyle val is parsed first; if a c:grouping child
     * exists, its val replaces that result, so grouping wins when both are present.
     */
    private int readGrouping(int chartType) throws NavException {
        int style;
        // c:radarStyle, only for radar charts
        if (chartType == 11 && tree.toElement(2, "radarStyle")) {
            style = ChartFormats.parseRadarStyle(findAttr("val"));
            tree.toElement(1);
        } else {
            style = 0;
        }
        // c:grouping
        if (tree.toElement(2, "grouping")) {
            style = ChartFormats.parseGrouping(findAttr("val"));
            tree.toElement(1);
        }
        return style;
    }
    
    /**
     * Returns null when there is no dLbls child, so callers keep any labels already set. Each show
     * flag is set only for the exact val "1", so "true" or a missing val leaves it false. position
     * is set only when c:dLblPos has a val.
     */
    private LabelPosition readDataLabels() throws NavException {
        String s = null;
        LabelPosition labelPos = null;
        if(tree.toElement(2, dLblsTag)) {
            labelPos = new LabelPosition();
            
            if(tree.toElement(2, showLegendKeyTag)) {
                s = findAttr("val");
                if(s != null && s.equalsIgnoreCase("1"))
                    labelPos.showLegendKey = true;
                tree.toElement(1);
            }
            
            if(tree.toElement(2, showValTag)) {
                s = findAttr("val");
                if(s != null && s.equalsIgnoreCase("1"))
                    labelPos.showValue = true;
                tree.toElement(1);
            }
            
            if(tree.toElement(2, showCatNameTag)) {
                s = findAttr("val");
                if(s != null && s.equalsIgnoreCase("1"))
                    labelPos.showCategoryName = true;
                tree.toElement(1);
            }
            if(tree.toElement(2, showSerNameTag)) {
                s = findAttr("val");
                if(s != null && s.equalsIgnoreCase("1"))
                    labelPos.showSeriesName = true;
                tree.toElement(1);
            }
            
            if(tree.toElement(2, showPercentTag)) {
                s = findAttr("val");
                if(s != null && s.equalsIgnoreCase("1"))
                    labelPos.showPercent = true;
                tree.toElement(1);
            }
            
            if(tree.toElement(2, showBubbleSizeTag)) {
                s = findAttr("val");
                if(s != null && s.equalsIgnoreCase("1"))
                    labelPos.showBubbleSize = true;
                tree.toElement(1);
            }
            
            if(tree.toElement(2, dLblPosTag)) {
                s = findAttr("val");
                if(s != null)
                    labelPos.position = ChartFormats.parseLabelPos(s);
                tree.toElement(1);
            }
            
            // Back on the element that holds the labels, so the caller's next lookup starts from
            // the same place.
            tree.toElement(1);
        }
        return labelPos;
    }
    
    /**
     * Expects the navigator on a c:ser element. It tries, in order, a direct c:v, then the first
     * rich-text run, then the first cached string point. Once text is found, the later sources are
     * skipped. It returns null when the series has no c:tx, and each branch climbs back so the
     * navigator ends on c:ser.
     */
    private String readSeriesText() throws NavException {
        String s = null;
        // c:tx
        if(tree.toElement(2, "tx")) {
            // v stores text like:
            // <c:v>1st Qtr</c:v>
            if(tree.toElement(2, "v")) {
                s = readText();
                tree.toElement(1);
            }
            // rich stores text like:
            /*
                <c:rich>
                    <a:bodyPr rot="0" spcFirstLastPara="1" vertOverflow="ellipsis" vert="horz"
                        wrap="square" anchor="ctr" anchorCtr="1"/>
                    <a:lstStyle/>
                    <a:p>
                        <a:pPr>
                            <a:defRPr sz="900" b="0" i="0" u="none" strike="noStrike" kern="1200"
                                baseline="0">
                                <a:solidFill>
                                    <a:schemeClr val="dk1">
                                        <a:lumMod val="65000"/>
                                        <a:lumOff val="35000"/>
                                    </a:schemeClr>
                                </a:solidFill>
                            </a:defRPr>
                        </a:pPr>
                        <a:r>
                            <a:rPr lang="zh-cn"/>
                            <a:t>1st Qtr</a:t>
                        </a:r>
                    </a:p>
                </c:rich>
            */
            if(s == null && tree.toElement(2, "rich")) {
                // a:p
                if(tree.toElement(2, "p")) {
                    // a:r
                    if(tree.toElement(2, "r")) {
                        // a:t
                        if(tree.toElement(2, "t")) {
                            s = readText();
                            tree.toElement(1);
                        }
                        tree.toElement(1);
                    }
                    tree.toElement(1);
                }
                tree.toElement(1);
            }
            // strRef stores a cached string like:
            /*
                <c:strRef>
                    <c:f>正文!$C$1</c:f>
                    <c:strCache>
                        <c:ptCount val="1"/>
                        <c:pt idx="0">
                            <c:v>1st Qtr</c:v>
                        </c:pt>
                    </c:strCache>
                </c:strRef>
            */
            if(s == null && tree.toElement(2, "strRef")) {
                // Only the first c:pt of the cache is used, giving the series name; later points
                // are not read.
                if(s == null && tree.toElement(2, "strCache")) {
                    // c:pt
                    if (s == null && tree.toElement(2, "pt")) {
                        // c:v
                        if (s == null && tree.toElement(2, "v")) {
                            s = readText();
                            tree.toElement(1);
                        }
                        tree.toElement(1);
                    }
                    tree.toElement(1);
                }
                tree.toElement(1);
            }
            // Leaves c:tx, restoring the navigator to the series element.
            tree.toElement(1);
        }
        return s;
    }
    
    /**
     * Returns the c:marker/c:symbol val, or null when either element or the val is missing;
     * parseMarker receives that value as it is.
     */
    private String readMarkerSymbol() throws NavException {
        String s = null;
        // c:marker
        if (tree.toElement(2, "marker")) {
            // c:symbol
            if (tree.toElement(2, "symbol")) {
                s = findAttr("val");
                tree.toElement(1);
            }
            tree.toElement(1);
        }
        return s;
    }
    
    /**
     * Parses a whole chart part held in memory and must succeed before getChart or
     * createComponent. The sheet's checkState runs just before parsing. Any of the listed
     * exceptions is printed and reported as false.
     */
    public boolean loadBytes(SheetContext sheet, byte[] bytes) {
        if(docReader == null)
            docReader = new VTDGen();
        try {
            docReader.setDoc(bytes);
            sheet.checkState(); docReader.parse(true);
            // Navigator and cursor are replaced on every load, so nothing from an earlier document
            // survives a successful load.
            tree = docReader.getNav();
            cursor = new AutoPilot(tree);
            // The fixed XPaths use the c and a prefixes, so these declarations must come before
            // any selectXPath or nothing would match.
            cursor.declareXPathNameSpace("c", "http://schemas.openxmlformats.org/drawingml/2006/chart");
            cursor.declareXPathNameSpace("a", "http://schemas.openxmlformats.org/drawingml/2006/main");
            cursor.declareXPathNameSpace("r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
        } catch(EncodingException e) {
            e.printStackTrace();
            return false;
        } catch(EOFException e) {
            e.printStackTrace();
            return false;
        } catch(EntityException e) {
            e.printStackTrace();
            return false;
        } catch(ParseException e) {
            e.printStackTrace();
            return false;
        } catch(DocException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Builds a new DataSource on every call and wraps it in a ChartLayout, so repeated calls give
     * independent views of the same parsed document.
     */
    public ChartLayout createComponent() {
        DataSource src = buildChart();
        ChartLayout view = new ChartLayout(src);
        return view;
    }
    
    /**
     * Returns category list of the current series.
     */
    public HashMap<String, String> readCategories() throws NavException {
        /**
         * <c:cat>
         *     <c:numRef> or <c:strRef>
         *         <c:f>
         *         <c:numCache> or <c:strCache>
         *             <c:formatCode? />
         *             <c:pt idx="0">
         *                 <c:v? />
         *             </c:pt>
         *             <c:pt idx="1"> ...
         */
        HashMap<String, String> categories = new HashMap<String, String>();
        // Expects the navigator on a c:ser element and returns a map from point idx to label.
        // Numeric categories pass through ValueFormat when the cache has a formatCode, while
        // string categories are kept raw. Without c:cat the map is empty; for example, pt idx="1"
        // holding v "East" gives {"1"="East"}.
        String formatCode = null;
        if (tree.toElement(2, "cat")) {
            String idx = null;
            String label = null;
            
            // two branches: either <c:numRef> or <c:strRef>
            if (tree.toElement(2, "numRef")) {
                // <c:numCache>
                if (tree.toElement(2, "numCache")) {
                    // Reset per cache so a format code never carries over from an earlier read.
                    formatCode = null;
                    // <c:formatCode>
                    if (tree.toElement(2, "formatCode")) {
                        formatCode = readText();
                        tree.toElement(1);
                    }
                    // <c:pt>
                    if (tree.toElement(2, "pt")) {
                        // A do-while handles the first c:pt already entered, then moves sibling by
                        // sibling until none is left.
                        do {
                            idx = findAttr("idx");
                            // <c:v>
                            label = null;
                            if (tree.toElement(2, "v")) {
                                label = readText();
                                if (!(formatCode == null || label == null))
                                    label = ValueFormat.formatValue(label, formatCode);
                                tree.toElement(1);
                            }
                            // Points lacking an idx or a value are left out rather than stored
                            // with a null.
                            if (!(idx == null || label == null))
                                categories.put(idx, label);
                        } while (tree.toElement(4, "pt"));
                        tree.toElement(1);
                    }
                    tree.toElement(1);
                }
                tree.toElement(1);
            } else if (tree.toElement(2, "strRef")) {
                // <c:strCache>
                if (tree.toElement(2, "strCache")) {
                    if (tree.toElement(2, "pt")) {
                        do {
                            idx = findAttr("idx");
                            // <c:v>
                            label = null;
                            if (tree.toElement(2, "v")) {
                                label = readText();
                                tree.toElement(1);
                            }
                            if (!(idx == null || label == null)) {
                                categories.put(idx, label);
                            }
                        } while (tree.toElement(4, "pt"));
                        tree.toElement(1);
                    }
                    tree.toElement(1);
                }
                tree.toElement(1);
            }
            tree.toElement(1);
        }
        return categories;
    }
    
    /**
     * Same build as createComponent without the view wrapper; each call re-reads the parsed
     * document.
     */
    public DataSource getChart() {
        DataSource src = buildChart();
        return src;
    }
    
    /**
     * Returns the c:order val of the current element, or -1 when the element or its val is
     * missing. The navigator returns to the parent before parsing, so even a non-numeric val,
     * which throws NumberFormatException, leaves it in place.
     */
    public int readOrder() throws NavException {
        int intOrder = -1;
        if (tree.toElement(2, "order")) {
            String order = findAttr("val");
            tree.toElement(1);
            if (order != null) {
                intOrder = Integer.parseInt(order);
            }
        }
        return intOrder;
    }
    
    /**
     * Expects the navigator on a c:ser element. Only a numeric reference is read: a c:val holding
     * a string reference gives an empty map, and so zero data points. pt idx="2" holding v "7.5"
     * gives {"2"="7.5"}, passed through ValueFormat first when a formatCode is present.
     */
    public HashMap<String, String> readValues() throws NavException {
        /**
         * <c:val>
         *     <c:numRef> or <c:strRef>
         *         <c:f>
         *         <c:numCache> or <c:strCache>
         *             <c:formatCode? />
         *             <c:pt idx="0">
         *                 <c:v? />
         *             </c:pt>
         *             <c:pt idx="1"> ...
         */
        String formatCode = null;
        HashMap<String, String> values = new HashMap<String, String>();
        if (tree.toElement(2, "val")) {
            String idx = null;
            String val = null;
            if (tree.toElement(2, "numRef")) {
                if (tree.toElement(2, "numCache")) {
                    // <c:formatCode>
                    if (tree.toElement(2, "formatCode")) {
                        formatCode = readText();
                        tree.toElement(1);
                    }
                    // <c:pt>
                    if (tree.toElement(2, "pt")) {
                        do {
                            idx = findAttr("idx");
                            val = null;
                            if (tree.toElement(2, "v")) {
                                val = readText();
                                if (!(formatCode == null || val == null)) {
                                    val = ValueFormat.formatValue(val, formatCode);
                                }
                                tree.toElement(1);
                            }
                            if (!(idx == null || val == null)) {
                                values.put(idx, val);
                            }
                        } while (tree.toElement(4, "pt"));
                        tree.toElement(1);
                    }
                    tree.toElement(1);
                }
                tree.toElement(1);
            }
            tree.toElement(1);
        }
        return values;
    }
    
    /**
     * Expects the navigator on a c:valAx element and never returns null, because c:delete is not
     * read here. Max and min go through Float.parseFloat, so non-numeric text throws
     * NumberFormatException, which propagates past buildChart.
     */
    public ChartAxis readValAx() throws NavException {
        ChartAxis valAxis = new ChartAxis();
        String text = null;
        // c:title
        if (tree.toElement(2, "title")) {
            text = null;
            if (tree.toElement(2, "tx")) {
                if (tree.toElement(2, "rich")) {
                    if (tree.toElement(2, "p")) {
                        if (tree.toElement(2, "r")) {
                            if (tree.toElement(2, "t")) {
                                text = readText();
                                tree.toElement(1);
                            }
                            tree.toElement(1);
                        }
                        tree.toElement(1);
                    }
                    tree.toElement(1);
                }
                tree.toElement(1);
            }
            if (text != null)
                valAxis.setTitle(text);
            tree.toElement(1);
        }
        // c:crossAx
        if (tree.toElement(2, "crossAx")) {
            String para = findAttr("val");
            if (para != null)
                valAxis.setCrossAx(para);
            tree.toElement(1);
        }
        // c:numFmt
        if (tree.toElement(2, "numFmt")) {
            String para = findAttr("formatCode");
            if (para != null)
                valAxis.setFormatCode(para);
            tree.toElement(1);
        }
        // c:scaling
        if (tree.toElement(2, "scaling")) {
            // c:max
            if (tree.toElement(2, "max")) {
                String para = findAttr("val");
                if (para != null)
                    valAxis.setMax(Float.parseFloat(para));
                tree.toElement(1);
            }
            // c:min
            if (tree.toElement(2, "min")) {
                String para = findAttr("val");
                if (para != null)
                    valAxis.setMin(Float.parseFloat(para));
                tree.toElement(1);
            }
            tree.toElement(1);
        }
        return valAxis;
    }
    
    /**
     * Returns the text of the first node matching the XPath, or null.
     */
    private String findTextAt(String xpath) {
        // Reselects the shared cursor, so it must not run while readPlotArea is stepping through
        // matches. It returns the text of the first match that has text; XPath and navigation
        // errors are printed and give null.
        if(cursor == null)
            return null;
        try {
            cursor.selectXPath(xpath);
            while(cursor.evalXPath() != -1) {
                int index = tree.getText();
                if(index != -1) {
                    String s = tree.toString(index);
                    return s;
                }
            }
        } catch(XPathParseException e) {
            e.printStackTrace();
        } catch(XPathEvalException e) {
            e.printStackTrace();
        } catch(NavException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns the given attribute of the first node matching the XPath that has it, or null.
     */
    private String findAttrAt(String xpath, String attr) {
        // Like findTextAt but for an attribute: matches without it are passed over. A missing
        // cursor, no match or an error gives null.
        if(cursor == null)
            return null;
        try {
            cursor.selectXPath(xpath);
            while(cursor.evalXPath() != -1) {
                int index = tree.getAttrVal(attr);
                if(index != -1) {
                    String s = tree.toString(index);
                    return s;
                }
            }
        } catch(XPathParseException e) {
            e.printStackTrace();
        } catch(XPathEvalException e) {
            e.printStackTrace();
        } catch(NavException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Looks only at the element the navigator is on and does not move it; null when the attribute
     * is absent.
     */
    private String findAttr(String name) throws NavException {
        int index = tree.getAttrVal(name);
        if(index != -1) {
            return tree.toString(index);
        }
        return null;
    }
    
    /**
     * Reads the whole stream into memory and then parses it like loadBytes. A null stream returns
     * false before any state is touched. Read failures are printed and reported as false, as are
     * parse failures. The stream is not closed here.
     */
    public boolean loadStream(SheetContext sheetview, InputStream in) {
        if(in == null)
            return false;
        if(docReader == null)
            docReader = new VTDGen();
        try {
            // The stream is read to its end, whatever available() says of it.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(in.available(), 16384));
            byte[] chunk = new byte[16384];
            int count;
            // readFully returns fewer bytes than asked only at the end of the stream, so 0 means
            // nothing is left.
            while ((count = readFully(in, chunk, chunk.length)) > 0)
                buffer.write(chunk, 0, count);
            byte[] bytes = buffer.toByteArray();
            docReader.setDoc(bytes);
            sheetview.checkState(); docReader.parse(true);
            tree = docReader.getNav();
            cursor = new AutoPilot(tree);
            cursor.declareXPathNameSpace("c", "http://schemas.openxmlformats.org/drawingml/2006/chart");
            cursor.declareXPathNameSpace("a", "http://schemas.openxmlformats.org/drawingml/2006/main");
            cursor.declareXPathNameSpace("r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        } catch(EncodingException e) {
            e.printStackTrace();
            return false;
        } catch(EOFException e) {
            e.printStackTrace();
            return false;
        } catch(EntityException e) {
            e.printStackTrace();
            return false;
        } catch(ParseException e) {
            e.printStackTrace();
            return false;
        } catch(DocException e) {
            e.printStackTrace();
            return false;
        }
        return true;
        
    }
    
    /**
     * Does nothing when no parser exists. Otherwise it drops the navigator and cursor before
     * releasing the parser, and a later load creates a new parser.
     */
    public void clear() {
        if(docReader != null) {
            tree = null;
            cursor = null;
            docReader.clear();
            docReader = null;
        }
    }
    
    /**
     * Reads up to count bytes and returns how many were read, fewer only at the end of the stream.
     */
    private int readFully(InputStream in, byte[] bytes, int count) throws IOException {
        // offset counts bytes placed in the array so far. With count 16384 and only 10000 bytes
        // left in the stream, the first read that returns -1 stops the loop and 10000 is returned.
        int offset = 0;
        while (offset < count) {
            // read in chunks of at most 16 KB
            int length = count - offset;
            // Each read call asks for at most 16384 bytes, even when a larger count is requested.
            if (length > 16384) {
                length = 16384;
            }
            int read = in.read(bytes, offset, length);
            if (read == -1)
                break;
            offset += read;
        }
        return offset;
    }
    
    /**
     * Every chart model is marked visible; nothing in the document is consulted.
     */
    private boolean readVisible() {
        return true;
    }
    
}
