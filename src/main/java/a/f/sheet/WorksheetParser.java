/*
 * Reads parts of a spreadsheet worksheet XML document through VTD-XML and reports each part to a
 * listener callback, either as an Android Bundle keyed by the static strings below or as a list of
 * model objects. Each sheet-level method points the caller's AutoPilot at an absolute XPath, which
 * moves the shared VTDNav cursor onto the matched element. It then walks that element's children
 * with toElement, using the VTDNav constants 2 for first child and 4 for next sibling. The cursor
 * is the only state the methods share, and every call leaves it moved. The sheet-level methods
 * report navigation and XPath failures through SheetListener.onError rather than throwing;
 * parseRows throws them to its caller instead.
 */
package a.f.sheet;

import android.os.Bundle;
import android.text.TextUtils;

import com.ximpleware.XPathParseException;
import com.ximpleware.VTDNav;
import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import com.ximpleware.XPathEvalException;
import app.document.office.common.AttributeReader;
import app.sheet.address.CellAddress2;
import app.document.sheet.model.ColumnInfo;
import app.document.sheet.model.HyperlinkInfo;
import app.ooxml.names.Relationship;
import app.document.sheet.model.RowInfo;
import app.sheet.model.NamedElementAccessor;
import app.sheet.types.CellTypes;
import app.document.util.DocError;
import app.document.util.DocException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds only static members, so nothing is kept between calls except what the caller's VTDNav and
 * SheetContext carry.
 */
public class WorksheetParser {

    /**
     * Bundle keys under which the parse methods store values; a listener must read the Bundles
     * with these same strings.
     */
    public static String zoomScale = "zoomscale";
    public static String showZeros = "showzeros";
    public static String zoomScaleNormal = "zoomscalenormal";
    public static String dimensionColMin = "dimessioncolmin";
    public static String dimensionColMax = "dimessioncolmax";
    public static String dimensionRowMin = "dimessionrowmin";
    public static String dimensionRowMax = "dimessionrowmax";
    public static String defaultRowHeight = "defaultrowheight";
    public static String defaultColWidth = "defaultcolwidth";
    public static String activeCell = "activeCell";
    public static String sqref = "sqref";
    public static String tabSelected = "tabSelected";
    public static String topLeftCell = "topLeftCell";
    public static String showGridLines = "showGridLines";
    /**
     * Reports the worksheet's used range from the ref attribute of its dimension element, as
     * column and row bounds in a Bundle.
     */
    public static void parseDimension(SheetListener sheetListener, VTDNav xmlDocument, AutoPilot parser){
        try {
            parser.selectXPath("/worksheet/dimension");
            int pos = parser.evalXPath();
            // When the worksheet has no dimension element, no callback is made at all.
            if(pos != -1) {
                // -1 marks a bound that could not be read; it is what the listener sees when ref
                // is missing or a cell fails to parse.
                int rowMin = -1,rowMax = -1, colMax = -1, colMin = -1;
                String ref = AttributeReader.getAttribute(xmlDocument, "ref");
                if(ref != null){
                    // A range such as "B2:D9" splits at the colon into "B2" and "D9"; a colon at
                    // index 0 is not treated as a range and falls to the single-cell branch.
                    int semicolon = ref.indexOf(":");
                    if(semicolon > 0){
                        String min= ref.substring(0,semicolon);
                        String max = ref.substring(semicolon +1 ,ref.length());
                        CellAddress2 minCell = CellAddress2.parse(min);
                        CellAddress2 maxCell = CellAddress2.parse(max);
                        // A corner is only taken when CellAddress2.parse succeeds and both its
                        // column and row are positive, so each corner is accepted or rejected as a
                        // whole.
                        if(minCell != null && minCell.column > 0 && minCell.row > 0){
                            colMin = minCell.column;
                            rowMin = minCell.row;

                        }
                        if(maxCell != null && maxCell.column > 0 && maxCell.row > 0){
                            colMax = maxCell.column;
                            rowMax = maxCell.row;

                        }
                    }else{
                        // A single-cell ref like "C3" is parsed twice, so the minimum and maximum
                        // bounds come out equal.
                        CellAddress2 minCell = CellAddress2.parse(ref);
                        CellAddress2 maxCell = CellAddress2.parse(ref);
                        if(minCell != null && minCell.column > 0 && minCell.row > 0){
                            colMin = minCell.column;
                            rowMin = minCell.row;

                        }
                        if(maxCell != null && maxCell.column > 0 && maxCell.row > 0){
                            colMax = maxCell.column;
                            rowMax = maxCell.row;

                        }
                    }

                }
                // The Bundle always carries all four keys, whether or not they hold -1.
                Bundle bundle = new Bundle();
                bundle.putInt(dimensionColMin, colMin);
                bundle.putInt(dimensionColMax, colMax);
                bundle.putInt(dimensionRowMin, rowMin);
                bundle.putInt(dimensionRowMax, rowMax);
                sheetListener.onDimension(bundle);

            }
        } catch (NavException e) {
            // Each XPath and navigation failure is reported with ERROR_CODE_90025 and the method's
            // name, and the method then returns without calling onDimension.
            sheetListener.onError(DocError.ERROR_CODE_90025, "parseDimension", e);
            e.printStackTrace();
        } catch (XPathParseException e) {
            sheetListener.onError(DocError.ERROR_CODE_90025, "parseDimension", e);
            e.printStackTrace();
        } catch (XPathEvalException e) {
            sheetListener.onError(DocError.ERROR_CODE_90025, "parseDimension", e);
            e.printStackTrace();
        }
    }



