package app.office.pptx.render;

import app.document.sheet.drawing.shape.ChartShape;
import com.quaviza.docxreader.docx2html.model.shape.ShapePath;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import app.chart.series.ChartModel;
import app.chart.series.ParseContext;
import app.document.util.AndroidHost;
import app.drawing.shape.BlipFill;
import app.drawing.shape.ColorFill;
import app.drawing.shape.Fill;
import app.drawing.shape.GradientFill;
import app.drawing.shape.LineStyle;
import app.drawing.shape.PictureShape;
import app.drawing.shape.ShapeBase;
import app.drawing.shape.ShapeGeom;
import app.drawing.shape.ShapeLayout;
import app.drawing.shape.ShapeStyle;
import app.drawing.shape.SmartArtShape;
import app.drawing.shape.SolidFill;
import app.drawing.vector.line.LineEnd;
import app.graphics.PageCanvas;
import app.office.pptx.view.SlideResult;
import app.ooxml.names.TreeNode;
import app.text.style.ListNumberFormatter;
import word.convert.factory.ElementFactory;

import com.quaviza.pptxreader.txtext.TxTextBody;
import com.quaviza.pptxreader.txtext.TxTextBodyStyle;
import com.quaviza.pptxreader.txtext.TxTextEditor;
import com.quaviza.pptxreader.txtext.TxTextParagraph;
import com.quaviza.pptxreader.txtext.TxTextRun;
import com.quaviza.pptxreader.txtext.TxTextShape;


/**
 * What SlideRenderer draws a slide (SlideResult, built by PptxContext.createSlide) with: it joins
 * the slide's nodes to the drawing model, at scale pixels per EMU. The background is a Fill; a
 * shape is a ShapeBase at its frame whose foreground is its preset outline (ShapeGeom) with its
 * fill (colour, gradient or picture) and line, and whose text is a TxTextBody; a picture is a
 * PictureShape; a SmartArt drawing is a SmartArtShape of such shapes; a table's cells are shapes
 * with their fill and text; a chart is drawn by ChartShape; groups draw their shapes.
 */
public class SlidePainter {
	/**
	 * 12700 EMU make a point. Sizes in hundredths of a point become EMU through it before scaling,
	 * e.g. size 1800 is 18 pt, or 228600 EMU.
	 */
	private static final float EMU_PER_POINT = 12700f;
	/** The default text insets of a shape (bodyPr lIns/rIns, tIns/bIns) and the indent of a level. */
	private static final float INSET_X = 91440f;
	/**
	 * 45720 EMU is 3.6 pt, half of INSET_X's 91440 (7.2 pt).
	 */
	private static final float INSET_Y = 45720f;
	/**
	 * Half an inch (36 pt) per paragraph level, used only when a paragraph has no marL.
	 */
	private static final float LEVEL_INDENT = 457200f;
	/**
	 * The line width when a shape gives none: 9525 EMU, three quarters of a point.
	 */
	private static final float LINE_WIDTH = 9525f;

	private final AndroidHost host;
	/**
	 * Each draw sets canvas, scale and slide, and every helper reads them, so one painter draws
	 * one slide at a time.
	 */
	private PageCanvas canvas;
	private float scale;
	private SlideResult slide;

	public SlidePainter(AndroidHost host) {
		this.host = host;
	}

	public void draw(PageCanvas canvas, SlideResult slide, float scale) {
		this.canvas = canvas;
		this.scale = scale;
		this.slide = slide;
		RectF page = new RectF(0, 0, slide.width * scale, slide.height * scale);
		// A gradient with fewer than two stops comes back null, so the background colour is used
		// instead.
		Fill gradient = slide.backgroundGradient == null ? null : gradient(slide.backgroundGradient);
		// A picture wins over a gradient, and a gradient over a colour. Only the first one present
		// is drawn; with none, the page keeps what the canvas already held.
		if (slide.backgroundImage != null) {
			picture(slide.backgroundImage).draw(canvas, page);
		} else if (gradient != null) {
			gradient.draw(canvas, page);
		} else if (slide.background != null) {
			new ColorFill(Color.parseColor(slide.background)).draw(canvas, page);
		}
		// Shapes come after the background, in child order, so later shapes paint over earlier
		// ones.
		drawShapes(slide.shapes);
	}

