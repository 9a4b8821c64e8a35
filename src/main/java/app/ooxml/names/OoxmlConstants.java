/*
 * Holds the strings that the OOXML code matches and writes, plus a few static helpers for package
 * part paths and namespaces. Most constants are local names of WordprocessingML, DrawingML and
 * PresentationML elements and attributes, without prefixes. Alongside them are namespace and
 * relationship-type URIs, a set of Key_/TAG_Key_ identifiers and some boxed integers.
 * normalizePath collapses ".." segments, and getParentPath and getRelsPath split a part name at
 * its last slash to find its folder and its relationships part. getNamespaceUri turns an NS_TYPE_*
 * code into one of the namespace URIs. The helpers keep no state, so they can be called in any
 * order.
 */
package app.ooxml.names;

/**
 * Has no instance state, and every member is static, so callers reach everything through the class
 * name. The names carry no namespace, so a name match alone doesn't say which vocabulary an
 * element belongs to; the namespace has to be checked separately, for example with the NS_* URIs
 * or getNamespaceUri.
 */
public class OoxmlConstants {
    /**
     * accent1 to accent6, together with dk1, dk2, lt1, lt2, hlink and folHlink further down, are
     * the twelve slot names of a DrawingML theme color scheme.
     */
    public static final String ACCENT_1 = "accent1";
    public static final String ACCENT_2 = "accent2";
    public static final String ACCENT_3 = "accent3";
    public static final String ACCENT_4 = "accent4";
    public static final String ACCENT_5 = "accent5";
    public static final String ACCENT_6 = "accent6";
    public static final String ADJUST_LIST = "adjLst";
    public static final String ADJUST_VALUE_LIST = "avLst";
    /**
     * In WordprocessingML spacing, before and after are in twentieths of a point, so after="240"
     * is 12 pt; beforeLines and afterLines are in hundredths of a line, so afterLines="100" is one
     * line.
     */
    public static final String AFTER = "after";
    public static final String AFTER_AUTOSPACING = "afterAutospacing";
    public static final String AFTER_LINES = "afterLines";
    public static final String ALGORITHM = "alg";
    public static final String ALIGN = "algn";
    public static final String ALPHA = "alpha";
    public static final String ALPHA_MOD = "alphaMod";
    public static final String ALPHA_OFFSET = "alphaOff";
    /**
     * AlternateContent, Choice and Fallback begin with capitals, and XML names are case-sensitive,
     * so they only match when spelled exactly as here, unlike the camel-case names around them.
     */
    public static final String ALTERNATE_CONTENT = "AlternateContent";
    public static final String ANCHOR = "anchor";
    public static final String ANCHOR_CENTER = "anchorCtr";
    public static final String ANCHOR_LOCK = "anchorLock";
    /**
     * DrawingML angles such as ang and rot are in 60000ths of a degree, so ang="5400000" is 90
     * degrees.
     */
    public static final String ANGLE = "ang";
    public static final String ASCII = "ascii";
    public static final String BACKGROUND = "bg";
    /**
     * bg1, bg2, tx1 and tx2 are the names a color map assigns to theme slots, for example
     * bg1="lt1"; BACKGROUND, the plain bg, names the background element instead.
     */
    public static final String BACKGROUND_1 = "bg1";
    public static final String BACKGROUND_2 = "bg2";
    public static final String BACKGROUND_COLOR = "bgClr";
    public static final String BACKGROUND_FILL_STYLE_LIST = "bgFillStyleLst";
    public static final String BACKGROUND_PROPS = "bgPr";
    public static final String BACKGROUND_REF = "bgRef";
    public static final String BAND_1_HORIZONTAL = "band1H";
    public static final String BAND_1_VERTICAL = "band1V";
    /**
     * Holds the same string as BAND_1_VERTICAL. Most other *_ALT constants also equal their base
     * name, so two of them can't both be case labels in one string switch, because duplicate
     * labels don't compile. ID_ALT is the exception: it differs from ID in case.
     */
    public static final String BAND_1_VERTICAL_ALT = "band1V";
    public static final String BAND_2_HORIZONTAL = "band2H";
    public static final String BAND_COLUMN = "bandCol";
    public static final String BAND_ROW = "bandRow";
    public static final String BEFORE = "before";
    public static final String BEFORE_AUTOSPACING = "beforeAutospacing";
    public static final String BEFORE_LINES = "beforeLines";
    public static final String BETWEEN = "between";
    public static final String BEVEL = "bevel";
    public static final String BLACK_WHITE_MODE = "bwMode";
    public static final String BLIP = "blip";
    public static final String BLIP_FILL = "blipFill";
    public static final String BLUE = "blue";
    public static final String BLUE_MOD = "blueMod";
    public static final String BLUE_OFFSET = "blueOff";
    public static final String BLUR_RADIUS = "blurRad";
    public static final String BODY_PROPS = "bodyPr";
    public static final String BODY_STYLE = "bodyStyle";
    /**
     * Short names such as b, i, u, p, r and t appear in more than one of the namespaces listed
     * below, so a match on the local name alone can hit an element from the wrong vocabulary.
     */
    public static final String BOLD = "b";
    public static final String BOLD_ALT = "b";
    public static final String BOLD_COMPLEX_SCRIPT = "bCs";
    public static final String BOOKMARK_END = "bookmarkEnd";
    public static final String BOOKMARK_START = "bookmarkStart";
    public static final String BORDER = "bdr";
    public static final String BOTTOM = "bottom";
    public static final String BOTTOM_INSET = "bIns";
    public static final String BREAK = "br";
    public static final String BRIGHT = "bright";
    public static final String BULLET_AUTO_NUM = "buAutoNum";
    public static final String BULLET_BLIP = "buBlip";
    public static final String BULLET_CHAR = "buChar";
    public static final String BULLET_COLOR = "buClr";
    public static final String BULLET_COLOR_TEXT = "buClrTx";
    public static final String BULLET_FONT = "buFont";
    public static final String BULLET_NONE = "buNone";
    /**
     * buSzPct, buSzPts and buSzTx are three alternative ways of giving one bullet size.
     */
    public static final String BULLET_SIZE_PERCENT = "buSzPct";
    public static final String BULLET_SIZE_POINTS = "buSzPts";
    public static final String BULLET_SIZE_TEXT = "buSzTx";
    public static final String CAP = "cap";
    public static final String CAPS = "caps";
    public static final String CATEGORY = "cat";
    public static final String CATEGORY_LIST = "catLst";
    public static final String CELL_3D = "cell3D";
    public static final String CHARACTER = "char";
    public static final String CHARSET = "charset";
    public static final String CHART = "chart";
    /**
     * In a group transform, chOff and chExt sit beside off and ext: child coordinates are given in
     * the chOff/chExt box and are mapped onto the group's own off/ext box.
     */
    public static final String CHILD_EXTENT = "chExt";
    public static final String CHILD_OFFSET = "chOff";
    public static final String CHOICE = "Choice";
    public static final String CHOOSE = "choose";
    public static final String CIRCLE = "circle";
    public static final String COLOR = "color";
    public static final String COLOR_CHANGE = "clrChange";
    public static final String COLOR_DATA = "clrData";
    public static final String COLOR_FROM = "clrFrom";
    public static final String COLOR_MAP = "clrMap";
    public static final String COLOR_MAP_OVERRIDE = "clrMapOvr";
    public static final String COLOR_SCHEME = "clrScheme";
    public static final String COLOR_SCHEME_MAPPING = "clrSchemeMapping";
    public static final String COLOR_STYLE = "cs";
    public static final String COLOR_TO = "clrTo";
    public static final String COMBINE = "combine";
    public static final String COMBINE_BRACKETS = "combineBrackets";
    public static final String COMPLEMENT = "comp";
    /**
     * Has the same "cs" string as COLOR_STYLE, so which one is meant depends on the namespace and
     * the parent element, not on the string.
     */
    public static final String COMPLEX_SCRIPT = "cs";
    public static final String COMPLEX_SCRIPT_ALT = "cs";
    public static final String COMPOUND = "cmpd";
    public static final String CNV_GRAPHIC_FRAME_PROPS = "cNvGraphicFramePr";
    public static final String CNV_GROUP_SP_PR = "cNvGrpSpPr";
    public static final String COMMON_SLIDE_DATA = "cSld";
    public static final String CONNECTION = "cxn";
    public static final String CONNECTION_LIST = "cxnLst";
    public static final String CONNECTION_SHAPE = "cxnSp";
    public static final String CONSTRAINT = "constr";
    public static final String CONSTRAINT_LIST = "constrLst";
    public static final String CONTRAST = "contrast";
    public static final String CONTROL = "control";
    public static final String CONTROLS = "controls";
    public static final String CSTATE = "cstate";
    public static final String CUSTOM_DASH = "custDash";
    public static final String CUSTOM_GEOMETRY = "custGeom";
    public static final String DARK_1 = "dk1";
    public static final String DARK_2 = "dk2";
    public static final String DATA_MODEL = "dataModel";
    public static final String DATA_MODEL_EXT = "dataModelExt";
    public static final String DEFAULT = "def";
    public static final String DEFAULT_PARAGRAPH_PROPS = "defPPr";
    public static final String DEFAULT_RUN_PROPS = "defRPr";
    public static final String DEFAULT_TAB_SIZE = "defTabSz";
    public static final String DEFAULT_TEXT_STYLE = "defaultTextStyle";
    public static final String DESCRIPTION = "descr";
    public static final String DIAGRAM_SHAPE = "shape";
    public static final String DIRECTION = "dir";
    public static final String DISTANCE = "dist";
    public static final String DM = "dm";
    public static final String DOUBLE_STRIKE = "dstrike";
    public static final String DPI = "dpi";
    public static final String DRAWING = "drawing";
    public static final String DROP_CAP = "dropCap";
    public static final String DUOTONE = "duotone";
    public static final String EAST_ASIA = "eastAsia";
    public static final String EAST_ASIAN = "ea";
    public static final String EAST_ASIAN_LAYOUT = "eastAsianLayout";
    public static final String EFFECT = "effect";
    public static final String EFFECT_LIST = "effectLst";
    public static final String EFFECT_REF = "effectRef";
    public static final String ELSE = "else";
    public static final String EMBED = "embed";
    public static final String EMBED_PATH = "embedPath";
    public static final String END = "end";
    public static final String END_ALPHA = "endA";
    public static final String END_ALT = "end";
    public static final String END_CHARS = "endChars";
    public static final String END_PARAGRAPH_RUN_PROPS = "endParaRPr";
    public static final String END_POSITION = "endPos";
    /**
     * The same "ext" name is used both for the size element in a transform and for an entry in an
     * extension list, so the parent element decides which one it is.
     */
    public static final String EXTENSION = "ext";
    public static final String EXTENSION_LIST = "extLst";
    /**
     * cx and cy are attributes of the ext size element and hold sizes in EMU; 914400 EMU make one
     * inch.
     */
    public static final String EXTENT_X = "cx";
    public static final String EXTENT_X_ALT = "cx";
    public static final String EXTENT_Y = "cy";
    public static final String EXTENT_Y_ALT = "cy";
    public static final String FADE_DIRECTION = "fadeDir";
    public static final String FALLBACK = "Fallback";
    public static final String FIELD = "fld";
    public static final String FIELD_CHAR = "fldChar";
    public static final String FIELD_CHAR_TYPE = "fldCharType";
    public static final String FILL = "fill";
    public static final String FILL_COLOR_LIST = "fillClrLst";
    public static final String FILL_REF = "fillRef";
    public static final String FILL_RECT = "fillRect";
    public static final String FILL_STYLE_LIST = "fillStyleLst";
    public static final String FILL_TO_RECT = "fillToRect";
    public static final String FIRST_COLUMN = "firstCol";
    public static final String FIRST_LINE = "firstLine";
    public static final String FIRST_LINE_CHARS = "firstLineChars";
    public static final String FIRST_ROW = "firstRow";
    public static final String FIT_TEXT = "fitText";
    public static final String FLIP = "flip";
    public static final String FLIP_HORIZONTAL = "flipH";
    public static final String FLIP_VERTICAL = "flipV";
    public static final String FOLLOWED_HYPERLINK = "folHlink";
    public static final String FONT = "font";
    public static final String FONT_ALIGN = "fontAlgn";
    public static final String FONT_REF = "fontRef";
    public static final String FONT_SCALE = "fontScale";
    public static final String FOR_EACH = "forEach";
    public static final String FOREGROUND_COLOR = "fgClr";
    public static final String FOREGROUND_COLOR_ALT = "fgClr";
    public static final String FORMAT_SCHEME = "fmtScheme";
    public static final String FRAME = "frame";
    /**
     * Despite its name, this is the guide element gd; the formula text itself is in the guide's
     * fmla attribute (GUIDE_FORMULA).
     */
    public static final String FORMULA = "gd";
    public static final String G = "g";
    public static final String GAMMA = "gamma";
    public static final String GLOW = "glow";
    public static final String GRADIENT_FILL = "gradFill";
    /**
     * A gradient stop's pos is in thousandths of a percent, so pos="50000" puts the stop halfway
     * along the gradient.
     */
    public static final String GRADIENT_STOP = "gs";
    public static final String GRADIENT_STOP_LIST = "gsLst";
    public static final String GRAPHIC = "graphic";
    public static final String GRAPHIC_DATA = "graphicData";
    public static final String GRAPHIC_FRAME = "graphicFrame";
    public static final String GRAPHIC_FRAME_LOCKS = "graphicFrameLocks";
    public static final String GRAY = "gray";
    public static final String GRAYSCALE = "grayscl";
    public static final String GREEN = "green";
    public static final String GREEN_MOD = "greenMod";
    public static final String GREEN_OFFSET = "greenOff";
    public static final String GRID_COLUMN = "gridCol";
    public static final String GRID_SPAN = "gridSpan";
    public static final String GROUP_ALT = "g";
    public static final String GROUP_FILL = "grpFill";
    public static final String GROUP_SHAPE = "grpSp";
    public static final String GROUP_SHAPE_PROPS = "grpSpPr";
    public static final String GUIDE_FORMULA = "fmla";
    public static final String HANGING = "hanging";
    public static final String HANGING_CHARS = "hangingChars";
    public static final String HAS_CUSTOM_PROMPT = "hasCustomPrompt";
    public static final String HEAD_END = "headEnd";
    public static final String HEIGHT = "h";
    public static final String HIDDEN = "hidden";
    public static final String HIGH_ANSI = "hAnsi";
    public static final String HIGHLIGHT = "highlight";
    public static final String HINT = "hint";
    public static final String HORIZONTAL_ANCHOR = "hAnchor";
    public static final String HORIZONTAL_MERGE = "hMerge";
    public static final String HORIZONTAL_OVERFLOW = "horzOverflow";
    public static final String HORIZONTAL_RULE = "hRule";
    public static final String HORIZONTAL_SPACE = "hSpace";
    public static final String HSL_COLOR = "hslClr";
    public static final String HUE = "hue";
    public static final String HUE_ALT = "hue";
    public static final String HUE_MOD = "hueMod";
    public static final String HUE_OFFSET = "hueOff";
    public static final String HYPERLINK = "hlink";
    public static final String HYPERLINK_CLICK = "hlinkClick";
    public static final String HYPERLINK_HOVER = "hlinkHover";
    public static final String ID = "id";
    /**
     * Differs from ID only in case. Relationships parts use the capitalized Id attribute, which an
     * exact-case match on ID would miss, and the reverse also holds.
     */
    public static final String ID_ALT = "Id";
    public static final String IF = "if";
    public static final String INDENT = "indent";
    public static final String INDENTATION = "ind";
    public static final String IS_PHOTO = "isPhoto";
    public static final String INDEX = "idx";
    public static final String INSIDE_HORIZONTAL = "insideH";
    public static final String INSIDE_VERTICAL = "insideV";
    public static final String INSTRUCTION_TEXT = "instrText";
    public static final String INVERSE = "inv";
    public static final String INVERSE_GAMMA = "invGamma";
    public static final String ITALIC = "i";
    public static final String ITALIC_COMPLEX_SCRIPT = "iCs";
    public static final String JUSTIFICATION = "jc";
    /**
     * Unlike the markup names around them, the KEY_* values are plain identifiers rather than XML
     * names. They have to be used exactly as spelled, since some prefixes are upper case
     * (KEY_NotesMgr_Slide) and some are mixed (Key_NotesSlide).
     */
    public static final String KEY_ROOT_RELATIONSHIP = "Key_RootRelationShip";
    public static final String KEY_IMAGE_MAP = "Key_ImageMap";
    public static final String KEY_NOTES_MGR_SLIDE = "KEY_NotesMgr_Slide";
    public static final String KEY_NOTES_MASTER_MAP = "Key_NotesMasterMap";
    public static final String KEY_NOTES_SLIDE = "Key_NotesSlide";
    public static final String KEY_PRESENTATION = "Key_Presentation";
    public static final String KEY_PRESENTATION_RELATIONSHIP = "Key_PresentationRelationShip";
    public static final String KEY_SLIDE_LAYOUT = "Key_SlideLayout";
    public static final String KEY_SLIDE_LAYOUT_MAP = "Key_SldLayoutMap";
    public static final String KEY_SLIDE_MASTER_MAP = "Key_SldMasterMap";
    public static final String KEY_SLIDE_MGR_SLIDE = "KEY_SlideMgr_Slide";
    public static final String KEY_SLIDE_MGR_NODES_SLIDE = "KEY_SlideMgr_NodesSlide";
    public static final String KEY_SLIDE_MGR_REL_SHIP = "KEY_SlideMgr_RelationShip";
    public static final String KEY_SLIDE_MGR_SLIDE_LAYOUT = "KEY_SlideMgr_SlideLayout";
    public static final String LANG = "lang";
    public static final String LAST_COLOR = "lastClr";
    public static final String LAST_COLUMN = "lastCol";
    public static final String LAST_ROW = "lastRow";
    public static final String LATIN = "latin";
    public static final String LAYOUT_DEF = "layoutDef";
    public static final String LAYOUT_NODE = "layoutNode";
    public static final String LEADER = "leader";
    public static final String LEFT = "left";
    public static final String LEFT_CHARS = "leftChars";
    public static final String LEFT_INSET = "lIns";
    public static final String LEFT_LOWER = "l";
    public static final String LENGTH = "len";
    public static final String LEVEL = "lvl";
    /**
     * DrawingML list levels count from 0 in the lvl attribute, while these names count from 1. A
     * paragraph with lvl="2" therefore takes its defaults from lvl3pPr, and lvl="8" from lvl9pPr.
     */
    public static final String LEVEL_1_PARAGRAPH_PROPS = "lvl1pPr";
    public static final String LEVEL_2_PARAGRAPH_PROPS = "lvl2pPr";
    public static final String LEVEL_3_PARAGRAPH_PROPS = "lvl3pPr";
    public static final String LEVEL_4_PARAGRAPH_PROPS = "lvl4pPr";
    public static final String LEVEL_5_PARAGRAPH_PROPS = "lvl5pPr";
    public static final String LEVEL_6_PARAGRAPH_PROPS = "lvl6pPr";
    public static final String LEVEL_7_PARAGRAPH_PROPS = "lvl7pPr";
    public static final String LEVEL_8_PARAGRAPH_PROPS = "lvl8pPr";
    public static final String LEVEL_9_PARAGRAPH_PROPS = "lvl9pPr";
    public static final String LIGHT_1 = "lt1";
    public static final String LIGHT_2 = "lt2";
    public static final String LIMIT = "lim";
    public static final String LINE = "ln";
    /**
     * lnL, lnR, lnT, lnB and the two diagonal names are the border lines inside a DrawingML table
     * cell's tcPr, and each holds line settings of the same kind as ln.
     */
    public static final String LINE_BOTTOM = "lnB";
    public static final String LINE_BOTTOM_LEFT_TO_TOP_RIGHT = "lnBlToTr";
    /**
     * Spelled with "lin", not the "ln" of LINE and its neighbors, so this name can't be built from
     * LINE.
     */
    public static final String LINE_COLOR_LIST = "linClrLst";
    public static final String LINE_LEFT = "lnL";
    public static final String LINE_REF = "lnRef";
    public static final String LINE_RIGHT = "lnR";
    public static final String LINE_RULE = "lineRule";
    public static final String LINE_SPACE_REDUCTION = "lnSpcReduction";
    public static final String LINE_SPACING = "lnSpc";
    public static final String LINE_STYLE_LIST = "lnStyleLst";
    public static final String LINE_TOP = "lnT";
    public static final String LINE_TOP_LEFT_TO_BOTTOM_RIGHT = "lnTlToBr";
    public static final String LINEAR = "lin";
    public static final String LINES = "lines";
    public static final String LINK = "link";
    public static final String LIST_STYLE = "lstStyle";
    public static final String LO = "lo";
    public static final String LOCKED_CANVAS = "lockedCanvas";
    public static final String LUMINANCE = "lum";
    public static final String LUMINANCE_ALT = "lum";
    /**
     * The lumMod and lumOff values are in thousandths of a percent: lumMod="75000" keeps 75% of
     * the luminance, and lumOff="25000" then adds 25 points.
     */
    public static final String LUMINANCE_MOD = "lumMod";
    public static final String LUMINANCE_OFFSET = "lumOff";
    public static final String M = "m";
    public static final String MARGIN_BOTTOM = "marB";
    public static final String MARGIN_LEFT = "marL";
    public static final String MARGIN_RIGHT = "marR";
    public static final String MARGIN_TOP = "marT";
    public static final String MASTER_COLOR_MAPPING = "masterClrMapping";
    public static final String MATCHING_NAME = "matchingName";
    public static final String MITER = "miter";
    public static final String QS = "qs";
    public static final String NAME = "name";
    public static final String NE_CELL = "neCell";
    public static final String NO_ADJUST_HANDLES = "noAdjustHandles";
    public static final String NO_AUTOFIT = "noAutofit";
    public static final String NO_CHANGE_ARROW_HEADS = "noChangeArrowHeads";
    public static final String NO_CHANGE_ASPECT = "noChangeAspect";
    public static final String NO_CHANGE_SHAPE_TYPE = "noChangeShapeType";
    public static final String NO_EDIT_POINTS = "noEditPoints";
    public static final String NO_FILL = "noFill";
    public static final String NO_GROUP = "noGrp";
    public static final String NO_MOVE = "noMove";
    public static final String NO_PROOF = "noProof";
    public static final String NO_RESIZE = "noResize";
    public static final String NO_ROTATION = "noRot";
    public static final String NO_SELECT = "noSelect";
    public static final String NO_TEXT_EDIT = "noTextEdit";
    public static final String NORMAL_AUTOFIT = "normAutofit";
    public static final String NON_VISUAL_CONNECTOR_PROPS = "nvCxnSpPr";
    public static final String NON_VISUAL_DRAWING_PROPS = "cNvPr";
    public static final String NON_VISUAL_GRAPHIC_FRAME_PROPS = "nvGraphicFramePr";
    public static final String NON_VISUAL_GROUP_SHAPE_PROPS = "nvGrpSpPr";
    public static final String NON_VISUAL_PICTURE_PROPS = "nvPicPr";
    public static final String NON_VISUAL_PROPERTIES = "nvPr";
    public static final String NON_VISUAL_SHAPE_PROPS = "nvSpPr";
    public static final String NOTES = "notes";
    public static final String NOTES_MASTER = "notesMaster";
    public static final String NOTES_MASTER_ID = "notesMasterId";
    public static final String NOTES_MASTER_ID_LIST = "notesMasterIdLst";
    public static final String NOTES_SIZE = "notesSz";
    /**
     * XML parsers compare namespace URIs as exact strings and never fetch them, so any change in
     * case, scheme or a trailing slash makes a different namespace.
     */
    public static final String NS_DRAWING_ML = "http://schemas.openxmlformats.org/drawingml/2006/main";
    public static final String NS_PRESENTATION_ML = "http://schemas.openxmlformats.org/presentationml/2006/main";
    public static final String NS_RELATIONSHIPS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    public static final String NS_RELATIONSHIPS_THEME = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme";
    public static final String NS_WORDPROCESSING_DRAWING = "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing";
    public static final String NS_WORDPROCESSING_ML = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
    /** The namespace types getNamespaceUri maps to namespace URIs. */
    public static final int NS_TYPE_WORDPROCESSING_ML = 0;
    /**
     * The codes run from 0 to 3 with no gaps. A new code needs its own case in getNamespaceUri, or
     * it falls through to "*".
     */
    public static final int NS_TYPE_WORDPROCESSING_DRAWING = 1;
    public static final int NS_TYPE_RELATIONSHIPS = 2;
    public static final int NS_TYPE_PRESENTATION_ML = 3;
    public static final String NUMBER_FORMAT = "numFmt";
    public static final String NW_CELL = "nwCell";
    public static final String OFFSET = "off";
    /**
     * offsetx and offsety are all lower case, unlike OFFSET's off and the camel-case names
     * elsewhere.
     */
    public static final String OFFSET_X = "offsetx";
    public static final String OFFSET_Y = "offsety";
    public static final String OLE_OBJECT = "oleObj";
    public static final String ORIENT = "orient";
    public static final String OTHER_STYLE = "otherStyle";
    public static final String OUTER_SHADOW = "outerShdw";
    public static final String OVERRIDE_COLOR_MAPPING = "overrideClrMapping";
    public static final String PANOSE = "panose";
    public static final String PAR_TRANSITION = "parTrans";
    public static final String PARAGRAPH = "p";
    public static final String PARAGRAPH_BORDER = "pBdr";
    public static final String PARAGRAPH_PROPS = "pPr";
    public static final String PARENT_OF = "parOf";
    public static final String PATH = "path";
    public static final String PATTERN_FILL = "pattFill";
    public static final String PICTURE = "pic";
    public static final String PITCH_FAMILY = "pitchFamily";
    public static final String PLACEHOLDER = "ph";
    public static final String POINT = "pt";
    public static final String POINT_LIST = "ptLst";
    public static final String POS = "pos";
    public static final String POSITION = "position";
    public static final String PRESENTATION = "presentation";
    public static final String PRESENTATION_LAYOUT_VARS = "presLayoutVars";
    public static final String PRESENTATION_OF = "presOf";
    public static final String PRESENTATION_PARENT_OF = "presParOf";
    public static final String PRESERVE = "preserve";
    public static final String PRESET = "prst";
    public static final String PRESET_COLOR = "prstClr";
    public static final String PRESET_DASH = "prstDash";
    public static final String PRESET_GEOMETRY = "prstGeom";
    public static final String PRESET_SET = "prSet";
    public static final String PROOF_ERROR = "proofErr";
    public static final String RADIUS = "rad";
    public static final String RED = "red";
    /**
     * Relationship type URIs, compared with the Type attribute (TYPE_NAME) of a Relationship
     * element. REL_DIAGRAM_DRAWING has a different base from the others, so it can't be made by
     * adding a suffix to their common prefix.
     */
    public static final String REL_DIAGRAM_DRAWING = "http://schemas.microsoft.com/office/2007/relationships/diagramDrawing";
    public static final String REL_ID = "relId";
    public static final String REL_IDS = "relIds";
    public static final String REL_NOTES_SLIDE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/notesSlide";
    public static final String REL_OFFICE_DOCUMENT = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument";
    public static final String REL_SLIDE_LAYOUT = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideLayout";
    public static final String REL_TABLE_STYLES = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/tableStyles";
    public static final String REL_VML_DRAWING = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/vmlDrawing";
    public static final String RECTANGLE = "rect";
    /**
     * Relationship, Relationships, Target, TargetMode and Type are capitalized as they appear in
     * relationships parts; the lower-case TYPE ("type") is a different name.
     */
    public static final String RELATIONSHIP = "Relationship";
    public static final String RELATIONSHIPS = "Relationships";
    public static final String RELATIONSHIP_ID = "rId";
    public static final String REFLECTION = "reflection";
    public static final String RIGHT = "right";
    public static final String RIGHT_CHARS = "rightChars";
    public static final String RIGHT_INSET = "rIns";
    public static final String ROTATE_WITH_SHAPE = "rotWithShape";
    public static final String ROTATE_WITH_SHAPE_ALT = "rotWithShape";
    public static final String ROTATION = "rot";
    public static final String ROUND = "round";
    public static final String ROW_SPAN = "rowSpan";
    public static final String RULE = "rule";
    public static final String RULE_LIST = "ruleLst";
    public static final String RUN = "r";
    public static final String RUN_ALT = "r";
    public static final String RUN_FONTS = "rFonts";
    public static final String RUN_PROPERTIES = "rPr";
    public static final String RUN_PROPERTIES_CHANGE = "rPrChange";
    public static final String RUN_STYLE = "rStyle";
    public static final String SAMPLE_DATA = "sampData";
    public static final String SATURATION = "sat";
    public static final String SATURATION_ALT = "sat";
    public static final String SATURATION_MOD = "satMod";
    public static final String SATURATION_OFFSET = "satOff";
    public static final String SCALED = "scaled";
    public static final String SCALE_X = "sx";
    public static final String SCALE_X_ALT = "sx";
    public static final String SCALE_Y = "sy";
    public static final String SCALE_Y_ALT = "sy";
    public static final String SCHEME_COLOR = "schemeClr";
    public static final String SCR = "scr";
    public static final String SCRGB_COLOR = "scrgbClr";
    public static final String SE_CELL = "seCell";
    public static final String SHADE = "shade";
    public static final String SHADING = "shd";
    public static final String SHADOW = "shadow";
    public static final String SHAPE = "shape";
    public static final String SHAPE_LOCKS = "spLocks";
    public static final String SHAPE_PROPS = "spPr";
    public static final String SHAPE_TREE = "spTree";
    public static final String SHOW = "show";
    public static final String SHOW_MASTER_PH_ANIM = "showMasterPhAnim";
    public static final String SHOW_MASTER_SHAPES = "showMasterSp";
    public static final String SIBLING_TRANSITION = "sibTrans";
    /**
     * The same sz name has different units in the two vocabularies: in WordprocessingML it is
     * half-points, so sz="24" is 12 pt, while in a DrawingML run it is hundredths of a point, so
     * sz="1200" is 12 pt.
     */
    public static final String SIZE = "sz";
    public static final String SIZE_COMPLEX_SCRIPT = "szCs";
    public static final String SKEW_X = "kx";
    public static final String SKEW_Y = "ky";
    public static final String SLIDE = "sld";
    public static final String SLIDE_ID = "sldId";
    public static final String SLIDE_ID_LIST = "sldIdLst";
    public static final String SLIDE_LAYOUT = "sldLayout";
    public static final String SLIDE_LAYOUT_ID = "sldLayoutId";
    public static final String SLIDE_LAYOUT_ID_LIST = "sldLayoutIdLst";
    public static final String SLIDE_MASTER = "sldMaster";
    public static final String SLIDE_MASTER_ID = "sldMasterId";
    public static final String SLIDE_MASTER_ID_LIST = "sldMasterIdLst";
    public static final String SLIDE_NUM = "slidenum";
    public static final String SLIDE_SIZE = "sldSz";
    public static final String SMALL_CAPS = "smallCaps";
    public static final String SOFT_EDGE = "softEdge";
    public static final String SOLID_FILL = "solidFill";
    public static final String SOURCE_RECTANGLE = "srcRect";
    /**
     * This is the shape element sp. SHAPE and DIAGRAM_SHAPE both hold "shape", which is a
     * different name.
     */
    public static final String SP_ELEMENT = "sp";
    public static final String SP_AUTO_FIT = "spAutoFit";
    public static final String SPACE = "space";
    public static final String SPACE_AFTER = "spcAft";
    public static final String SPACE_BEFORE = "spcBef";
    public static final String SPACE_PERCENT = "spcPct";
    public static final String SPACE_POINTS = "spcPts";
    public static final String SPACING = "spacing";
    /**
     * The line attribute is read together with lineRule (LINE_RULE). With lineRule="auto" it
     * counts 240ths of a line, so line="360" is one and a half lines; with exact or atLeast it
     * counts twentieths of a point.
     */
    public static final String SPACING_LINE = "line";
    public static final String SRGB_COLOR = "srgbClr";
    public static final String START = "start";
    public static final String START_ALPHA = "stA";
    public static final String START_AT = "startAt";
    public static final String START_CHARS = "startChars";
    public static final String START_POSITION = "stPos";
    public static final String STRETCH = "stretch";
    public static final String STRIKE = "strike";
    public static final String STYLE = "style";
    public static final String STYLE_DATA = "styleData";
    public static final String STYLE_DEF = "styleDef";
    public static final String STYLE_ID = "styleId";
    public static final String STYLE_LABEL = "styleLbl";
    public static final String STYLE_NAME = "styleName";
    /**
     * The *_MOD and *_OFFSET names equal their base name plus one of these suffixes: "alpha" +
     * SUFFIX_MOD gives "alphaMod" (ALPHA_MOD), and "hue" + SUFFIX_OFF gives "hueOff" (HUE_OFFSET).
     */
    public static final String SUFFIX_MOD = "Mod";
    public static final String SUFFIX_OFF = "Off";
    public static final String SW_CELL = "swCell";
    public static final String SYMBOL = "sym";
    public static final String SYSTEM_COLOR = "sysClr";
    public static final String TABLE = "tbl";
    public static final String TABLE_BACKGROUND = "tblBg";
    public static final String TABLE_CELL = "tc";
    public static final String TABLE_CELL_BORDER = "tcBdr";
    public static final String TABLE_CELL_PROPS = "tcPr";
    public static final String TABLE_CELL_STYLE = "tcStyle";
    public static final String TABLE_CELL_TEXT_STYLE = "tcTxStyle";
    public static final String TABLE_GRID = "tblGrid";
    public static final String TABLE_PROPERTIES = "tblPr";
    public static final String TABLE_ROW = "tr";
    public static final String TABLE_STYLE = "tblStyle";
    public static final String TABLE_STYLE_DEF = "tableStyle";
    public static final String TABLE_STYLE_ID = "tableStyleId";
    public static final String TABLE_STYLE_LIST = "tblStyleLst";
    public static final String TABS = "tabs";
    /**
     * Like the KEY_* values, these are plain identifiers rather than markup names, and they mix
     * upper- and lower-case prefixes, so they must be copied exactly.
     */
    public static final String TAG_KEY_DEFAULT_TABLE_STYLES = "TAG_Key_default_TableStyles";
    public static final String TAG_KEY_TABLE_STYLE_NAME = "TAG_Key_TblStyleName";
    public static final String TAG_KEY_TABLE_STYLES = "TAG_Key_TableStyles";
    public static final String TAG_KEY_THEME = "TAG_Key_Theme";
    public static final String TAIL_END = "tailEnd";
    public static final String TARGET = "Target";
    public static final String TARGET_MODE = "TargetMode";
    public static final String TEXT = "t";
    public static final String TEXT_1 = "tx1";
    public static final String TEXT_2 = "tx2";
    public static final String TEXT_BODY = "txBody";
    public static final String TEXT_BODY_ALT = "txBody";
    public static final String TEXT_BOX = "txBox";
    public static final String TEXT_FILL = "textFill";
    public static final String TEXT_OUTLINE = "textOutline";
    public static final String TEXT_SHAPE = "txSp";
    public static final String TEXT_STYLES = "txStyles";
    public static final String TEXT_TAG = "tx";
    public static final String TEXT_TRANSFORM = "txXfrm";
    public static final String TEXTBOX = "txbx";
    public static final String THEME = "theme";
    public static final String THEME_COLOR = "themeColor";
    public static final String THEME_ELEMENTS = "themeElements";
    public static final String THEME_FILL = "themeFill";
    public static final String THEME_FILL_SHADE = "themeFillShade";
    public static final String THEME_FILL_TINT = "themeFillTint";
    public static final String THEME_SHADE = "themeShade";
    public static final String THEME_TINT = "themeTint";
    public static final String TILE = "tile";
    public static final String TILE_RECT = "tileRect";
    public static final String TINT = "tint";
    public static final String TITLE_STYLE = "titleStyle";
    public static final String TOP = "top";
    public static final String TOP_INSET = "tIns";
    public static final String TOP_LEFT_TO_BOTTOM_RIGHT = "tl2br";
    public static final String TOP_RIGHT_TO_BOTTOM_LEFT = "tr2bl";
    public static final String TRANSFORM = "xfrm";
    public static final String TRL = "trl";
    public static final String TY = "ty";
    public static final String TYPE = "type";
    public static final String TYPEFACE = "typeface";
    public static final String TYPEFACE_ALT = "typeface";
    public static final String TYPE_NAME = "Type";
    public static final String UNDERLINE = "u";
    public static final String UPRIGHT = "upright";
    public static final String USE_BACKGROUND_FILL = "useBgFill";
    public static final String USER_DRAWN = "userDrawn";
    /**
     * val and value are different attribute names; neither one matches the other.
     */
    public static final String VAL = "val";
    public static final String VALUE = "value";
    /**
     * The values "1" and "0" here are strings, so attribute text is compared with equals and never
     * parsed as a number.
     */
    public static final String VALUE_ON = "on";
    public static final String VALUE_ONE = "1";
    public static final String VALUE_TRUE = "true";
    public static final String VALUE_YES = "yes";
    public static final String VALUE_ZERO = "0";
    public static final String VANISH = "vanish";
    public static final String VARIABLE_LIST = "varLst";
    /**
     * VERTICAL_DIRECTION further down holds the same "vert" string, so which meaning applies
     * depends on the element that carries it.
     */
    public static final String VERTICAL = "vert";
    public static final String VERTICAL_ALIGN = "vertAlign";
    public static final String VERTICAL_ANCHOR = "vAnchor";
    public static final String VERTICAL_COMPRESS = "vertCompress";
    public static final String VERTICAL_DIRECTION = "vert";
    public static final String VERTICAL_MERGE = "vMerge";
    public static final String VERTICAL_SPACE = "vSpace";
    public static final String WHOLE = "whole";
    public static final String WHOLE_TABLE = "wholeTbl";
    /**
     * This is the local name "w" for a width, not the "w" prefix often bound to the
     * WordprocessingML namespace; prefixes are not part of these names.
     */
    public static final String WIDTH = "w";
    public static final String WORD_GROUP = "wgp";
    public static final String WORD_PROCESSING_CANVAS = "wpc";
    public static final String WORD_SHAPE = "wsp";
    public static final String WRAP = "wrap";
    public static final String X = "x";
    public static final String X_ALIGN = "xAlign";
    /**
     * The only element or attribute name in this class that includes a prefix. XML binds the xml
     * prefix to a fixed namespace, so it needs no declaration. Paired with PRESERVE,
     * xml:space="preserve" keeps leading and trailing spaces in text.
     */
    public static final String XML_SPACE = "xml:space";
    public static final String Y = "y";
    public static final String Y_ALIGN = "yAlign";
    /**
     * Boxed Integer values for 0 to 22 and 33 to 37; there are none for 23 to 32. Each is set by
     * autoboxing an int literal and unboxes automatically wherever an int is needed.
     */
    public static Integer INTEGER_0 = 0, INTEGER_1 = 1, INTEGER_2 = 2, INTEGER_3 = 3, INTEGER_4 = 4, INTEGER_5 = 5, INTEGER_6 = 6, INTEGER_7 = 7, INTEGER_8 = 8, INTEGER_9 = 9, INTEGER_10 = 10, INTEGER_11 = 11, INTEGER_12 = 12, INTEGER_13 = 13, INTEGER_14 = 14, INTEGER_15 = 15, INTEGER_16 = 16, INTEGER_17 = 17, INTEGER_18 = 18, INTEGER_19 = 19, INTEGER_20 = 20, INTEGER_21 = 21, INTEGER_22 = 22, INTEGER_33 = 33, INTEGER_34 = 34, INTEGER_35 = 35, INTEGER_36 = 36, INTEGER_37 = 37;