    /**
     * Collects the ref attribute of each mergeCell child of mergeCells, in document order, and
     * passes the list to onMergeCells.
     */
    public static void parseMergeCells(SheetListener listener,VTDNav xmlDocument, AutoPilot parser) {
        ArrayList<String> items = new ArrayList<>();
        try {
            parser.selectXPath("/worksheet/mergeCells");
            if(parser.evalXPath() != -1) {
                // toElement with a name moves to the first child carrying that name; if none
                // exists, an empty list is still delivered.
                if (xmlDocument.toElement(2, "mergeCell")) {
                    items.add(AttributeReader.getAttribute(xmlDocument, "ref"));
                    while (xmlDocument.toElement(4, "mergeCell")) {
                        items.add(AttributeReader.getAttribute(xmlDocument, "ref"));
                    }
                }
                // onMergeCells is only called when a mergeCells element exists.
                listener.onMergeCells(items);
            }
        } catch (NavException e) {
            listener.onError(DocError.ERROR_CODE_90025, "parseMergeCell", e);

            e.printStackTrace();
        } catch (XPathParseException e) {
            listener.onError(DocError.ERROR_CODE_90025, "parseMergeCell", e);

            e.printStackTrace();
        } catch (XPathEvalException e) {
            listener.onError(DocError.ERROR_CODE_90025, "parseMergeCell", e);
            e.printStackTrace();
        }

    }
    /**
     * Reads the default column width and row height from sheetFormatPr and delivers them in a
     * Bundle.
     */
    public static void parseSheetFormat(SheetListener sheetListener, VTDNav xmlDocument, AutoPilot parser){
        try {
            parser.selectXPath("/worksheet/sheetFormatPr");
            int pos = parser.evalXPath();
            if(pos != -1) {
                String defaultColWidthStr = AttributeReader.getAttribute(xmlDocument, "defaultColWidth");
                String defaultRowHeightStr = AttributeReader.getAttribute(xmlDocument, "defaultRowHeight");
                String customHeightStr = AttributeReader.getAttribute(xmlDocument, "customHeight");
                float defaultColWidth = 0, defaultRowHeight = 0;

                // Widths and heights go through CellTypes.parseWidth and parseHeight, so the
                // listener receives their converted values, not the raw attribute strings.
                if(defaultColWidthStr!= null)
                    defaultColWidth = CellTypes.parseWidth(defaultColWidthStr);

                // a customHeight of "0" or "false" leaves the default row height unset
                if((customHeightStr==null || !(customHeightStr.equalsIgnoreCase("0") || customHeightStr.equalsIgnoreCase("false"))) && (defaultRowHeightStr != null)){
                    defaultRowHeight = CellTypes.parseHeight(defaultRowHeightStr);
                }

                Bundle bundle = new Bundle();

                    // Only values above zero are stored, so a missing attribute, a zero value or a
                    // suppressed height simply leaves its key out; the Bundle may reach the
                    // listener empty.
                    if(Float.compare(defaultColWidth,0) > 0)
                        bundle.putFloat(WorksheetParser.defaultColWidth, defaultColWidth);
                   if(Float.compare(defaultRowHeight,0) > 0)
                       bundle.putFloat(WorksheetParser.defaultRowHeight, defaultRowHeight);

                sheetListener.onSheetFormat(bundle);

            }
        } catch (NavException e) {
            sheetListener.onError(DocError.ERROR_CODE_90025, "parseSheetFormat", e);
            e.printStackTrace();
        } catch (XPathParseException e) {
            sheetListener.onError(DocError.ERROR_CODE_90025, "parseSheetFormat", e);
            e.printStackTrace();
        } catch (XPathEvalException e) {
            sheetListener.onError(DocError.ERROR_CODE_90025, "parseSheetFormat", e);
            e.printStackTrace();
        }


    }