	private void drawShapes(TreeNode group) {
		if (group == null || group.children == null) {
			return;
		}
		for (TreeNode shape : group.children) {
			drawShape(shape);
		}
	}

	private void drawShape(TreeNode shape) {
		// A group adds no frame of its own, because its shapes' x and y already have the group
		// transforms applied.
		if ("grpSp".equals(shape.name)) {
			drawShapes(shape);
			return;
		}
		RectF rect = frame(shape);
		if ("pic".equals(shape.name)) {
			if (shape.getAttribute("image") != null) {
				PictureShape picture = new PictureShape();
				picture.picFill = picture(shape.getAttribute("image"));
				place(picture.getCurrentBounds(), shape, rect);
				picture.draw(canvas);
			}
			return;
		}
		// A frame may carry a table, a diagram and a chart. Each one present is drawn over the
		// same frame, in that order.
		if ("graphicFrame".equals(shape.name)) {
			drawTable(shape.getChild("tbl"), rect);
			TreeNode diagram = shape.getChild("diagram");
			if (diagram != null && diagram.children != null) {
				SmartArtShape art = new SmartArtShape();
				for (TreeNode child : diagram.children) {
					art.shapes.add(createShape(child));
				}
				art.draw(canvas);
			}
			// Only a parsed ChartModel child is drawn; any other node named chart is passed over.
			if (shape.getChild("chart") instanceof ChartModel) {
				drawChart((ChartModel) shape.getChild("chart"), rect);
			}
			return;
		}
		createShape(shape).draw(canvas);
	}

	/** A shape (sp, cxnSp; a group as its shapes) at its frame: its outline with its fill and line, and its text. */
	private ShapeBase createShape(TreeNode shape) {
		ShapeBase base = new ShapeBase();
		if ("grpSp".equals(shape.name)) {
			// A group's own frame, fill and text are not read; only its children become shapes.
			for (TreeNode child : shape.children == null ? new java.util.ArrayList<TreeNode>() : shape.children) {
				base.shapes.add(createShape(child));
			}
			return base;
		}
		RectF rect = frame(shape);
		base.layout = new ShapeLayout();
		// The layout puts the shape at its frame with its rotation and flips, so the outline is
		// built in local coordinates from (0, 0).
		place(base.layout, shape, rect);
		base.getExtent().width = rect.width();
		base.getExtent().height = rect.height();
		// A connector is always a straight line from its frame's top-left to its bottom-right,
		// whatever its prst says.
		String prst = "cxnSp".equals(shape.name) ? "line" : shape.getAttribute("prst");
		ShapeStyle outline = new ShapeStyle();
		outline.path = outline(prst, new RectF(0, 0, rect.width(), rect.height()), shape.getChild("avLst"));
		// Only the two line presets are open. Every other preset, unknown ones included, is
		// closed.
		outline.closed = !"line".equals(prst) && !"straightConnector1".equals(prst);
		// "filled" is what has its outline stroked
		outline.filled = true;
		ShapeGeom geom = new ShapeGeom();
		geom.shapes.add(outline);
		String line = shape.getAttribute("line");
		LineStyle style = null;
		if (line != null && !"none".equals(line)) {
			style = new LineStyle();
			// The width is at least one pixel: 9525 EMU at scale 0.0001 is 0.95 px, so it is drawn
			// 1 px wide.
			style.width = Math.max(1f, size(shape, "lineWidth", LINE_WIDTH) * scale);
			style.fill = new SolidFill(Color.parseColor(line));
			if (!outline.closed) {
				// the ends of a line, each at an angle pointing from it into the line
				style.headEnd = end(shape.getAttribute("headEnd"));
				style.tailEnd = end(shape.getAttribute("tailEnd"));
				outline.startPoint = new Point(0, 0);
				outline.endPoint = new Point(Math.round(rect.width()), Math.round(rect.height()));
				// The angles are radians from atan2. A 100 × 100 frame gives π/4 at the start and
				// −3π/4 at the end, opposite directions along the diagonal.
				outline.startX = (float) Math.atan2(rect.height(), rect.width());
				outline.endX = (float) Math.atan2(-rect.height(), -rect.width());
			}
		}
		base.foreground = new ShapeBase.Outline(geom, fill(shape), style);
		base.text = textBody(shape, scale, host);
		return base;
	}