    // Resolves ".." segments by dropping the segment that precedes each one.
    public static String normalizePath(String path) {
        // The path is built right to left, because a ".." cancels the segment to its left. Walking
        // backwards means the counter is already set when the loop reaches the segment that the
        // ".." removes.
        String result = "";
        // String.split drops trailing empty strings, so "a/b/" becomes ["a","b"] and loses its
        // final slash. A leading or doubled slash leaves an empty segment, and that segment is
        // kept. A null path throws NullPointerException here.
        String[] segments = path.split("/");
        // The number of ".." segments still waiting to remove a segment further left. Any count
        // left over at the end is dropped, so "../x" gives "x".
        int skip = 0;
        // Example: for "ppt/slides/../media/img.png" the loop sees img.png (result "img.png"),
        // then media ("media/img.png"), then ".." (skip 1), then slides (skipped, skip 0), then
        // ppt, giving "ppt/media/img.png".
        for (int i = segments.length - 1; i >= 0; i--) {
            String segment = segments[i];
            // A "." segment gets no special handling and is kept like any other name.
            if (segment.equalsIgnoreCase("..")) {
                // Counted, so that "a/b/../../c" skips both "b" and "a". A ".." with nothing
                // left to skip is dropped.
                skip++;
            } else if (skip > 0) {
                // Uses up one pending ".." by leaving this segment out of the result, so
                // "a/b/../../c" loses b and then a.
                skip--;
            } else {
                // The first kept segment becomes the result on its own, and each later one is put
                // in front with a separator. An empty segment from a leading slash is also put in
                // front, so "/a/b" stays "/a/b".
                if (result.length() != 0) {
                    segment = new StringBuilder().append(segment).append("/").append(result).toString();
                }
                result = segment;
            }
        }
        // If every segment is cancelled, as in "a/..", the result is the empty string.
        return result;
    }