    /**
     * Reads the first sheetView under sheetViews: top-left cell, zoom factors, zero and gridline
     * visibility, and the first selection's active cell and range.
     */
    public static void parseSheetViews(SheetListener sheetListener, VTDNav xmlDocument, AutoPilot parser){
        try {
            // The path is built from the name of the element the cursor is on, so it only matches
            // when the cursor sits on the document's root element, for example giving
            // "/worksheet/sheetViews".
            parser.selectXPath(String.format("/%s/sheetViews", xmlDocument.toString(xmlDocument.getCurrentIndex())));
            int pos = parser.evalXPath();
            if(pos != -1) {
                // Only the first sheetView child is read; any further views are ignored.
                if(xmlDocument.toElement(2, "sheetView")) {
                    String zoomScale = AttributeReader.getAttribute(xmlDocument, "zoomScale");
                    String zoomScaleNormal = AttributeReader.getAttribute(xmlDocument, "zoomScaleNormal");
                    String showZeros = AttributeReader.getAttribute(xmlDocument, "showZeros");
                    String showGridLines = AttributeReader.getAttribute(xmlDocument, "showGridLines");
                    Bundle bundle = new Bundle();
                    String topleftCell =  AttributeReader.getAttribute(xmlDocument, "topLeftCell");
                    // The top-left cell is passed on as the raw reference string when it is
                    // present and non-empty.
                    if(!TextUtils.isEmpty(topleftCell))
                        bundle.putString(WorksheetParser.topLeftCell, topleftCell);

                    if(zoomScale != null && !zoomScale.isEmpty()) {
                        // zoomScale is an integer percentage turned into a factor, so "150" gives
                        // 1.5; a non-integer value throws NumberFormatException, caught below.
                        float scale = (float) (Integer.parseInt(zoomScale)*.01);
                        bundle.putFloat(WorksheetParser.zoomScale, scale);
                    }
                    if(zoomScaleNormal != null && !zoomScaleNormal.isEmpty()) {
                        float scale = (float) (Integer.parseInt(zoomScaleNormal)*.01);
                        bundle.putFloat(WorksheetParser.zoomScaleNormal, scale);
                    }
                    // Only an explicit "0" is recorded, as false; any other value leaves the key
                    // absent, which the listener must treat as shown.
                    if(!TextUtils.isEmpty(showZeros)){
                        if(showZeros.equalsIgnoreCase("0"))
                            bundle.putBoolean(WorksheetParser.showZeros, false);
                    }
                    if(!TextUtils.isEmpty(showGridLines)){
                        if(showGridLines.equalsIgnoreCase("0"))
                            bundle.putBoolean(WorksheetParser.showGridLines, false);
                    }

                    // The first selection child of the sheetView is found by name, so elements
                    // before it, such as a pane, are skipped.
                    if (xmlDocument.toElement(2, "selection")){
                                String sAtiveCell = AttributeReader.getAttribute(xmlDocument, "activeCell");
                        String sSqref = AttributeReader.getAttribute(xmlDocument, "sqref");
                        // Both keys are stored even when the attribute is missing, with a null
                        // value, so a selection element alone makes the Bundle non-empty.
                        bundle.putString(WorksheetParser.activeCell, sAtiveCell);
                        bundle.putString(WorksheetParser.sqref, sSqref);
                    }
                            // A sheetView with none of the read attributes and no selection
                            // produces no callback.
                            if(!bundle.isEmpty())
                                sheetListener.onSheetViews(bundle);
                }



            }
        } catch (NavException e) {
            sheetListener.onError(DocError.ERROR_CODE_90025, "parseSheetViews", e);
            e.printStackTrace();
        } catch (XPathParseException e) {
            sheetListener.onError(DocError.ERROR_CODE_90025, "parseSheetViews", e);
            e.printStackTrace();
        } catch (XPathEvalException e) {
            sheetListener.onError(DocError.ERROR_CODE_90025, "parseSheetViews", e);
            e.printStackTrace();
        } catch (NumberFormatException e) {
            // A malformed zoom number is reported with ERROR_NULL_ACCESS instead of the code used
            // for navigation failures.
            sheetListener.onError(DocError.ERROR_NULL_ACCESS, "parseSheetViews", e);
            e.printStackTrace();
        }

    }