	/** A line end of a:headEnd or a:tailEnd's type; "none", as any type it does not know, draws nothing. */
	private static LineEnd end(String type) {
		return type == null ? null : new LineEnd(type);
	}

	/** The fill of a shape: its picture, its gradient, its colour, or null. */
	private Fill fill(TreeNode shape) {
		String fill = shape.getAttribute("fill");
		// A picture wins over a gradient, and a gradient over a colour. A gradient with fewer than
		// two stops gives null here, not the fill colour.
		if (shape.getAttribute("image") != null) {
			return picture(shape.getAttribute("image"));
		} else if (shape.getAttribute("gradient") != null) {
			return gradient(shape.getAttribute("gradient"));
		}
		return fill != null && !"none".equals(fill) ? new ColorFill(Color.parseColor(fill)) : null;
	}

	/** A gradient attribute ("angle pos:colour ...", PptxContext) as a GradientFill; null with fewer than two stops. */
	private static GradientFill gradient(String value) {
		// The first token is the angle or "path"; each token after it is a stop "pos:colour". A
		// stop without a colon throws.
		String[] stops = value.split(" ");
		GradientFill gradient = new GradientFill();
		gradient.radial = "path".equals(stops[0]);
		// The angle is in 60000ths of a degree, so 5400000 is 90. A "path" gradient is radial,
		// with angle 0.
		gradient.angle = gradient.radial ? 0 : Long.parseLong(stops[0]) / 60000f;
		gradient.colors = new int[stops.length - 1];
		gradient.positions = new float[stops.length - 1];
		for (int i = 1; i < stops.length; i++) {
			int colon = stops[i].indexOf(':');
			// Positions are in 100000ths: "5400000 0:#FFFF0000 100000:#FF0000FF" has its stops at
			// 0 and 1.
			gradient.positions[i - 1] = Long.parseLong(stops[i].substring(0, colon)) / 100000f;
			gradient.colors[i - 1] = Color.parseColor(stops[i].substring(colon + 1));
		}
		// stops.length counts the angle too, so more than two tokens means at least two stops.
		return stops.length > 2 ? gradient : null;
	}

	/** Places layout at rect with the shape's rotation (rot, 60000ths of a degree) and flips. */
	private static void place(ShapeLayout layout, TreeNode shape, RectF rect) {
		layout.x = rect.left;
		layout.y = rect.top;
		layout.width = rect.width();
		layout.height = rect.height();
		// rot 5400000 is 90 degrees; an absent rot is 0.
		layout.rotation = size(shape, "rot", 0) / 60000f;
		layout.flipX = "1".equals(shape.getAttribute("flipH"));
		layout.flipY = "1".equals(shape.getAttribute("flipV"));
	}

	/** The outline of a preset geometry in its rectangle, at the shape's adjust values (avLst, or null). */
	private static Path outline(String prst, RectF rect, TreeNode avLst) {
		Path path = new Path();
		if ("line".equals(prst) || "straightConnector1".equals(prst)) {
			path.moveTo(rect.left, rect.top);
			path.lineTo(rect.right, rect.bottom);
		} else if ("ellipse".equals(prst)) {
			path.addOval(rect, Path.Direction.CW);
		} else if ("roundRect".equals(prst) && avLst == null) {
			float r = Math.min(rect.width(), rect.height()) / 6f;
			path.addRoundRect(rect, r, r, Path.Direction.CW);
		} else if ("triangle".equals(prst) && avLst == null) {
			path.moveTo(rect.centerX(), rect.top);
			path.lineTo(rect.right, rect.bottom);
			path.lineTo(rect.left, rect.bottom);
			path.close();
		} else {
			Path preset = ShapePath.outline(prst, rect, avLst);
			if (preset != null) {
				return preset;
			}
			// A preset that ShapePath does not know is drawn as its rectangle.
			path.addRect(rect, Path.Direction.CW);
		}
		return path;
	}