    /**
     * Returns everything before the last "/", so "ppt/slides/slide1.xml" gives "ppt/slides" and
     * "a/b/" gives "a/b". A name with no slash, or whose only slash is the first character, gives
     * ""; a null name throws NullPointerException.
     */
    public static String getParentPath(String childPath) {
        int lastSlashIndex = childPath.lastIndexOf("/");
        if (lastSlashIndex > 0) {
            return childPath.substring(0, lastSlashIndex);
        }
        return "";
    }

    // Builds the path of the part's relationships file: "dir/_rels/name.rels".
    public static String getRelsPath(String partName) {
        // Splits at the last slash just as getParentPath does, so for a name with a slash after
        // its first character, the result starts with getParentPath(name) followed by "/_rels/".
        int lastSlashIndex = partName.lastIndexOf("/");
        if (lastSlashIndex > 0) {
            // Example: for "ppt/slides/slide1.xml" the last slash is at index 10, giving
            // "ppt/slides" + "/_rels/" + "slide1.xml" + ".rels" =
            // "ppt/slides/_rels/slide1.xml.rels".
            return new StringBuilder().append(partName.substring(0, lastSlashIndex)).append("/_rels/").append(partName.substring(lastSlashIndex + 1, partName.length())).append(".rels").toString();
        } else {
            // A name with no folder, such as "presentation.xml", gets
            // "_rels/presentation.xml.rels", one level down from where it sits.
            return new StringBuilder().append("_rels/").append(partName).append(".rels").toString();
        }
    }

    // Maps the NS_TYPE_* values to namespace URIs; any other value gives "*".
    public static String getNamespaceUri(int nsType) {
        // The returned strings equal the matching NS_* constants.
        switch (nsType) {
            // Case labels must be compile-time constants, which the static final int NS_TYPE_*
            // fields are; making those fields non-final would stop this switch from compiling.
            case NS_TYPE_WORDPROCESSING_ML:
                return "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
            case NS_TYPE_WORDPROCESSING_DRAWING:
                return "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing";
            case NS_TYPE_RELATIONSHIPS:
                return "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
            case NS_TYPE_PRESENTATION_ML:
                return "http://schemas.openxmlformats.org/presentationml/2006/main";
            // For example getNamespaceUri(4) returns "*", since 4 matches none of the four cases,
            // so callers get a string back instead of null or an exception.
            default:
                return "*";
        }
    }
}
