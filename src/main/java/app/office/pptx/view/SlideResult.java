package app.office.pptx.view;

import app.office.model.shape.GroupShape;
import app.office.pptx.part.info.SlideInfo;
import app.ooxml.names.TreeNode;
import app.ooxml.names.theme.ThemeDefinition;

/**
 * One slide built for drawing by PptxContext.createSlide. Positions and sizes are in EMU on the
 * slide; colours are "#aarrggbb".
 *
 * The shapes are nodes named after their elements (sp, cxnSp, pic, graphicFrame, grpSp) with the
 * attributes x, y, cx, cy (group transforms applied, placeholders' positions taken from the layout
 * or master), rot, flipH, flipV, id, name, ph (placeholder type), prst (preset geometry; its own
 * adjust values, a:avLst, the named child avLst), fill ("none" for no fill; a gradient's first
 * stop), gradient ("angle pos:colour ...", see PptxContext), line, lineWidth (EMU), text (the
 * paragraphs joined by new lines) and image (the extracted file URL of a picture or picture fill);
 * a text shape also lIns, tIns, rIns, bIns, anchor, wrap and fontScale. A text shape has one child
 * p per paragraph (text, level, bullet, algn, marL, indent, size, spcBef, spcAft, lnSpc: "150000%"
 * or hundredths of a point) with one child r per run (text, color, size, b, i, u); a table frame a
 * child tbl (cols, the column widths) of rows tr (h) of cells tc (text, anchor, fill: the cell's
 * own or its table style's, lnL, lnR, lnT, lnB: its border lines as "width colour" or "none", the
 * cell's own or its table style's, gridSpan, rowSpan, hMerge, vMerge); a chart frame the parsed
 * chart; a SmartArt frame the drawn diagram; a group (a GroupShape) its shapes.
 */
public class SlideResult {
	/**
	 * SlideRenderer draws the slide only when this equals its slideIndex.
	 */
	public int index;
	/** The slide part, e.g. "ppt/slides/slide1.xml". */
	public String name;
	/** The slide size from the presentation (sldSz). */
	public long width;
	/**
	 * The renderer does not check height; the bitmap's width alone sets the scale.
	 */
	public long height;
	/** The background colour (slide, else layout, else master), or null. */
	public String background;
	/** A gradient background in the form of a shape's gradient attribute (its first stop is the background), or null. */
	public String backgroundGradient;
	/** The background picture's file URL, or null. */
	public String backgroundImage;
	/**
	 * The root group. Its children are drawn in order, so later ones paint over earlier ones.
	 */
	public GroupShape shapes;
	/** The master's theme and the colour map (the slide's override, else the master's) that its charts' scheme colours resolve through. */
	public ThemeDefinition theme;
	/**
	 * This goes with theme into each chart's ParseContext.
	 */
	public TreeNode colorMap;
	/** The slide's notes, or null. */
	public SlideInfo notes;
}