	/**
	 * A chart frame's chart, laid out by ChartShape at its size in points, the unit of its text sizes,
	 * so that its text keeps its size on the slide, and drawn through ChartNode scaled into its rectangle.
	 */
	private void drawChart(ChartModel chart, RectF rect) {
		// This is pixels per point. At scale 0.0001 a point is 1.27 px, so a frame 1270000 EMU
		// wide (127 px) is laid out 100 points wide.
		float pixel = EMU_PER_POINT * scale;
		// At least one point each way, so an empty frame still gets a size to lay out in.
		int width = Math.max(1, Math.round(rect.width() / pixel));
		int height = Math.max(1, Math.round(rect.height() / pixel));
		// save and restore keep the chart's translate and scale off the shapes drawn after it.
		canvas.save();
		canvas.translate(rect.left, rect.top);
		canvas.scale(pixel, pixel);
		ChartShape.draw(canvas, chart, new ParseContext(slide.theme, slide.colorMap, host), width, height);
		canvas.restore();
	}

	/**
	 * A table frame's rows and cells: each cell a shape over its columns and rows with its fill and
	 * text; then, over all cells, each cell's border lines (lnL, lnR, lnT, lnB: "width colour").
	 */
	private void drawTable(TreeNode table, RectF frame) {
		if (table == null || table.children == null || table.getAttribute("cols") == null) {
			return;
		}
		// All fills are drawn first, then all borders, so no cell's fill ever covers a neighbour's
		// border.
		for (int pass = 0; pass < 2; pass++) {
			drawCells(table, frame, pass == 1);
		}
	}

	private void drawCells(TreeNode table, RectF frame, boolean borders) {
		// Column widths are in EMU, comma separated. Cells past the last column are not drawn.
		String[] cols = table.getAttribute("cols").split(",");
		float y = frame.top;
		for (int row = 0; row < table.children.size(); row++) {
			TreeNode tr = table.children.get(row);
			float x = frame.left;
			for (int c = 0; tr.children != null && c < tr.children.size() && c < cols.length; c++) {
				TreeNode tc = tr.children.get(c);
				float width = 0;
				// A span is cut at the grid's edge: gridSpan 3 starting at the last but one column
				// adds only two widths.
				for (int k = c; k < Math.min(cols.length, c + count(tc, "gridSpan")); k++) {
					width += Float.parseFloat(cols[k]) * scale;
				}
				float height = 0;
				// A cell's height is the sum of the h of the rows it spans, cut at the last row.
				for (int k = row; k < Math.min(table.children.size(), row + count(tc, "rowSpan")); k++) {
					height += emu(table.children.get(k), "h");
				}
				// A cell covered by a span draws neither fill nor border; the cell that starts the
				// span covers its place.
				boolean merged = tc.getAttribute("hMerge") != null || tc.getAttribute("vMerge") != null;
				if (!merged && borders) {
					drawBorders(tc, new RectF(x, y, x + width, y + height));
				} else if (!merged) {
					ShapeBase cell = new ShapeBase();
					cell.layout = new ShapeLayout();
					cell.layout.x = x;
					cell.layout.y = y;
					cell.getExtent().width = width;
					cell.getExtent().height = height;
					cell.background = fill(tc);
					cell.text = textBody(tc, scale, host);
					cell.draw(canvas);
				}
				// x steps by this cell's own column even when the cell spans more, because the
				// covered cells still take their slots in the row.
				x += Float.parseFloat(cols[c]) * scale;
			}
			y += emu(tr, "h");
		}
	}

	/** A cell's border lines (lnL, lnR, lnT, lnB: "width colour", in EMU and #aarrggbb) on its edges. */
	private void drawBorders(TreeNode tc, RectF r) {
		// These are four point pairs, the start and end of each edge, in the order of "LRTB":
		// left, right, top, bottom.
		float[] ends = {r.left, r.top, r.left, r.bottom, r.right, r.top, r.right, r.bottom, r.left, r.top, r.right, r.top,
				r.left, r.bottom, r.right, r.bottom};
		for (int side = 0; side < 4; side++) {
			// An absent border becomes "null", which is one token, and "none" is one token too, so
			// neither is drawn.
			String[] line = String.valueOf(tc.getAttribute("ln" + "LRTB".charAt(side))).split(" ");
			if (line.length == 2) {
				LineStyle style = new LineStyle();
				style.width = Math.max(1f, Float.parseFloat(line[0]) * scale);
				style.fill = new SolidFill(Color.parseColor(line[1]));
				style.drawLine(canvas, new PointF(ends[side * 4], ends[side * 4 + 1]), new PointF(ends[side * 4 + 2], ends[side * 4 + 3]));
			}
		}
	}