    /**
     * Builds the sheet's column list from the col elements, sorted by start column. Gaps between
     * declared ranges are filled with default-style columns, and the list is passed to onCols.
     */
    public static void parseCols(SheetContext context, SheetListener sheetListener, VTDNav xmlDocument,
                                 AutoPilot parser, int maxRows) throws DocException {


        ArrayList<ColumnInfo> columnInfos = new ArrayList<>();
        try {
            parser.selectXPath("/worksheet/cols");
            int pos = parser.evalXPath();
            if(pos != -1) {
                // Each col carries a min..max column range; its width, hidden, customWidth and
                // style strings are handed unconverted to ColumnInfo.
                if (xmlDocument.toElement(2, "col")) {
                    String strMin = AttributeReader.getAttribute(xmlDocument, "min");
                    String strMax = AttributeReader.getAttribute(xmlDocument, "max");
                    String strWidth = AttributeReader.getAttribute(xmlDocument, "width");
                    String strHidden = AttributeReader.getAttribute(xmlDocument, "hidden");
                    String strCustomWidth = AttributeReader.getAttribute(xmlDocument, "customWidth");
                    String strStyle = AttributeReader.getAttribute(xmlDocument, "style");

                        // min and max are required to be integers; Integer.valueOf throws an
                        // unchecked NumberFormatException that none of the catch clauses here
                        // handle.
                        int colmin = Integer.valueOf(strMin);
                        int colmax = Integer.valueOf(strMax);

                        ArrayList<ColumnInfo> holderCols = new ArrayList<>();
                        holderCols.add(new ColumnInfo(colmin, colmax, strWidth, strHidden, strCustomWidth, strStyle));
                        while (xmlDocument.toElement(4, "col")) {
                            // context.advance() runs once per col after the first, so the first
                            // element is never counted by it.
                            context.advance();
                            String strMinTemp = AttributeReader.getAttribute(xmlDocument, "min");
                            String strMaxTemp = AttributeReader.getAttribute(xmlDocument, "max");
                            String strWidthTemp = AttributeReader.getAttribute(xmlDocument, "width");
                            String strHiddenTemp = AttributeReader.getAttribute(xmlDocument, "hidden");
                            String strCustomWidthTemp = AttributeReader.getAttribute(xmlDocument, "customWidth");
                            String strStyleTemp = AttributeReader.getAttribute(xmlDocument, "style");
                            int colminTemp = Integer.valueOf(strMinTemp);
                            int colmaxTemp = Integer.valueOf(strMaxTemp);

                            holderCols.add(new ColumnInfo(colminTemp, colmaxTemp, strWidthTemp, strHiddenTemp, strCustomWidthTemp, strStyleTemp));
                        }

                        // The ranges are sorted by start column so the gap fill below can sweep
                        // left to right.
                        Collections.sort(holderCols, new Comparator<ColumnInfo>() {
                            @Override
                            public int compare(ColumnInfo o1, ColumnInfo o2) {
                                return (o1.min - o2.min);
                            }
                        });

                        // fill gaps between the declared column ranges with default columns
                        int prevMax = 0;
                        // Example: declared ranges 3-4 and 7-7 give fillers 1-2 and 5-6 around
                        // them, ending with prevMax = 7. Fillers carry a null width, "false" for
                        // hidden and customWidth, and the context's default style.
                        for(ColumnInfo temp : holderCols){
                            if((temp.min-1) > prevMax)
                                columnInfos.add(new ColumnInfo(prevMax + 1, temp.min - 1, null, "false", "false", String.valueOf(context.getDefaultStyle())));
                            columnInfos.add(temp);
                            prevMax = temp.max;
                        }

                        // A trailing filler up to maxRows is added only when the context has a
                        // default style; the gaps between ranges above are filled either way.
                        if(context.hasDefaultStyle()) {
                            if (maxRows > prevMax)
                                columnInfos.add(new ColumnInfo(prevMax + 1, maxRows, null, "false", "false", String.valueOf(context.getDefaultStyle())));

                        }

                }else if(context.hasDefaultStyle()){
                    // An empty cols element with a default style yields a single range covering 1
                    // through maxRows, and none when maxRows is 0 or less.
                    if(maxRows > 0) {
                        columnInfos.add(new ColumnInfo(1, maxRows, null, "false", "false", String.valueOf(context.getDefaultStyle())));
                    }
                }
            }
            // onCols is called even when the worksheet has no cols element, in that case with an
            // empty list.
            sheetListener.onCols(columnInfos);
        } catch (NavException e) {
            sheetListener.onError(DocError.ERROR_CODE_90025, "parseCols", e);
            e.printStackTrace();
        } catch (XPathParseException e) {
            sheetListener.onError(DocError.ERROR_CODE_90025, "parseCols", e);
            e.printStackTrace();
        } catch (XPathEvalException e) {
            sheetListener.onError(DocError.ERROR_CODE_90025, "parseCols", e);
            e.printStackTrace();
        }


    }

