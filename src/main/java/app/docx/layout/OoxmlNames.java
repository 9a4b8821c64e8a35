/*
 * Holds, as public static fields, the literal strings that layout code compares markup against:
 * element and attribute names, relationship-type URIs, internal Key_ lookup keys and
 * style-property names, plus three namespace kinds that getNamespaceUri maps to URIs. Fields
 * marked final with literal values are compile-time constants, which Java inlines into the classes
 * that use them, so changing one means recompiling those classes. Fields without final are
 * ordinary mutable statics read at run time, and any reassignment is seen by every later reader,
 * getNamespaceUri included. Several fields share one value.
 */
package app.docx.layout;

import app.ooxml.names.OoxmlConstants;

/**
 * Table of String constants naming OOXML elements, attributes, relationship
 * types, lookup keys and VML/CSS style properties used by the layout code.
 */
public class OoxmlNames extends OoxmlConstants {
    /**
     * A field declared here hides any same-named static field of OoxmlConstants when it is read
     * through OoxmlNames, so the value seen depends on which class the reference names.
     */
    public static final String tablePropExceptions = "tblPrEx";
    /**
     * autoSpaceDe and autoSpaceDn differ only in the last letter of their values, E versus N, so a
     * prefix test on autoSpaceD would accept either one.
     */
    public static final String autoSpaceDe = "autoSpaceDE";
    /**
     * Several fields, like cellMargins here, spell out a name whose value is the short markup
     * form, tcMar; tableIndent (tblInd), tableWidth (tblW), cellWidth (tcW), border (bdr),
     * cellInsert (cellIns), cellDelete (cellDel) and runPropDefault (rPrDefault) follow the same
     * pattern. When matching markup, search the table by value, not by field name.
     */
    public static final String cellMargins = "tcMar";
    /**
     * Holds the same text as the final lastColumn further down, so the two are interchangeable in
     * comparisons; frameTag and frame, and firstColumnTag and firstColumn, are paired the same
     * way.
     */
    public static final String lastColumnTag = "lastColumn";
    public static final String frameTag = "frame";
    /**
     * This is the first field declared without final. Such fields are not compile-time constants,
     * so they cannot be switch case labels. They are read from the class at run time, so a single
     * assignment anywhere changes what every caller sees from then on.
     */
    public static String tooltip = "tooltip";
    /**
     * wrapTight, wrapSquare, wrapThrough and wrapTopAndBottom each have a bare counterpart (tight,
     * square, through, topAndBottom). The prefixed and bare forms are distinct strings, so a test
     * written for one form never matches the other.
     */
    public static String wrapTight = "wrapTight";
    /**
     * The value is all lowercase although the field name is camel case; strokeWeight, imageData,
     * cropLeft, textPath, editAs, arcSize, shapeType and the arrow names follow the same pattern,
     * so build comparisons from the value, not from the field name.
     */
    public static final String fillColor = "fillcolor";
    public static final String trPr = "trPr";
    public static final String autoSpaceDn = "autoSpaceDN";
    public static final String textDirection = "textDirection";
    public static final String firstColumnTag = "firstColumn";
    public static final String htmlImageUris = "HtmlImageUris";
    public static String docLocation = "docLocation";
    public static String tight = "tight";
    public static final String color2 = "color2";
    public static final String textWrapping = "textWrapping";
    public static final String bidi = "bidi";
    public static final String cellFitText = "tcFitText";
    public static final String between = "between";
    /**
     * The Key_ values are internal lookup keys, not markup names. Keep them distinct from one
     * another, because two fields with one value would address the same stored entry.
     */
    public static final String rootRelationKey = "Key_RootRelationShip";
    public static String history = "history";
    public static String wrapTopAndBottom = "wrapTopAndBottom";
    public static final String colors = "colors";
    public static final String page = "page";
    public static final String contextualSpacing = "contextualSpacing";
    public static final String hideMark = "HideMark";
    public static final String bar = "bar";
    public static final String docRelationKey = "Key_DocRelationShip";
    public static String balanceSbDbWidth = "balanceSingleByteDoubleByteWidth";
    public static String topAndBottom = "topAndBottom";
    /**
     * Carries its namespace prefix inside the string, unlike spt below. A name reported with its
     * prefix matches oSpt, and a bare local name matches spt, so which field applies depends on
     * how names reach the caller.
     */
    public static final String oSpt = "o:spt";
    public static final String column = "column";
    public static final String keepLines = "keepLines";
    public static final String cellInsert = "cellIns";
    public static final String themeColor = "themeColor";
    public static final String docThemeRelationKey = "Key_DocThemeRelationShip";
    public static String inline = "inline";
    public static String through = "through";
    public static final String spt = "spt";
    public static final String pict = "pict";
    public static final String kinsoku = "kinsoku";
    public static final String cellDelete = "cellDel";
    public static final String themeTint = "themeTint";
    public static final String docChartRelationKey = "Key_DocChartRelationShip";
    public static String extent = "extent";
    public static String link = "link";
    public static final String strokeWeight = "strokeweight";
    public static final String object = "object";
    public static final String overflowPunct = "overflowPunct";
    public static final String cellMerge = "cellMerge";
    public static final String themeShade = "themeShade";
    public static final String docHeaderFooterRelationKey = "Key_DocHeaderFooterRelationShip";
    public static String effectExtent = "effectExtent";
    public static String imageData = "imagedata";
    public static final String strokeColor = "strokecolor";
    /**
     * AlternateContent, Choice and fallback name the markup-compatibility wrapper and its two
     * branch kinds. The value of fallback is capitalised even though its field name is not, and
     * the match is case-sensitive under String.equals.
     */
    public static final String AlternateContent = "AlternateContent";
    public static final String suppressAutoHyphens = "suppressAutoHyphens";
    public static final String tcPrChange = "tcPrChange";
    public static final String textPath = "textpath";
    public static final String docChartStyleKey = "Key_DocChartStyle";
    public static String docPr = "docPr";
    public static String cropLeft = "cropleft";
    /**
     * Hyphenated values such as z-index, font-family, font-size and the mso- names are
     * style-property names in CSS form, not XML element or attribute names.
     */
    public static final String zIndex = "z-index";
    public static final String fallback = "Fallback";
    public static final String suppressLineNumbers = "suppressLineNumbers";
    public static final String lastColumn = "lastColumn";
    public static final String stringType = "string";
    public static final String documentKey = "Key_Document";
    public static String sizeRelH = "sizeRelH";
    public static String cropRight = "cropright";
    public static final String editAs = "editas";
    public static final String Choice = "Choice";
    public static final String suppressOverlap = "suppressOverlap";
    public static final String firstColumn = "firstColumn";
    public static final String fitPath = "fitpath";
    public static final String documentBgKey = "Key_Document_Bg";
    public static String sizeRelV = "sizeRelV";
    public static String cropTop = "croptop";
    public static final String from = "from";
    public static final String smartTag = "smartTag";
    public static final String topLinePunct = "topLinePunct";
    public static final String lastRow = "lastRow";
    public static final String trim = "trim";
    public static final String styleKey = "Key_Style";
    public static String pctWidth = "pctWidth";
    public static String cropBottom = "cropbottom";
    public static final String to = "to";
    public static final String document = "document";
    public static final String basedOn = "basedOn";
    public static final String widowControl = "widowControl";
    public static final String lastRowLastColumn = "lastRowLastColumn";
    public static final String fitShape = "fitshape";
    public static final String numberingKey = "Key_Numbering";
    public static String pctHeight = "pctHeight";
    public static String blackLevel = "blacklevel";
    public static final String absolute = "absolute";
    public static final String body = "body";
    public static final String tab = "tab";
    public static final String wordWrap = "wordWrap";
    public static final String lastRowFirstColumn = "lastRowFirstColumn";
    public static final String on = "on";
    public static final String fontKey = "Key_Font";
    public static String width = "width";
    /** VML style key whose value "line" marks an absolutely placed shape as flowing with its line. */
    public static final String VML_POSITION_TYPE = "mso-position-vertical-relative";
    public static String grayscale = "grayscale";
    public static final String visibility = "visibility";
    public static final String background = "background";
    public static final String cr = "cr";
    public static final String adjustRightInd = "adjustRightInd";
    public static final String firstRowLastColumn = "firstRowLastColumn";
    public static final String fontFamily = "font-family";
    public static final String settingsKey = "Key_Settings";
    public static String height = "height";
    public static String bilevel = "bilevel";
    public static final String wrapCoords = "wrapcoords";
    public static final String sectPr = "sectPr";
    public static final String ruby = "ruby";
    public static final String mirrorIndents = "mirrorIndents";
    public static final String firstRowFirstColumn = "firstRowFirstColumn";
    public static final String fontSize = "font-size";
    /**
     * Unlike the fields ending in RelType, which hold relationship-type URIs, this value is a
     * plain identifier, so it never equals a Type URI taken from a relationships part.
     */
    public static final String docRelationType = "RELATIONSHIP_TYPE_DOCRELATIONSHIP";
    public static String marginLeft = "margin-left";
    public static String gain = "gain";
    public static final String angle = "angle";
    public static final String customXml = "customXml";
    public static final String rubyPr = "rubyPr";
    public static final String textboxTightWrap = "textboxTightWrap";
    public static final String evenHBand = "evenHBand";
    public static final String fontStyle = "font-style";
    /**
     * Relationship-type URIs only match as whole strings. The transitional and Strict spellings of
     * a type are different strings, and officeDocument is the only type that has both forms here,
     * through purlOfficeDocRelType.
     */
    public static final String stylesRelType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles";
    public static String marginTop = "margin-top";
    public static String chromakey = "chromakey";
    public static final String method = "method";
    public static final String hyperlink = "hyperlink";
    public static final String rt = "rt";
    public static final String pPrChange = "pPrChange";
    public static final String oddHBand = "oddHBand";
    public static final String fontWeight = "font-weight";
    public static final String numberingRelType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/numbering";
    public static String rotation = "rotation";
    public static String wsp = "wsp";
    public static final String focus = "focus";
    public static final String sdt = "sdt";
    public static final String rubyBase = "rubyBase";
    public static final String shape = "shape";
    public static final String evenVBand = "evenVBand";
    public static final String vTextSpacing = "v-text-spacing";
    public static final String fontTableRelType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/fontTable";
    public static String transform = "transform";
    public static String wgp = "wgp";
    public static String uri = "uri";
    public static final String sdtContent = "sdtContent";
    public static final String runPropDefault = "rPrDefault";
    public static final String rectTag = "rect";
    public static final String oddVBand = "oddVBand";
    public static final String vRotateLetters = "v-rotate-letters";
    public static final String officeDocRelType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument";
    public static String position = "position";
    public static String wpc = "wpc";
    public static final String arcSize = "arcsize";
    public static final String sdtEndPr = "sdtEndPr";
    public static final String paraPropDefault = "pPrDefault";
    public static final String roundRect = "roundrect";
    public static String wholeTable = "wholeTable";
    public static final String vKern = "v-text-kern";
    /**
     * Strict-conformance spelling of the officeDocument relationship type. A root relationship may
     * use either spelling, and a check against officeDocRelType alone does not match this one.
     */
    public static final String purlOfficeDocRelType = "http://purl.oclc.org/ooxml/officeDocument/relationships/officeDocument";
    public static String fitShapeToText = "mso-fit-shape-to-text";
    public static final String lockedCanvas = "lockedCanvas";
    public static final String pages = "Pages";
    public static final String sdtPr = "sdtPr";
    public static final String docDefaultStyle = "docDefaultStyle";
    public static final String oval = "oval";
    public static String firstRowTag = "firstRow";
    public static final String formulas = "formulas";
    public static final String imageRelType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image";
    public static String positionHorizontal = "mso-position-horizontal";
    public static String stroke = "stroke";
    public static final String characters = "Characters";
    public static final String instrText = "instrText";
    /**
     * falseValue and falseVal spell false two ways, false and f, and a check against one does not
     * match the other; the only other on/off word in the table is on.
     */
    public static final String falseValue = "false";
    public static final String groupTag = "group";
    /**
     * Same text as the final lastRow, but mutable, so the two stop agreeing if this one is
     * reassigned; firstRowTag is the mutable twin of the firstRow value in the same way.
     */
    public static String lastRowTag = "lastRow";
    public static final String formulaTag = "f";
    public static final String hyperlinkRelType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink";
    public static String positionVertical = "mso-position-vertical";
    public static String startArrow = "startarrow";
    public static final String docxApp = "DocxApp";
    public static final String endnoteReference = "endnoteReference";
    /**
     * Same value as formulaTag, so a lookup keyed by the string alone cannot tell which of the two
     * roles was meant.
     */
    public static final String falseVal = "f";
    public static final String shapeType = "shapetype";
    /**
     * Shorter spelling than firstColumn, like lastColFlag against lastColumn. An exact match keeps
     * them apart, but a startsWith test for firstCol would also accept firstColumn.
     */
    public static String firstColFlag = "firstCol";
    public static final String equation = "eqn";
    public static final String footerRelType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/footer";
    public static String wrapDistanceBottom = "mso-wrap-distance-bottom";
    public static String startArrowWidth = "startarrowwidth";
    public static final String types = "Types";
    public static final String num = "num";
    public static final String bCs = "bCs";
    public static final String adj = "adj";
    public static String lastColFlag = "lastCol";
    public static final String handles = "handles";
    public static final String headerRelType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/header";
    public static String wrapDistanceTop = "mso-wrap-distance-top";
    public static String startArrowLength = "startarrowlength";
    public static final String abstractNum = "abstractNum";
    public static final String caps = "caps";
    public static final String tableIndent = "tblInd";
    /**
     * band1Vert through band2Horz, the four corner-cell names and wholeTable are mutable, while
     * evenHBand, oddHBand, evenVBand, oddVBand and the firstRowFirstColumn family are final; only
     * the final ones can serve as switch case labels.
     */
    public static String band1Vert = "band1Vert";
    /**
     * Prefixed like oSpt, so it matches only a name reported together with its r prefix. A name
     * given as local part id plus a namespace URI does not equal it.
     */
    public static final String rId = "r:id";
    public static final String settingsRelType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings";
    public static String wrapDistanceRight = "mso-wrap-distance-right";
    public static String endArrow = "endarrow";
    public static final String abstractNumId = "abstractNumId";
    public static final String smallCaps = "smallCaps";
    public static final String tableBorders = "tblBorders";
    public static String band2Vert = "band2Vert";
    public static final String opacity = "opacity";
    public static final String themeRelType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme";
    public static String wrapDistanceLeft = "mso-wrap-distance-left";
    public static String endArrowWidth = "endarrowwidth";
    public static final String tplc = "tplc";
    public static final String specVanish = "specVanish";
    public static final String tableWidth = "tblW";
    public static String band1Horz = "band1Horz";
    public static final String opacity2 = "opacity2";
    /**
     * Uses a different host from the other relationship-type URIs, so it has no counterpart in
     * another spelling here.
     */
    public static final String chartStyleRelType = "http://schemas.microsoft.com/office/2011/relationships/chartStyle";
    public static String positionHorizontalRelative = "mso-position-horizontal-relative";
    public static String endArrowLength = "endarrowlength";
    public static final String tentative = "tentative";
    public static final String rStyle = "rStyle";
    public static final String tableStyleRowBandSize = "tblStyleRowBandSize";
    public static String band2Horz = "band2Horz";
    public static final String solid = "solid";
    public static final String footnotesRelType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/footnotes";
    /**
     * Holds the same text as the final VML_POSITION_TYPE, but this field can be reassigned, and
     * after a reassignment the two no longer agree.
     */
    public static String positionVerticalRelative = "mso-position-vertical-relative";
    public static String joinStyle = "joinstyle";
    public static final String start = "start";
    public static final String border = "bdr";
    public static final String tableStyleColBandSize = "tblStyleColBandSize";
    public static String neCell = "neCell";
    public static final String gradient = "gradient";
    public static String defaultParagraphStyle = "DEFAULT_STYLE_PARAGRAPH";
    public static String wrapStyle = "mso-wrap-style";
    public static String miterLimit = "miterlimit";
    public static final String lvlRestart = "lvlRestart";
    public static final String color = "color";
    public static final String tblpPr = "tblpPr";
    public static String nwCell = "nwCell";
    public static final String gradientRadial = "gradientRadial";
    public static String defaultCharacterStyle = "DEFAULT_STYLE_CHARACTER";
    public static String widthRelative = "mso-width-relative";
    public static String weight = "weight";
    public static final String numFmt = "numFmt";
    public static final String highlight = "highlight";
    public static final String tblOverlap = "tblOverlap";
    public static String seCell = "seCell";
    public static final String tile = "tile";
    public static String defaultTableStyle = "DEFAULT_STYLE_TABLE";
    public static String heightRelative = "mso-height-relative";
    public static String lineStyle = "linestyle";
    public static final String isLgl = "isLgl";
    public static final String shd = "shd";
    public static final String bidiVisual = "bidiVisual";
    public static String swCell = "swCell";
    public static final String pattern = "pattern";
    public static String defaultNumberingStyle = "DEFAULT_STYLE_NUMBERING";
    public static String vert = "vert";
    public static String dashStyle = "dashstyle";
    public static final String suff = "suff";
    public static final String dstrike = "dstrike";
    public static final String cellSpacing = "tblCellSpacing";
    public static final String beforeAutospacing = "beforeAutospacing";
    public static final String frame = "frame";
    public static String docDefaults = "docDefaults";
    public static String upright = "upright";
    public static String textbox = "textbox";
    public static final String lvlText = "lvlText";
    public static final String szCs = "szCs";
    public static final String tableLayout = "tblLayout";
    public static final String afterLines = "afterLines";
    public static final String themeFill = "themeFill";
    public static String styleTag = "style";
    public static String center = "center";
    public static String txbx = "txbx";
    public static final String lvlJc = "lvlJc";
    public static final String rPrChange = "rPrChange";
    public static final String tableCellMargins = "tblCellMar";
    public static final String afterAutospacing = "afterAutospacing";
    public static final String themeFillTint = "themeFillTint";
    public static String styles = "styles";
    public static String inside = "inside";
    public static String txbxContent = "txbxContent";
    /**
     * This is the four-letter text null, not a Java null reference. Comparing against it matches
     * an attribute that literally reads null, while an absent attribute still needs its own null
     * check.
     */
    public static final String nullValue = "null";
    public static final String rFonts = "rFonts";
    public static final String tableLook = "tblLook";
    public static final String cols = "cols";
    public static final String themeFillShade = "themeFillShade";
    public static String styleId = "styleId";
    public static String outside = "outside";
    public static String inset = "inset";
    public static final String headerReference = "headerReference";
    public static final String cs = "cs";
    public static final String tblPrChange = "tblPrChange";
    public static final String equalWidth = "equalWidth";
    public static final String space = "space";
    public static String defaultValue = "default";
    public static String margin = "margin";
    public static String emboss = "emboss";
    public static final String footerReference = "footerReference";
    public static final String eastAsia = "eastAsia";
    public static final String leftFromText = "leftFromText";
    public static final String col = "col";
    public static final String shadow = "shadow";
    public static String type = "type";
    public static String text = "text";
    public static String imprint = "imprint";
    public static final String fldSimple = "fldSimple";
    public static final String hAnsi = "hAnsi";
    public static final String rightFromText = "rightFromText";
    public static final String docGrid = "docGrid";
    public static final String vanish = "vanish";
    public static String character = "character";
    public static String vTextAnchor = "v-text-anchor";
    public static String dayLong = "dayLong";
    public static final String instr = "instr";
    public static final String ascii = "ascii";
    public static final String topFromText = "topFromText";
    public static final String linePitch = "linePitch";
    public static final String webHidden = "webHidden";
    public static String table = "table";
    public static String relativeHeight = "relativeHeight";
    public static String dayShort = "dayShort";
    public static final String numStart = "numStart";
    public static final String hint = "hint";
    public static final String bottomFromText = "bottomFromText";
    public static final String titlePg = "titlePg";
    public static final String textOutline = "textOutline";
    public static String paragraph = "paragraph";
    public static String behindDoc = "behindDoc";
    public static String monthLong = "monthLong";
    public static final String footnote = "footnote";
    public static final String gridBefore = "gridBefore";
    public static final String vertAlign = "vertAlign";
    public static final String vertAnchor = "vertAnchor";
    public static final String ilvl = "ilvl";
    /**
     * The w14: values, from here through width14, carry their prefix inside the string, so they
     * match only names reported with exactly that prefix.
     */
    public static final String blurRad14 = "w14:blurRad";
    public static String numbering = "numbering";
    public static String allowOverlap = "allowOverlap";
    public static String monthShort = "monthShort";
    public static final String footnotes = "footnotes";
    public static final String gridAfter = "gridAfter";
    public static final String pStyle = "pStyle";
    public static final String horzAnchor = "horzAnchor";
    public static final String numId = "numId";
    public static final String distance14 = "w14:dist";
    public static String compat = "compat";
    public static String positionH = "positionH";
    public static String yearLong = "yearLong";
    public static final String footnotePr = "footnotePr";
    public static final String wBefore = "wBefore";
    public static final String keepNext = "keepNext";
    public static final String tblpXSpec = "tblpXSpec";
    public static final String numberingChange = "numberingChange";
    public static final String dir14 = "w14:dir";
    public static String compatSetting = "compatSetting";
    public static String positionV = "positionV";
    public static String yearShort = "yearShort";
    public static final String numRestart = "numRestart";
    public static final String wAfter = "wAfter";
    public static final String framePr = "framePr";
    public static final String tblpX = "tblpX";
    public static final String ins = "ins";
    public static final String sx14 = "w14:sx";
    public static String compatSettings = "compatSettings";
    public static String relativeFrom = "relativeFrom";
    /**
     * coordSize and coordOrigin each have X and Y variants, formed by appending a lowercase x or
     * y. A prefix match on coordsize would therefore also pick up coordsizex and coordsizey.
     */
    public static final String coordSize = "coordsize";
    public static final String footnoteReference = "footnoteReference";
    public static final String cantSplit = "cantSplit";
    public static final String numPr = "numPr";
    public static final String tblpYSpec = "tblpYSpec";
    public static final String del = "del";
    public static final String sy14 = "w14:sy";
    public static String adjustLineHeightInTable = "adjustLineHeightInTable";
    public static String posOffset = "posOffset";
    public static final String coordSizeX = "coordsizex";
    /**
     * Final fallback of getNamespaceUri. It is mutable like the other two namespace fields, so a
     * reassignment redirects both wordmlKind and every unrecognised kind.
     */
    public static String wordmlNamespace = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
    public static final String trHeight = "trHeight";
    public static final String pageBreakBefore = "pageBreakBefore";
    public static final String tblpY = "tblpY";
    public static final String delText = "delText";
    public static final String kx14 = "w14:kx";
    public static String doNotExpandShiftReturn = "doNotExpandShiftReturn";
    public static String pctPosVOffset = "pctPosVOffset";
    public static final String coordSizeY = "coordsizey";
    /**
     * Returned for drawingKind; being non-final, a reassignment changes every later
     * getNamespaceUri(drawingKind) result.
     */
    public static String drawingNamespace = "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing";
    public static final String tblHeader = "tblHeader";
    public static final String textAlignment = "textAlignment";
    public static final String vAlign = "vAlign";
    public static final String author = "author";
    public static final String ky14 = "w14:ky";
    public static String evenAndOddHeaders = "evenAndOddHeaders";
    public static String pctPosHOffset = "pctPosHOffset";
    public static final String coordOrigin = "coordorigin";
    /**
     * Returned for relationshipsKind; non-final like the other namespace URIs.
     */
    public static String relationshipsNamespace = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    public static final String displayBackgroundShape = "displayBackgroundShape";
    public static final String snapToGrid = "snapToGrid";
    public static final String cellBorders = "tcBorders";
    public static final String date = "date";
    public static final String algn14 = "w14:algn";
    public static String footnoteLayoutLikeWW8 = "footnoteLayoutLikeWW8";
    public static String align = "align";
    public static final String coordOriginX = "coordoriginx";
    /**
     * This is an int, so integer division truncates: 5400000 / angleUnit and 5430000 / angleUnit
     * both give 90, while dividing 5430000.0 by it gives 90.5.
     */
    public static final int angleUnit = 60000;
    public static final String defaultTabStop = "defaultTabStop";
    public static final String outlineLvl = "outlineLvl";
    public static final String cnfStyle = "cnfStyle";
    public static final String original = "original";
    public static final String width14 = "w14:w";
    public static String hdr = "hdr";
    public static String wrapSquare = "wrapSquare";
    public static final String coordOriginY = "coordoriginy";
    /**
     * wordmlKind, drawingKind and relationshipsKind are the only named kinds, numbered 0 to 2.
     * getNamespaceUri tests only drawingKind and relationshipsKind, so kind 0 reaches the fallback
     * the same way an unknown kind does.
     */
    public static final int wordmlKind = 0;
    public static final String clrSchemeMapping = "clrSchemeMapping";
    public static final String outline = "outline";
    public static final String cellWidth = "tcW";
    public static final String noVBand = "noVBand";
    public static final String offsetX = "offsetx";
    public static String ftr = "ftr";
    public static String square = "square";
    public static final String stroked = "stroked";
    public static final int drawingKind = 1;
    public static final String tableStylePr = "tblStylePr";
    public static final String divId = "divId";
    public static final String noWrap = "noWrap";
    public static final String noHBand = "noHBand";
    public static final String offsetY = "offsety";
    public static String tgtFrame = "tgtFrame";
    public static String wrapThrough = "wrapThrough";
    public static final String filled = "filled";
    public static final int relationshipsKind = 2;
    /**
     * code16 through code32 are seventeen mutable boxed Integer fields holding 16 to 32 in order.
     * Autoboxing caches values from -128 to 127, so == against another autoboxed equal Integer is
     * true while these fields are unchanged. Setting any of them to null makes unboxing it throw
     * NullPointerException.
     */
    public static Integer code16 = 16;
    public static Integer code17 = 17;
    public static Integer code18 = 18;
    public static Integer code19 = 19;
    public static Integer code20 = 20;
    public static Integer code21 = 21;
    public static Integer code22 = 22;
    public static Integer code23 = 23;
    public static Integer code24 = 24;
    public static Integer code25 = 25;
    public static Integer code26 = 26;
    public static Integer code27 = 27;
    public static Integer code28 = 28;
    public static Integer code29 = 29;
    public static Integer code30 = 30;
    public static Integer code31 = 31;
    public static Integer code32 = 32;

    // Maps a namespace kind to its URI; any other kind falls back to the main WordprocessingML namespace
    public static String getNamespaceUri(int type) {
        // Kinds are compared against drawingKind and relationshipsKind only; any other int,
        // negative or out of range, takes the final return instead of failing.
        if (type == drawingKind) {
            // drawingKind is 1 and relationshipsKind is 2, so both tests can never hold at once
            // and their order does not change results; for example, getNamespaceUri(1) returns the
            // current value of drawingNamespace.
            return drawingNamespace;
        }
        if (type == relationshipsKind) {
            // For example, getNamespaceUri(2) lands here and returns whatever
            // relationshipsNamespace holds at that moment.
            return relationshipsNamespace;
        }
        // Reached for wordmlKind itself, as in getNamespaceUri(0), and for a value such as
        // getNamespaceUri(7); both return the current wordmlNamespace.
        return wordmlNamespace;
    }
}