	/**
	 * The text of a shape, its paragraphs p of runs r (PptxContext.createSlide's form), as a text box
	 * at scale units per EMU: insets, anchor, wrap and font scale from the shape; alignment, margin,
	 * indent, spacing and bullet from each paragraph; size, colour, bold, italic and underline from
	 * each run. Null when the shape has no paragraphs.
	 */
	public static TxTextBody textBody(TreeNode shape, float scale, AndroidHost host) {
		TxTextBody body = new TxTextBody();
		TxTextBodyStyle props = body.bodyProps;
		props.leftInset = size(shape, "lIns", INSET_X) * scale;
		props.rightInset = size(shape, "rIns", INSET_X) * scale;
		props.topInset = size(shape, "tIns", INSET_Y) * scale;
		props.bottomInset = size(shape, "bIns", INSET_Y) * scale;
		String anchor = shape.getAttribute("anchor");
		// Any anchor but ctr or b, including an absent one, anchors the text at the top.
		props.anchor = "ctr".equals(anchor) ? TxTextBodyStyle.ANCHOR_MIDDLE
				: "b".equals(anchor) ? TxTextBodyStyle.ANCHOR_BOTTOM : TxTextBodyStyle.ANCHOR_TOP;
		// a text box that does not wrap is as wide as its text (the paragraphs' autoWidth)
		props.autoFit = "none".equals(shape.getAttribute("wrap"));
		// fontScale is in 100000ths, so 90000 is 0.9; an absent fontScale is 1.
		props.lineSpacingScale = size(shape, "fontScale", 100000) / 100000f;
		for (TreeNode p : shape.children == null ? new java.util.ArrayList<TreeNode>() : shape.children) {
			if (!"p".equals(p.name)) {
				continue;
			}
			TxTextParagraph para = new TxTextParagraph(host);
			TxTextShape style = para.style;
			String align = p.getAttribute("algn");
			// The alignment goes into layer: centre and right as these two constants, any other
			// value as 0.
			style.layer = "ctr".equals(align) ? TxTextShape.FILL_GRADIENT : "r".equals(align) ? TxTextShape.FILL_SOLID : 0;
			// marL wins over the level's indent. Level 2 with no marL is 914400 EMU, or 91.44 px
			// at scale 0.0001.
			style.offsetX = size(p, "marL", size(p, "level", 0) * LEVEL_INDENT) * scale;
			style.offsetAngle = size(p, "indent", 0) * scale;
			// Hundredths of a point go to EMU, then to pixels: 1800 is 18 pt, 228600 EMU, 22.86 px
			// at scale 0.0001. padding takes the same value.
			style.padding = style.charStyle.fontSize = size(p, "size", 1800) / 100f * EMU_PER_POINT * scale;
			// the paragraph takes its spacing before, after and between lines from these styles' widths
			spacing(style.shadowStyle, p.getAttribute("spcBef"), scale);
			spacing(style.glowStyle, p.getAttribute("spcAft"), scale);
			spacing(style.outlineStyle, p.getAttribute("lnSpc"), scale);
			if (p.getAttribute("bullet") != null) {
				style.textRun = new TxTextRun();
				style.textRun.text = bullet(p.getAttribute("bullet"), p.getAttribute("bulletFont"));
			}
			for (TreeNode r : p.children == null ? new java.util.ArrayList<TreeNode>() : p.children) {
				TxTextEditor run = new TxTextEditor();
				run.charStyle.fontSize = size(r, "size", 1800) / 100f * EMU_PER_POINT * scale;
				// A run without a colour is black; a run without a size is 18 pt.
				run.charStyle.color = r.getAttribute("color") == null ? Color.BLACK : Color.parseColor(r.getAttribute("color"));
				run.charStyle.bold = "1".equals(r.getAttribute("b"));
				run.charStyle.italic = "1".equals(r.getAttribute("i"));
				run.charStyle.underline = r.getAttribute("u") != null && !"none".equals(r.getAttribute("u"));
				run.setText(r.getAttribute("text"));
				para.addRun(run);
			}
			body.addParagraph(para);
		}
		// Callers must allow for null, since a shape with no p child gives no body.
		return body.paragraphs.isEmpty() ? null : body;
	}