    /**
     * Collects hyperlinks whose relationship is external, pairing each cell ref with the
     * relationship's target URL.
     */
    public static void parseHyperLinks(SheetListener sheetListener, VTDNav xmlDocument, AutoPilot parser, NamedElementAccessor relationshipAccessor){
        try {
            ArrayList<HyperlinkInfo> hyperlinkInfos = new ArrayList<>();
            parser.selectXPath("/worksheet/hyperlinks");
            int pos = parser.evalXPath();
            if(pos != -1) {
                // Without a relationship accessor no r:id can be resolved, so nothing is reported,
                // not even an empty list.
                if(relationshipAccessor != null) {
                    if(xmlDocument.toElement(2, "hyperlink")) {
                        String ref = AttributeReader.getAttribute(xmlDocument, "ref");
                        String r_id = AttributeReader.getAttribute(xmlDocument, "r:id");
                        // The r:id attribute is the key into the worksheet's relationships; an id
                        // with no matching relationship is skipped.
                        Relationship relationship = relationshipAccessor.getNodeElement(r_id);
                        if(relationship != null) {
                            // Only a TargetMode of "External" (any case) is kept; a relationship
                            // without TargetMode, such as a link into the workbook, produces no
                            // entry.
                            String targetMode = relationship.getAttribute("TargetMode");
                            if(targetMode != null) {
                                if(targetMode.equalsIgnoreCase("External")) {
                                    String target = relationship.getTarget();
                                    hyperlinkInfos.add(new HyperlinkInfo(ref, target));
                                }
                            }
                        }

                        // Each further hyperlink sibling goes through the same lookup and filter
                        // as the first.
                        while (xmlDocument.toElement(4, "hyperlink")) {
                            ref = AttributeReader.getAttribute(xmlDocument, "ref");
                            r_id = AttributeReader.getAttribute(xmlDocument, "r:id");
                            relationship = relationshipAccessor.getNodeElement(r_id);
                            if(relationship != null) {
                                String targetMode = relationship.getAttribute("TargetMode");
                                if(targetMode != null) {
                                    if(targetMode.equalsIgnoreCase("External")) {
                                        String target = relationship.getTarget();
                                        hyperlinkInfos.add(new HyperlinkInfo(ref, target));
                                    }
                                }
                            }
                        }
                        // onHyperlinks is called only when at least one hyperlink element exists,
                        // and then possibly with an empty list if none is external.
                        sheetListener.onHyperlinks(hyperlinkInfos);
                    }
                }
            }
        } catch (NavException e) {
            sheetListener.onError(DocError.ERROR_CODE_90025, "parseHyperLink", e);
            e.printStackTrace();
        } catch (XPathParseException e) {
            sheetListener.onError(DocError.ERROR_CODE_90025, "parseHyperLink", e);
            e.printStackTrace();
        } catch (XPathEvalException e) {
            sheetListener.onError(DocError.ERROR_CODE_90025, "parseHyperLink", e);
            e.printStackTrace();
        }

    }

