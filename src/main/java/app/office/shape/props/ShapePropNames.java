/*
 * Holds a flat set of shape property names as public string constants, so other code can name a
 * property through a checked identifier instead of retyping its literal. Every field is static,
 * final and set from a string literal, which makes each one a compile-time constant: the Java
 * compiler copies the text into every class that reads it, so a changed value reaches callers only
 * once they are recompiled as well. The class keeps no state and has no methods, and nothing here
 * depends on the order of declaration. Related names are interleaved with unrelated ones rather
 * than kept together, so a family is best found by searching for its shared value prefix.
 */
package app.office.shape.props;

/**
 * Most identifiers are their value split at case changes and upper-cased, as FILL_COLOR_EXT_CMY
 * holds "fillColorExtCMY", but some are not: POSREL_H holds "posrelh" and BW_MODE holds "bWMode".
 * Look up a name by its value rather than rebuilding it from the identifier, and compare values
 * with equals, since Java string matching is case-sensitive.
 */
public class ShapePropNames {
	/**
	 * The four wrap-distance names are spread through the file: top here, right at
	 * DX_WRAP_DIST_RIGHT, bottom at DY_WRAP_DIST_BOTTOM and left near the end. Top and bottom take
	 * the dy prefix and left and right the dx prefix. The text margin names DX_TEXT_LEFT,
	 * DY_TEXT_TOP, DX_TEXT_RIGHT and DY_TEXT_BOTTOM split the same way.
	 */
	public static final String DY_WRAP_DIST_TOP = "dyWrapDistTop";
	public static final String CDIR_FONT = "cdirFont";
	public static final String GTEXT_F_STRETCH = "gtextFStretch";
	public static final String P_SEGMENT_INFO = "pSegmentInfo";
	/**
	 * Several colour bases share one suffix set appended to the base value: Ext, ExtCMY, ExtK and
	 * ExtMod. For example, fillColor gives "fillColorExt", "fillColorExtCMY", "fillColorExtK" and
	 * "fillColorExtMod". The same four suffixes are declared for fillBackColor, lineColor,
	 * lineBackColor, shadowColor, shadowHighlight, c3DExtrusionColor and pictureRecolor.
	 */
	public static final String FILL_COLOR_EXT = "fillColorExt";
	/**
	 * Edge flags come in Left, Right, Top and Bottom forms, each with a twin ending in OK, such as
	 * "fLeftLine" and "fLeftLineOK". The column pair is "fColumnLine" and "fColumnLineOK". In each
	 * of these ten names the side word comes straight after the leading f.
	 */
	public static final String F_LEFT_LINE_OK = "fLeftLineOK";
	public static final String SHADOW_HIGHLIGHT_EXT_K = "shadowHighlightExtK";
	public static final String C3D_SKEW_ANGLE = "c3DSkewAngle";
	public static final String DGM_CONSTRAIN_BOUNDS = "dgmConstrainBounds";
	public static final String DX_WRAP_DIST_RIGHT = "dxWrapDistRight";
	public static final String TXDIR = "txdir";
	public static final String GTEXT_F_SHRINK_FIT = "gtextFShrinkFit";
	public static final String P_VERTICIES = "pVerticies";
	public static final String FILL_COLOR_EXT_CMY = "fillColorExtCMY";
	public static final String F_RIGHT_LINE = "fRightLine";
	public static final String SHADOW_HIGHLIGHT_EXT_MOD = "shadowHighlightExtMod";
	public static final String C3D_SKEW_AMOUNT = "c3DSkewAmount";
	public static final String DGM_LAYOUT = "dgmLayout";
	public static final String DY_WRAP_DIST_BOTTOM = "dyWrapDistBottom";
	public static final String CCOL = "ccol";
	public static final String GTEXT_F_BEST_FIT = "gtextFBestFit";
	public static final String SHAPE_PATH = "shapePath";
	public static final String FILL_COLOR_EXT_K = "fillColorExtK";
	public static final String F_RIGHT_LINE_OK = "fRightLineOK";
	public static final String SHADOW_OPACITY = "shadowOpacity";
	public static final String C3D_AMBIENT_INTENSITY = "c3DAmbientIntensity";
	public static final String DGM_LAYOUT_MRU = "dgmLayoutMRU";
	public static final String F_BEHIND_DOCUMENT = "fBehindDocument";
	public static final String DZ_COL_MARGIN = "dzColMargin";
	public static final String GTEXT_F_NORMALIZE = "gtextFNormalize";
	/**
	 * Ten adjust names run from "adjustValue" to "adjust10Value", and the first carries no digit.
	 * Code that forms the name from an index n can use "adjust" + n + "Value" only for n from 2 to
	 * 10. For example, n = 3 gives "adjust3Value", but n = 1 gives "adjust1Value", which matches
	 * no constant here, so index 1 needs its own case.
	 */
	public static final String ADJUST_VALUE = "adjustValue";
	public static final String FILL_COLOR_EXT_MOD = "fillColorExtMod";
	public static final String F_TOP_LINE = "fTopLine";
	/**
	 * Shadow placement names come in X and Y pairs: offset, second offset, perspective and origin.
	 * The X and Y members of each pair are declared a few lines apart, not side by side.
	 */
	public static final String SHADOW_OFFSET_X = "shadowOffsetX";
	/**
	 * The c3DKey names end in X, Y, Z and Intensity, and the c3DFill names repeat the same four
	 * endings. Any of these eight values can therefore be formed as "c3DKey" or "c3DFill" plus
	 * "X", "Y", "Z" or "Intensity".
	 */
	public static final String C3D_KEY_X = "c3DKeyX";
	public static final String DGM_NODE_KIND = "dgmNodeKind";
	public static final String F_IS_BUTTON = "fIsButton";
	public static final String F_AUTO_TEXT_MARGIN = "fAutoTextMargin";
	public static final String GTEXT_F_DX_MEASURE = "gtextFDxMeasure";
	public static final String ADJUST2_VALUE = "adjust2Value";
	/**
	 * Among the colour families, only fillColor, fillBackColor and pictureRecolor also have an
	 * ExtWzName name. A loop that adds this fifth suffix to every colour base would, for the other
	 * five bases, build names that no constant here holds.
	 */
	public static final String FILL_COLOR_EXT_WZ_NAME = "fillColorExtWzName";
	public static final String F_TOP_LINE_OK = "fTopLineOK";
	public static final String SHADOW_OFFSET_Y = "shadowOffsetY";
	public static final String C3D_KEY_Y = "c3DKeyY";
	public static final String F_DO_FORMAT = "fDoFormat";
	public static final String F_HIDDEN = "fHidden";
	public static final String SCALE_TEXT = "scaleText";
	public static final String GTEXT_F_BOLD = "gtextFBold";
	public static final String ADJUST3_VALUE = "adjust3Value";
	public static final String FILL_BACK_COLOR = "fillBackColor";
	public static final String LINE_COLOR = "lineColor";
	public static final String SHADOW_SECOND_OFFSET_X = "shadowSecondOffsetX";
	public static final String C3D_KEY_Z = "c3DKeyZ";
	public static final String F_DO_LAYOUT = "fDoLayout";
	public static final String PIHL_SHAPE = "pihlShape";
	public static final String L_TXID = "lTxid";
	public static final String GTEXT_F_ITALIC = "gtextFItalic";
	public static final String ADJUST4_VALUE = "adjust4Value";
	public static final String FILL_BACK_COLOR_EXT = "fillBackColorExt";
	public static final String LINE_COLOR_EXT = "lineColorExt";
	public static final String SHADOW_SECOND_OFFSET_Y = "shadowSecondOffsetY";
	public static final String C3D_KEY_INTENSITY = "c3DKeyIntensity";
	public static final String F_REVERSE = "fReverse";
	public static final String F_BACKGROUND = "fBackground";
	public static final String F_ROTATE_TEXT = "fRotateText";
	public static final String GTEXT_F_UNDERLINE = "gtextFUnderline";
	public static final String ADJUST5_VALUE = "adjust5Value";
	public static final String FILL_BACK_COLOR_EXT_CMY = "fillBackColorExtCMY";
	public static final String LINE_COLOR_EXT_CMY = "lineColorExtCMY";
	/**
	 * The shadow scale names cover all four X and Y pairs, declared in the order XToX, YToX, XToY,
	 * YToY. The perspective scale names further down use the same four pairs but are declared in
	 * the order XToX, XToY, YToX, YToY, so don't rely on position to match one set to the other.
	 */
	public static final String SHADOW_SCALE_X_TO_X = "shadowScaleXToX";
	public static final String C3D_FILL_X = "c3DFillX";
	public static final String BW_MODE = "bWMode";
	public static final String F_DELETE_ATTACHED_OBJECT = "fDeleteAttachedObject";
	public static final String F_SELECT_TEXT = "fSelectText";
	public static final String GTEXT_F_SHADOW = "gtextFShadow";
	public static final String ADJUST6_VALUE = "adjust6Value";
	public static final String FILL_BACK_COLOR_EXT_K = "fillBackColorExtK";
	public static final String LINE_COLOR_EXT_K = "lineColorExtK";
	public static final String SHADOW_SCALE_Y_TO_X = "shadowScaleYToX";
	public static final String C3D_FILL_Y = "c3DFillY";
	public static final String BW_MODE_BW = "bWModeBW";
	public static final String F_EDITED_WRAP = "fEditedWrap";
	public static final String F_FIT_SHAPE_TO_TEXT = "fFitShapeToText";
	public static final String GTEXT_F_SMALLCAPS = "gtextFSmallcaps";
	public static final String ADJUST7_VALUE = "adjust7Value";
	public static final String FILL_BACK_COLOR_EXT_MOD = "fillBackColorExtMod";
	public static final String LINE_COLOR_EXT_MOD = "lineColorExtMod";
	public static final String SHADOW_SCALE_X_TO_Y = "shadowScaleXToY";
	public static final String C3D_FILL_Z = "c3DFillZ";
	public static final String BW_MODE_PURE_BW = "bWModePureBW";
	public static final String F_HIT_TEST_FILL = "fHitTestFill";
	public static final String F_FIT_TEXT_TO_SHAPE = "fFitTextToShape";
	public static final String GTEXT_F_STRIKETHROUGH = "gtextFStrikethrough";
	public static final String ADJUST8_VALUE = "adjust8Value";
	public static final String FILL_BACK_COLOR_EXT_WZ_NAME = "fillBackColorExtWzName";
	public static final String LINE_BACK_COLOR = "lineBackColor";
	public static final String SHADOW_SCALE_Y_TO_Y = "shadowScaleYToY";
	public static final String C3D_FILL_INTENSITY = "c3DFillIntensity";
	public static final String ALIGN_HR = "alignHR";
	/**
	 * The hit-test line names are "fHitTestLine" plus one form each for Bottom, Left, Right, Top
	 * and Column. The side word comes after the f, as in "fBottomHitTestLine".
	 */
	public static final String F_HIT_TEST_LINE = "fHitTestLine";
	public static final String P_INK_DATA = "pInkData";
	public static final String F_GTEXT_OK = "fGtextOK";
	public static final String ADJUST9_VALUE = "adjust9Value";
	public static final String FILL_OPACITY = "fillOpacity";
	public static final String LINE_BACK_COLOR_EXT = "lineBackColorExt";
	public static final String SHADOW_PERSPECTIVE_X = "shadowPerspectiveX";
	public static final String FC3D_PARALLEL = "fc3DParallel";
	public static final String DX_HEIGHT_HR = "dxHeightHR";
	public static final String F_BOTTOM_HIT_TEST_LINE = "fBottomHitTestLine";
	/**
	 * Inset pen names follow the same side pattern. "fInsetPen" has Left, Right, Top and Bottom
	 * forms, and "fInsetPenOK" has those four plus a Column form. Only the OK set has a Column
	 * member, so code that pairs each pen name with its OK twin finds no partner for
	 * "fColumnInsetPenOK".
	 */
	public static final String F_INSET_PEN = "fInsetPen";
	public static final String GTEXT_F_REVERSE_ROWS = "gtextFReverseRows";
	public static final String ADJUST10_VALUE = "adjust10Value";
	public static final String FILL_BACK_OPACITY = "fillBackOpacity";
	public static final String LINE_BACK_COLOR_EXT_CMY = "lineBackColorExtCMY";
	public static final String SHADOW_PERSPECTIVE_Y = "shadowPerspectiveY";
	public static final String FC3D_KEY_HARSH = "fc3DKeyHarsh";
	public static final String DX_WIDTH_HR = "dxWidthHR";
	public static final String F_LEFT_HIT_TEST_LINE = "fLeftHitTestLine";
	public static final String F_LEFT_INSET_PEN = "fLeftInsetPen";
	public static final String GTEXT_RTF = "gtextRTF";
	/**
	 * Border colour names put the side between "border" and "Color". The line colour names further
	 * down do the same with "line" and add "lineColumnColor", which has no border counterpart.
	 */
	public static final String BORDER_BOTTOM_COLOR = "borderBottomColor";
	public static final String FILL_BLIP = "fillBlip";
	public static final String LINE_BACK_COLOR_EXT_K = "lineBackColorExtK";
	public static final String SHADOW_WEIGHT = "shadowWeight";
	public static final String FC3D_FILL_HARSH = "fc3DFillHarsh";
	public static final String F_HORIZ_RULE = "fHorizRule";
	public static final String F_RIGHT_HIT_TEST_LINE = "fRightHitTestLine";
	public static final String F_RIGHT_INSET_PEN = "fRightInsetPen";
	/**
	 * The four crop names differ only in the side word after "cropFrom": Top, Bottom, Left and
	 * Right.
	 */
	public static final String CROP_FROM_TOP = "cropFromTop";
	public static final String BORDER_LEFT_COLOR = "borderLeftColor";
	public static final String FILL_BLIP_NAME = "fillBlipName";
	public static final String LINE_BACK_COLOR_EXT_MOD = "lineBackColorExtMod";
	public static final String SHADOW_ORIGIN_X = "shadowOriginX";
	public static final String C3D_CR_MOD = "c3DCrMod";
	public static final String F_STANDARD_HR = "fStandardHR";
	public static final String F_TOP_HIT_TEST_LINE = "fTopHitTestLine";
	public static final String F_TOP_INSET_PEN = "fTopInsetPen";
	public static final String CROP_FROM_BOTTOM = "cropFromBottom";
	public static final String BORDER_RIGHT_COLOR = "borderRightColor";
	public static final String FILL_BLIP_FLAGS = "fillBlipflags";
	public static final String LINE_TYPE = "lineType";
	public static final String SHADOW_ORIGIN_Y = "ShadowOriginY";
	public static final String C3D_TOLERANCE = "c3DTolerance";
	public static final String F_NO_SHADE_HR = "fNoShadeHR";
	public static final String F_COLUMN_HIT_TEST_LINE = "fColumnHitTestLine";
	public static final String F_BOTTOM_INSET_PEN = "fBottomInsetPen";
	public static final String CROP_FROM_LEFT = "cropFromLeft";
	public static final String BORDER_TOP_COLOR = "borderTopColor";
	public static final String FILL_WIDTH = "fillWidth";
	/**
	 * The lineFill names mirror part of the fill set with a line prefix: lineFillBlip,
	 * lineFillBlipName, lineFillWidth, lineFillHeight, lineFillShape and lineFillDztype match
	 * fillBlip, fillBlipName, fillWidth, fillHeight, fillShape and fillDztype. Fill names such as
	 * fillAngle or fillFocus have no line counterpart here.
	 */
	public static final String LINE_FILL_BLIP = "lineFillBlip";
	/**
	 * Several flags have a twin formed by appending OK: fShadow and fShadowOK, fLine and fLineOK,
	 * f3D and f3DOK, and fGtext and fGtextOK. The fill pair doesn't follow this rule: its plain
	 * name is "fFilled" but its twin is "fFillOK", so appending OK to the plain value would miss
	 * it.
	 */
	public static final String F_SHADOW = "fShadow";
	public static final String F3D_OK = "f3DOK";
	public static final String PCT_HR = "pctHR";
	public static final String F_INITIATOR = "fInitiator";
	public static final String F_INSET_PEN_OK = "fInsetPenOK";
	public static final String CROP_FROM_RIGHT = "cropFromRight";
	public static final String DHGT = "dhgt";
	public static final String FILL_HEIGHT = "fillHeight";
	public static final String LINE_FILL_BLIP_FLAGS = "lineFillBlipFlags";
	public static final String SHADOW_CR_MOD = "shadowCrMod";
	public static final String FC3D_CONSTRAIN_ROTATION = "fc3DConstrainRotation";
	public static final String F_NO_FILL_HIT_TEST = "fNoFillHitTest";
	public static final String F_LEFT_INSET_PEN_OK = "fLeftInsetPenOK";
	/**
	 * The pib names have plain, Flags and Name forms, and a Print set with the same three endings:
	 * pib, pibFlags and pibName, then pibPrint, pibPrintFlags and pibPrintName.
	 */
	public static final String PIB = "pib";
	public static final String F_CLIP_TO_WRAP = "fClipToWrap";
	public static final String FILL_ANGLE = "fillAngle";
	public static final String LINE_FILL_WIDTH = "lineFillWidth";
	public static final String FSHADOW_OBSCURED = "fshadowObscured";
	/**
	 * The perspective names repeat the shadow X and Y pairs for offset, origin and perspective, so
	 * one value, "perspectivePerspectiveX", contains the word twice. They also add perspectiveType
	 * and perspectiveWeight, which match shadowType and shadowWeight.
	 */
	public static final String PERSPECTIVE_OFFSET_X = "perspectiveOffsetX";
	public static final String F_NO_HIT_TEST_PICTURE = "fNoHitTestPicture";
	public static final String F_RIGHT_INSET_PEN_OK = "fRightInsetPenOK";
	public static final String PIB_FLAGS = "pibFlags";
	/**
	 * The fLock names are scattered over many lines. Three put Against after fLock:
	 * AgainstUngrouping, AgainstSelect and AgainstGrouping. The others follow fLock directly with
	 * a word such as Position, Rotation, Text or ShapeType.
	 */
	public static final String F_LOCK_AGAINST_UNGROUPING = "fLockAgainstUngrouping";
	public static final String FILL_FOCUS = "fillFocus";
	public static final String LINE_FILL_HEIGHT = "lineFillHeight";
	public static final String F_SHADOW_OK = "fShadowOK";
	public static final String PERSPECTIVE_OFFSET_Y = "perspectiveOffsetY";
	/**
	 * The fNoLineDrawDash names have a plain form and Bottom, Left, Top and Right forms. The names
	 * starting at F_ARROWHEADS_OK have the same five-member shape, with the side word again placed
	 * right after the f.
	 */
	public static final String F_NO_LINE_DRAW_DASH = "fNoLineDrawDash";
	public static final String F_TOP_INSET_PEN_OK = "fTopInsetPenOK";
	public static final String PIB_NAME = "pibName";
	public static final String F_LOCK_POSITION = "fLockPosition";
	/**
	 * fillToLeft, fillToTop, fillToRight and fillToBottom are declared in that order, which
	 * differs from the order of the crop and fillRect side sets.
	 */
	public static final String FILL_TO_LEFT = "fillToLeft";
	public static final String LINE_FILL_SHAPE = "lineFillShape";
	public static final String C3D_SPECULAR_AMT = "c3DSpecularAmt";
	public static final String PERSPECTIVE_ORIGIN_X = "perspectiveOriginX";
	public static final String F_BOTTOM_NO_LINE_DRAW_DASH = "fBottomNoLineDrawDash";
	public static final String F_BOTTOM_INSET_PEN_OK = "fBottomInsetPenOK";
	public static final String PIB_PRINT = "pibPrint";
	public static final String F_REALLY_HIDDEN = "fReallyHidden";
	public static final String FILL_TO_TOP = "fillToTop";
	public static final String LINE_WIDTH = "lineWidth";
	public static final String C3D_DIFFUSE_AMT = "c3DDiffuseAmt";
	public static final String PERSPECTIVE_ORIGIN_Y = "perspectiveOriginY";
	public static final String F_LEFT_NO_LINE_DRAW_DASH = "fLeftNoLineDrawDash";
	public static final String F_COLUMN_INSET_PEN_OK = "fColumnInsetPenOK";
	public static final String PIB_PRINT_FLAGS = "pibPrintFlags";
	public static final String F_REL_CHANGE_PAGE = "fRelChangePage";
	public static final String FILL_TO_RIGHT = "fillToRight";
	public static final String LINE_STYLE = "lineStyle";
	public static final String C3D_SHININESS = "c3DShininess";
	public static final String PERSPECTIVE_PERSPECTIVE_X = "perspectivePerspectiveX";
	public static final String F_TOP_NO_LINE_DRAW_DASH = "fTopNoLineDrawDash";
	public static final String F_ARROWHEADS_OK = "fArrowheadsOK";
	public static final String PIB_PRINT_NAME = "pibPrintName";
	public static final String F_REL_FLIP_H = "fRelFlipH";
	public static final String FILL_TO_BOTTOM = "fillToBottom";
	public static final String LINE_DASHING = "lineDashing";
	public static final String C3D_EDGE_THICKNESS = "c3DEdgeThickness";
	public static final String PERSPECTIVE_PERSPECTIVE_Y = "perspectivePerspectiveY";
	public static final String F_RIGHT_NO_LINE_DRAW_DASH = "fRightNoLineDrawDash";
	public static final String F_BOTTOM_ARROWHEADS_OK = "fBottomArrowheadsOK";
	public static final String PICTURE_ACTIVE = "pictureActive";
	public static final String F_REL_FLIP_V = "fRelFlipV";
	public static final String FILL_SHADE_COLORS = "fillShadeColors";
	/**
	 * Arrow names pair a start form and an end form for the head, its width and its length:
	 * "lineStartArrowhead" with "lineEndArrowhead", "lineStartArrowWidth" with
	 * "lineEndArrowWidth", and "lineStartArrowLength" with "lineEndArrowLength". The head names
	 * spell "Arrowhead" while the size names spell "Arrow", so a shared stem can't be used to
	 * build all six.
	 */
	public static final String LINE_START_ARROWHEAD = "lineStartArrowhead";
	public static final String C3D_EXTRUDE_FORWARD = "c3DExtrudeForward";
	public static final String PERSPECTIVE_SCALE_X_TO_X = "perspectiveScaleXToX";
	public static final String F_OLE_ICON = "fOleIcon";
	public static final String F_LEFT_ARROWHEADS_OK = "fLeftArrowheadsOK";
	public static final String PICTURE_BI_LEVEL = "pictureBiLevel";
	public static final String F_SCRIPT_ANCHOR = "fScriptAnchor";
	public static final String FILL_ORIGIN_X = "fillOriginX";
	public static final String LINE_END_ARROWHEAD = "lineEndArrowhead";
	public static final String C3D_EXTRUDE_BACKWARD = "c3DExtrudeBackward";
	public static final String PERSPECTIVE_SCALE_X_TO_Y = "perspectiveScaleXToY";
	/**
	 * The position names are "posh" and "posv", with relative forms "posrelh" and "posrelv".
	 * Unlike most values here they are all lower case, so an exact match against input must use
	 * this spelling.
	 */
	public static final String POSH = "posh";
	public static final String F_ON_DBL_CLICK_NOTIFY = "fOnDblClickNotify";
	public static final String F_RIGHT_ARROWHEADS_OK = "fRightArrowheadsOK";
	public static final String PICTURE_BRIGHTNESS = "pictureBrightness";
	public static final String F_USER_DRAWN = "fUserDrawn";
	public static final String FILL_ORIGIN_Y = "fillOriginY";
	public static final String LINE_START_ARROW_WIDTH = "lineStartArrowWidth";
	public static final String C3D_EXTRUDE_PLANE = "c3DExtrudePlane";
	public static final String PERSPECTIVE_SCALE_Y_TO_X = "perspectiveScaleYToX";
	public static final String POSREL_H = "posrelh";
	public static final String F_ONE_D = "fOneD";
	public static final String F_TOP_ARROWHEADS_OK = "fTopArrowheadsOK";
	public static final String PICTURE_CONTRAST = "pictureContrast";
	/**
	 * groupBottom, groupLeft, groupRight and groupTop are one four-side set. relBottom, relLeft,
	 * relRight and relTop form another that adds relRotation, and fillRect and geo each have their
	 * own four sides.
	 */
	public static final String GROUP_BOTTOM = "groupBottom";
	public static final String FILL_SHAPE_ORIGIN_X = "fillShapeOriginX";
	public static final String LINE_START_ARROW_LENGTH = "lineStartArrowLength";
	public static final String C3D_EXTRUSION_COLOR = "c3DExtrusionColor";
	public static final String PERSPECTIVE_SCALE_Y_TO_Y = "perspectiveScaleYToY";
	public static final String POSV = "posv";
	public static final String F_PREFER_RELATIVE_RESIZE = "fPreferRelativeResize";
	public static final String F_BORDERLESS_CANVAS = "fBorderlessCanvas";
	public static final String PICTURE_DBL_CR_MOD = "pictureDblCrMod";
	public static final String GROUP_LEFT = "groupLeft";
	public static final String FILL_SHAPE_ORIGIN_Y = "fillShapeOriginY";
	public static final String LINE_END_ARROW_WIDTH = "lineEndArrowWidth";
	public static final String C3D_EXTRUSION_COLOR_EXT = "c3DExtrusionColorExt";
	public static final String PERSPECTIVE_TYPE = "perspectiveType";
	public static final String POSREL_V = "posrelv";
	public static final String F_PRINT = "fPrint";
	public static final String F_INK_ANNOTATION = "fInkAnnotation";
	public static final String PICTURE_FILL_CR_MOD = "pictureFillCrMod";
	public static final String GROUP_RIGHT = "groupRight";
	public static final String F_FILLED = "fFilled";
	public static final String LINE_END_ARROW_LENGTH = "lineEndArrowLength";
	public static final String C3D_EXTRUSION_COLOR_EXT_CMY = "c3DExtrusionColorExtCMY";
	public static final String PERSPECTIVE_WEIGHT = "perspectiveWeight";
	public static final String F_LAYOUT_IN_CELL = "fLayoutInCell";
	public static final String HSP_MASTER = "hspMaster";
	public static final String F_NON_STICKY_INK_CANVAS = "fNonStickyInkCanvas";
	public static final String PICTURE_GAMMA = "pictureGamma";
	public static final String GROUP_TOP = "groupTop";
	public static final String FILL_CR_MOD = "fillCrMod";
	public static final String LINE_CR_MOD = "lineCrMod";
	public static final String C3D_EXTRUSION_COLOR_EXT_K = "c3DExtrusionColorExtK";
	public static final String F_PERSPECTIVE = "fPerspective";
	public static final String F_ALLOW_OVERLAP = "fAllowOverlap";
	public static final String HSP_NEXT = "hspNext";
	public static final String F_RENDER_INK = "fRenderInk";
	public static final String PICTURE_GRAY = "pictureGray";
	public static final String LID_REGROUP = "lidRegroup";
	public static final String FILL_DZTYPE = "fillDztype";
	public static final String LINE_DASH_STYLE = "lineDashStyle";
	public static final String C3D_EXTRUSION_COLOR_EXT_MOD = "c3DExtrusionColorExtMod";
	public static final String SPCOT = "spcot";
	public static final String F_CHANGE_PAGE = "fChangePage";
	public static final String XLIMO = "xLimo";
	/**
	 * The wzSigSetup prefix has seven values here and the fSigSetup prefix three.
	 * "fIsSignatureLine" shares neither prefix, so a search for either one won't find it.
	 */
	public static final String WZ_SIG_SETUP_ID = "wzSigSetupId";
	public static final String PICTURE_ID = "pictureId";
	public static final String REL_BOTTOM = "relBottom";
	public static final String FILL_RECT_BOTTOM = "fillRectBottom";
	public static final String LINE_END_CAP_STYLE = "lineEndCapStyle";
	public static final String F3D = "f3D";
	/**
	 * LengthSpecified appears under both prefixes, as dxyCalloutLengthSpecified and
	 * fCalloutLengthSpecified. DropSpecified has only the dxy form, and the f side has
	 * fCalloutDropAuto instead.
	 */
	public static final String DXY_CALLOUT_GAP = "dxyCalloutGap";
	public static final String F_PSEUDO_IN_LINE = "fPseudoInLine";
	public static final String YLIMO = "yLimo";
	public static final String WZ_SIG_SETUP_PROV_ID = "wzSigSetupProvId";
	public static final String PICTURE_LINE_CR_MOD = "pictureLineCrMod";
	public static final String REL_LEFT = "relLeft";
	public static final String FILL_RECT_LEFT = "fillRectLeft";
	public static final String LINE_FILL_BLIP_NAME = "lineFillBlipName";
	public static final String FC3D_METALLIC = "fc3DMetallic";
	public static final String SPCOA = "spcoa";
	public static final String F_USE_SHAPE_ANCHOR = "fUseShapeAnchor";
	public static final String F_POLICY_LABEL = "fPolicyLabel";
	public static final String WZ_SIG_SETUP_SUGG_SIGNER = "wzSigSetupSuggSigner";
	public static final String PICTURE_PRESERVE_GRAYS = "picturePreserveGrays";
	public static final String REL_RIGHT = "relRight";
	public static final String FILL_RECT_RIGHT = "fillRectRight";
	public static final String LINE_FILL_DZTYPE = "lineFillDztype";
	public static final String FC3D_USE_EXTRUSION_COLOR = "fc3DUseExtrusionColor";
	public static final String SPCOD = "spcod";
	public static final String PCT_HORIZ = "pctHoriz";
	public static final String F_POLICY_BARCODE = "fPolicyBarcode";
	public static final String WZ_SIG_SETUP_SUGG_SIGNER_EMAIL = "wzSigSetupSuggSignerEmail";
	public static final String PICTURE_RECOLOR = "pictureRecolor";
	public static final String REL_ROTATION = "relRotation";
	public static final String FILL_RECT_TOP = "fillRectTop";
	public static final String LINE_JOIN_STYLE = "lineJoinStyle";
	public static final String FC3D_LIGHT_FACE = "fc3DLightFace";
	public static final String DXY_CALLOUT_DROP_SPECIFIED = "dxyCalloutDropSpecified";
	public static final String PCT_VERT = "pctVert";
	public static final String F_LOCK_ROTATION = "fLockRotation";
	public static final String WZ_SIG_SETUP_SIGN_INST = "wzSigSetupSignInst";
	public static final String PICTURE_RECOLOR_EXT = "pictureRecolorExt";
	public static final String REL_TOP = "relTop";
	public static final String FILL_SHADE_PRESET = "fillShadePreset";
	public static final String LINE_MITER_LIMIT = "lineMiterLimit";
	/**
	 * The c3D names include three rotation angles: "c3DYRotationAngle", "c3DXRotationAngle" and a
	 * plain "c3DRotationAngle". In the two axis forms the axis letter comes before Rotation,
	 * whereas the rotation axis and rotation center names put the letter at the end.
	 */
	public static final String C3D_Y_ROTATION_ANGLE = "c3DYRotationAngle";
	public static final String DXY_CALLOUT_LENGTH_SPECIFIED = "dxyCalloutLengthSpecified";
	/**
	 * pctHoriz and pctVert each have a Pos form. pctHR shares the pct prefix but has no Pos form.
	 */
	public static final String PCT_HORIZ_POS = "pctHorizPos";
	public static final String F_LOCK_ASPECT_RATIO = "fLockAspectRatio";
	public static final String WZ_SIG_SETUP_ADDL_XML = "wzSigSetupAddlXml";
	public static final String PICTURE_RECOLOR_EXT_CMY = "pictureRecolorExtCMY";
	public static final String SCRIPT_LANG = "scriptLang";
	public static final String FILL_SHADE_TYPE = "fillShadeType";
	public static final String LINE_OPACITY = "lineOpacity";
	public static final String C3D_X_ROTATION_ANGLE = "c3DXRotationAngle";
	public static final String F_CALLOUT = "fCallout";
	public static final String PCT_VERT_POS = "pctVertPos";
	public static final String F_LOCK_AGAINST_SELECT = "fLockAgainstSelect";
	public static final String WZ_SIG_SETUP_PROV_URL = "wzSigSetupProvUrl";
	public static final String PICTURE_RECOLOR_EXT_K = "pictureRecolorExtK";
	public static final String TABLE_PROPERTIES = "tableProperties";
	public static final String FILL_SHAPE = "fillShape";
	public static final String LINE_COLUMN_COLOR = "lineColumnColor";
	public static final String C3D_ROTATION_AXIS_X = "c3DRotationAxisX";
	public static final String F_CALLOUT_ACCENT_BAR = "fCalloutAccentBar";
	/**
	 * sizerelh and sizerelv are lower case like the position names. Their identifiers split the
	 * trailing letter off with an underscore that the values do not contain.
	 */
	public static final String SIZEREL_H = "sizerelh";
	public static final String F_LOCK_CROPPING = "fLockCropping";
	public static final String F_SIG_SETUP_SHOW_SIGN_DATE = "fSigSetupShowSignDate";
	public static final String PICTURE_RECOLOR_EXT_MOD = "pictureRecolorExtMod";
	public static final String TABLE_ROW_PROPERTIES = "tableRowProperties";
	public static final String FILL_USE_RECT = "fillUseRect";
	public static final String LINE_BOTTOM_COLOR = "lineBottomColor";
	public static final String C3D_ROTATION_AXIS_Y = "c3DRotationAxisY";
	public static final String F_CALLOUT_TEXT_BORDER = "fCalloutTextBorder";
	public static final String SIZEREL_V = "sizerelv";
	public static final String P_LOCK_VERTICIES = "pLockVerticies";
	public static final String F_SIG_SETUP_ALLOW_COMMENTS = "fSigSetupAllowComments";
	public static final String PICTURE_RECOLOR_EXT_WZ_NAME = "pictureRecolorExtWzName";
	public static final String WZ_APPLET = "wzApplet";
	public static final String F_FILL_OK = "fFillOK";
	public static final String LINE_LEFT_COLOR = "lineLeftColor";
	public static final String C3D_ROTATION_AXIS_Z = "c3DRotationAxisZ";
	public static final String F_CALLOUT_DROP_AUTO = "fCalloutDropAuto";
	public static final String COL_START = "colStart";
	public static final String F_LOCK_TEXT = "fLockText";
	public static final String F_SIG_SETUP_SIGN_INST_SET = "fSigSetupSignInstSet";
	public static final String PICTURE_TRANSPARENT = "pictureTransparent";
	public static final String WZ_APPLET_ARG = "wzAppletArg";
	public static final String F_FILL_SHADE_SHAPE_OK = "fFillShadeShapeOK";
	public static final String LINE_RIGHT_COLOR = "lineRightColor";
	public static final String C3D_ROTATION_ANGLE = "c3DRotationAngle";
	public static final String F_CALLOUT_LENGTH_SPECIFIED = "fCalloutLengthSpecified";
	public static final String COL_SPAN = "colSpan";
	public static final String F_LOCK_ADJUST_HANDLES = "fLockAdjustHandles";
	public static final String F_IS_SIGNATURE_LINE = "fIsSignatureLine";
	public static final String GEO_LEFT = "geoLeft";
	public static final String WZ_DESCRIPTION = "wzDescription";
	public static final String F_RECOLOR_FILL_AS_PICTURE = "fRecolorFillAsPicture";
	public static final String LINE_TOP_COLOR = "lineTopColor";
	public static final String FC3D_ROTATION_CENTER_AUTO = "fc3DRotationCenterAuto";
	public static final String F_CALLOUT_MINUS_X = "fCalloutMinusX";
	public static final String WZ_EQUATION_XML = "wzEquationXML";
	public static final String F_LOCK_AGAINST_GROUPING = "fLockAgainstGrouping";
	/**
	 * The gtext names mix ones with an F after gtext, such as "gtextFBold" and "gtextFItalic",
	 * with ones without it, such as "gtextSize", "gtextFont", "gtextAlign" and "gtextSpacing". The
	 * values "gtextUNICODE" and "gtextRTF" end in upper-case letters in the literal itself.
	 */
	public static final String GTEXT_UNICODE = "gtextUNICODE";
	public static final String GEO_TOP = "geoTop";
	public static final String WZ_NAME = "wzName";
	public static final String F_LINE = "fLine";
	public static final String SHADOW_TYPE = "shadowType";
	public static final String C3D_ROTATION_CENTER_X = "c3DRotationCenterX";
	public static final String F_CALLOUT_MINUS_Y = "fCalloutMinusY";
	public static final String METRO_BLOB = "metroBlob";
	public static final String F_LOCK_SHAPE_TYPE = "fLockShapeType";
	public static final String GTEXT_ALIGN = "gtextAlign";
	public static final String GEO_RIGHT = "geoRight";
	/**
	 * wzScript has three Attr forms: wzScriptExtAttr, wzScriptIdAttr and wzScriptLangAttr.
	 * scriptLang, declared earlier without the wz prefix, is a separate name and not one of them.
	 */
	public static final String WZ_SCRIPT = "wzScript";
	public static final String F_LINE_OK = "fLineOK";
	public static final String SHADOW_COLOR = "shadowColor";
	public static final String C3D_ROTATION_CENTER_Y = "c3DRotationCenterY";
	public static final String CXK = "cxk";
	public static final String F_IS_BULLET = "fIsBullet";
	public static final String DX_TEXT_LEFT = "dxTextLeft";
	public static final String GTEXT_SIZE = "gtextSize";
	public static final String GEO_BOTTOM = "geoBottom";
	public static final String WZ_SCRIPT_EXT_ATTR = "wzScriptExtAttr";
	public static final String F_LINE_RECOLOR_FILL_AS_PICTURE = "fLineRecolorFillAsPicture";
	public static final String SHADOW_COLOR_EXT = "shadowColorExt";
	public static final String C3D_ROTATION_CENTER_Z = "c3DRotationCenterZ";
	public static final String CXSTYLE = "cxstyle";
	public static final String ROTATION = "rotation";
	public static final String DY_TEXT_TOP = "dyTextTop";
	public static final String GTEXT_SPACING = "gtextSpacing";
	public static final String P_ADJUST_HANDLES = "pAdjustHandles";
	public static final String WZ_SCRIPT_ID_ATTR = "wzScriptIdAttr";
	public static final String F_LINE_USE_SHAPE_ANCHOR = "fLineUseShapeAnchor";
	public static final String SHADOW_COLOR_EXT_CMY = "shadowColorExtCMY";
	public static final String C3D_RENDER_MODE = "c3DRenderMode";
	public static final String DGMT = "dgmt";
	/**
	 * fFlipV and fFlipH share their V and H endings with fRelFlipV and fRelFlipH, declared
	 * earlier, which insert Rel after the f.
	 */
	public static final String F_FLIP_V = "fFlipV";
	public static final String DX_TEXT_RIGHT = "dxTextRight";
	public static final String GTEXT_FONT = "gtextFont";
	public static final String P_CONNECTION_SITES = "pConnectionSites";
	public static final String WZ_SCRIPT_LANG_ATTR = "wzScriptLangAttr";
	public static final String F_COLUMN_LINE = "fColumnLine";
	public static final String SHADOW_COLOR_EXT_K = "shadowColorExtK";
	public static final String C3D_X_VIEWPOINT = "c3DXViewpoint";
	public static final String DGM_STYLE = "dgmStyle";
	public static final String F_FLIP_H = "fFlipH";
	public static final String DY_TEXT_BOTTOM = "dyTextBottom";
	public static final String F_GTEXT = "fGtext";
	public static final String P_CONNECTION_SITES_DIR = "pConnectionSitesDir";
	public static final String WZ_TOOLTIP = "wzTooltip";
	public static final String F_COLUMN_LINE_OK = "fColumnLineOK";
	public static final String SHADOW_COLOR_EXT_MOD = "shadowColorExtMod";
	public static final String C3D_Y_VIEWPOINT = "c3DYViewpoint";
	public static final String P_RELATION_TBL = "pRelationTbl";
	public static final String SHAPE_TYPE = "shapeType";
	public static final String WRAP_TEXT = "WrapText";
	public static final String GTEXT_F_VERTICAL = "gtextFVertical";
	public static final String P_FRAGMENTS = "pFragments";
	public static final String WZ_WEB_BOT = "wzWebBot";
	public static final String F_BOTTOM_LINE = "fBottomLine";
	public static final String SHADOW_HIGHLIGHT = "shadowHighlight";
	public static final String C3D_Z_VIEWPOINT = "c3DZViewpoint";
	/**
	 * dgmScaleX and dgmScaleY are the only X and Y pair among the names starting with dgm. The
	 * rest, such as dgmLayout and dgmLayoutMRU, dgmNodeKind, dgmStyle, dgmConstrainBounds and
	 * dgmDefaultFontSize, stand alone.
	 */
	public static final String DGM_SCALE_X = "dgmScaleX";
	public static final String P_WRAP_POLYGON_VERTICES = "pWrapPolygonVertices";
	public static final String ANCHOR_TEXT = "anchorText";
	public static final String GTEXT_F_KERN = "gtextFKern";
	public static final String P_GUIDES = "pGuides";
	public static final String FILL_TYPE = "fillType";
	public static final String F_BOTTOM_LINE_OK = "fBottomLineOK";
	public static final String SHADOW_HIGHLIGHT_EXT = "shadowHighlightExt";
	/**
	 * c3DOriginX and c3DOriginY form an X and Y pair only. The c3D viewpoint, rotation axis and
	 * rotation center names each carry X, Y and Z.
	 */
	public static final String C3D_ORIGIN_X = "c3DOriginX";
	public static final String DGM_SCALE_Y = "dgmScaleY";
	public static final String DX_WRAP_DIST_LEFT = "dxWrapDistLeft";
	public static final String TXFL_TEXT_FLOW = "txflTextFlow";
	public static final String GTEXT_F_TIGHT = "gtextFTight";
	public static final String P_INSCRIBE = "pInscribe";
	public static final String FILL_COLOR = "fillColor";
	public static final String F_LEFT_LINE = "fLeftLine";
	public static final String SHADOW_HIGHLIGHT_EXT_CMY = "shadowHighlightExtCMY";
	public static final String C3D_ORIGIN_Y = "c3DOriginY";
	public static final String DGM_DEFAULT_FONT_SIZE = "dgmDefaultFontSize";

	/**
	 * This private constructor is the only one, so no code outside the class can create an
	 * instance with new, and no class outside this file can extend it. Code that gets past the
	 * access check, such as reflection after setAccessible(true), reaches the throw and receives
	 * an AssertionError instead of an instance.
	 */
	private ShapePropNames() {
		throw new AssertionError("No instances should be created");
	}
}