	/**
	 * The text of each paragraph that draw lays out in node and the nodes below it (shapes, groups,
	 * table cells other than merged ones, SmartArt shapes; not charts), as their text boxes hold it.
	 */
	public static void texts(TreeNode node, java.util.List<String> out, AndroidHost host) {
		// Charts and merged cells are skipped, as draw skips them. A node without children has no
		// paragraphs and nothing below it.
		if (node == null || node.children == null || node instanceof ChartModel
				|| node.getAttribute("hMerge") != null || node.getAttribute("vMerge") != null) {
			return;
		}
		// Scale 1 is used because only the text is wanted, not its sizes.
		TxTextBody body = textBody(node, 1, host);
		for (int i = 0; body != null && i < body.paragraphs.size(); i++) {
			out.add(body.paragraphs.get(i).getText());
		}
		for (TreeNode child : node.children) {
			// textBody above already reads the p nodes; going into them here would treat their
			// runs as shapes.
			if (!"p".equals(child.name)) {
				texts(child, out, host);
			}
		}
	}

	/**
	 * A bullet character as the character it stands for: a symbol font's private-use character
	 * (U+F000 on) through the Symbol encoding for the Symbol font, else through Word's bullet glyphs.
	 */
	private static String bullet(String text, String font) {
		// Empty text and characters below U+F000 are kept as they are.
		return text.isEmpty() || text.charAt(0) < '\uF000' ? text
				: "Symbol".equalsIgnoreCase(font) ? ElementFactory.symbols(text) : ListNumberFormatter.toBulletGlyph(text);
	}

	/**
	 * A paragraph spacing ("150000%": in lines, thousandths of a percent; else hundredths of a
	 * point) as a style's width: in lines when the style is visible, else in pixels.
	 */
	private static void spacing(com.quaviza.pptxreader.txtext.LineStyle style, String value, float scale) {
		if (value != null) {
			style.visible = value.endsWith("%");
			// "150000%" is 1.5 lines; "1200" is 12 pt, 152400 EMU, 15.24 px at scale 0.0001.
			style.setWidth(style.visible ? Float.parseFloat(value.substring(0, value.length() - 1)) / 100000f
					: Float.parseFloat(value) / 100f * EMU_PER_POINT * scale);
		}
	}

	/** A number attribute (EMU, hundredths of a point...), def when absent. */
	private static float size(TreeNode node, String name, float def) {
		String value = node.getAttribute(name);
		return value == null ? def : Float.parseFloat(value);
	}

	private RectF frame(TreeNode shape) {
		// Any of x, y, cx or cy that is absent counts as 0. The frame is in pixels.
		RectF rect = new RectF(emu(shape, "x"), emu(shape, "y"), 0, 0);
		rect.right = rect.left + emu(shape, "cx");
		rect.bottom = rect.top + emu(shape, "cy");
		return rect;
	}

	private float emu(TreeNode node, String name) {
		String value = node.getAttribute(name);
		// EMU are read as whole numbers, so a value with a decimal point throws.
		return value == null ? 0 : Long.parseLong(value) * scale;
	}

	/** A span attribute (gridSpan, rowSpan), 1 when absent. */
	private static int count(TreeNode node, String name) {
		String value = node.getAttribute(name);
		return value == null ? 1 : Math.max(1, Integer.parseInt(value));
	}

	/** A picture fill of an extracted picture's file URL. */
	private BlipFill picture(String url) {
		BlipFill fill = new BlipFill(host);
		// A file URL becomes its path; anything else is passed on as it is.
		fill.imagePath = url.startsWith("file://") ? url.substring("file://".length()) : url;
		return fill;
	}
}