    /**
     * Streams every row under sheetData to the listener in document order, and emits onBlankRows
     * for each run of row numbers skipped between rows. prevIndex is the last row number already
     * handled by the caller. Navigation, XPath and number errors propagate instead of going to
     * listener.onError.
     */
    public static void parseRows(SheetContext context, RowListener listener, VTDNav xmlDocument, int prevIndex, float rowYPos) throws DocException, XPathParseException, NumberFormatException, XPathEvalException, NavException {
            // A new AutoPilot is bound to the navigator here, so this method does not take one
            // from the caller.
            AutoPilot parser = new AutoPilot(xmlDocument);

            // prevStart tracks the highest row number emitted so far and is what later gaps are
            // measured from.
            int prevStart = prevIndex;
            // prevIndex becomes the next expected row number, so a caller passing 0 expects row 1
            // first.
            prevIndex++;
            parser.selectXPath("/worksheet/sheetData");
            int pos = parser.evalXPath();
            if (pos != -1) {

                if (xmlDocument.toElement(2, "row")) {
                    String currRowStr = AttributeReader.getAttribute(xmlDocument, "r");
                    int currRowIndex;
                    //if row reference is available, this row is ready to be parsed, other blank rows
                    //must be dumped till this
                    if (currRowStr != null)
                        currRowIndex = Integer.valueOf(currRowStr);
                    else
                        currRowIndex = prevIndex;

                    // Example: prevIndex 0 becomes 1; a first row with r="4" triggers
                    // onBlankRows(1, 3) before row 4 is reported.
                    if (currRowIndex > prevIndex) {
                        listener.onBlankRows(prevIndex, currRowIndex - 1);
                    }
                    //parse the row
                    String rowHeightStr = AttributeReader.getAttribute(xmlDocument, "ht");
                    String customHeightStr = AttributeReader.getAttribute(xmlDocument, "customHeight");
                    String styleStr = AttributeReader.getAttribute(xmlDocument, "s");
                    String hiddenStr = AttributeReader.getAttribute(xmlDocument, "hidden");
                    String colspan = AttributeReader.getAttribute(xmlDocument, "spans");
                    {

                        // RowInfo receives the row's attributes as strings plus
                        // getContentFragment(), the VTD-packed offset and length of the row's
                        // content, instead of parsed cells.
                        listener.onRow(new RowInfo(String.valueOf(currRowIndex), styleStr, rowHeightStr, customHeightStr, hiddenStr, colspan, xmlDocument.getContentFragment()));
                    }

                    // Moving prevStart only forward means a row number lower than one already seen
                    // never produces a blank range.
                    if (currRowIndex > prevStart) {
                        prevStart = currRowIndex;
                    }
                    // Each later row sibling is handled the same way, with context.advance()
                    // counting it.
                    while (xmlDocument.toElement(4, "row")) {
                        context.advance();
                        // A row with no usable r attribute is numbered one past the previous row.
                        prevIndex = currRowIndex + 1;
                        currRowStr = AttributeReader.getAttribute(xmlDocument, "r");

                        if (!TextUtils.isEmpty(currRowStr))
                            currRowIndex = Integer.valueOf(currRowStr);
                        else currRowIndex = prevIndex;

                        // Example: after row 4, a row with r="7" gives endRowLess 6 > 4, so
                        // onBlankRows(5, 6); an unnumbered row that follows becomes 8 and emits no
                        // blanks.
                        int endRowLess = currRowIndex - 1;
                        if (endRowLess > prevStart) {
                            listener.onBlankRows(prevStart + 1, endRowLess);
                        }

                        rowHeightStr = AttributeReader.getAttribute(xmlDocument, "ht");
                        customHeightStr = AttributeReader.getAttribute(xmlDocument, "customHeight");
                        styleStr = AttributeReader.getAttribute(xmlDocument, "s");
                        hiddenStr = AttributeReader.getAttribute(xmlDocument, "hidden");
                        colspan = AttributeReader.getAttribute(xmlDocument, "spans");


                        {
                            listener.onRow(new RowInfo(String.valueOf(currRowIndex), styleStr, rowHeightStr, customHeightStr, hiddenStr, colspan, xmlDocument.getContentFragment()));

                        }
                        if (currRowIndex > prevStart) {
                            prevStart = currRowIndex;
                        }
                    }

                }
            }
    }


    /**
     * Receives rows and gaps from parseRows; blank ranges are inclusive on both ends, for example
     * (5, 6) for two skipped rows.
     */
    public static interface RowListener {
         void onRow(RowInfo rowInfo);
         void onBlankRows(int startIndex, int endIndex);
         void onError(int code, String method, Exception e);

    }
    /**
     * Receives the results of the sheet-level parse methods; the Bundle callbacks use this class's
     * static keys, and onError gets the DocError code together with the name of the failing
     * method.
     */
    public static interface SheetListener {
         void onBegin();
         void onDimension(Bundle dimension);
         void onSheetViews(Bundle sheetViews);
         void onMergeCells(ArrayList<String> mergeCellRefs);
         void onCols(ArrayList<ColumnInfo> colsInfo);
         void onSheetFormat(Bundle sheetFormat);
         void onHyperlinks(ArrayList<HyperlinkInfo> hyperLinks);
         void onError(DocError error, String parserPart, Exception e);

    }


}
