package app.office.pptx.render;

import app.document.sheet.drawing.shape.ChartShape;
import com.quaviza.docxreader.docx2html.model.shape.ShapePath;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import app.chart.series.ChartModel;
import app.chart.series.ParseContext;
import app.document.util.AndroidHost;
import app.drawing.shape.BlipFill;
import app.drawing.shape.ColorFill;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.drawing.shape.ShapeGeom;
import app.drawing.shape.ShapeStyle;
import app.drawing.shape.SolidFill;
import app.graphics.PageCanvas;
import app.office.pptx.view.SlideResult;
import app.ooxml.names.TreeNode;


/**
 * Draws a slide that PptxContext.createSlide built (SlideResult) onto a canvas, at scale pixels
 * per EMU: the background, then each shape in order with its fill (colour or picture), outline
 * and text; pictures; tables (cell fills and text); charts; groups and SmartArt drawings. Preset shapes
 * other than ellipses, rounded rectangles, triangles and lines are drawn as their rectangle.
 */
public class SlidePainter {
	private static final float EMU_PER_POINT = 12700f;
	/** The default text insets of a shape (bodyPr lIns/rIns, tIns/bIns) and the indent of a level. */
	private static final float INSET_X = 91440f;
	private static final float INSET_Y = 45720f;
	private static final float LEVEL_INDENT = 457200f;
	private static final float LINE_WIDTH = 9525f;
	private static final float PIXEL = 9525f;

	private final AndroidHost host;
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
		if (slide.backgroundImage != null) {
			picture(slide.backgroundImage).draw(canvas, page);
		} else if (slide.background != null) {
			new ColorFill(Color.parseColor(slide.background)).draw(canvas, page);
		}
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
		if ("grpSp".equals(shape.name)) {
			drawShapes(shape);
			return;
		}
		RectF rect = new RectF(emu(shape, "x"), emu(shape, "y"), 0, 0);
		rect.right = rect.left + emu(shape, "cx");
		rect.bottom = rect.top + emu(shape, "cy");
		if ("pic".equals(shape.name)) {
			if (shape.getAttribute("image") != null) {
				picture(shape.getAttribute("image")).draw(canvas, rect);
			}
			return;
		}
		if ("graphicFrame".equals(shape.name)) {
			drawTable(shape.getChild("tbl"), rect);
			drawShapes(shape.getChild("diagram"));
			if (shape.getChild("chart") instanceof ChartModel) {
				drawChart((ChartModel) shape.getChild("chart"), rect);
			}
			return;
		}
		String prst = "cxnSp".equals(shape.name) ? "line" : shape.getAttribute("prst");
		ShapeStyle outline = new ShapeStyle();
		outline.path = outline(prst, rect);
		outline.closed = !"line".equals(prst) && !"straightConnector1".equals(prst);
		// "filled" is what has its outline stroked
		outline.filled = true;
		ShapeGeom geom = new ShapeGeom();
		geom.shapes.add(outline);
		String fill = shape.getAttribute("fill");
		String line = shape.getAttribute("line");
		LineStyle style = null;
		if (line != null && !"none".equals(line)) {
			style = new LineStyle();
			style.width = Math.max(1f, LINE_WIDTH * scale);
			style.fill = new SolidFill(Color.parseColor(line));
		}
		geom.draw(canvas, shape.getAttribute("image") != null ? picture(shape.getAttribute("image"))
				: fill != null && !"none".equals(fill) ? new ColorFill(Color.parseColor(fill)) : null, style, rect);
		drawText(shape, rect);
	}

	/** The outline of a preset geometry in its rectangle. */
	private static Path outline(String prst, RectF rect) {
		Path path = new Path();
		if ("line".equals(prst) || "straightConnector1".equals(prst)) {
			path.moveTo(rect.left, rect.top);
			path.lineTo(rect.right, rect.bottom);
		} else if ("ellipse".equals(prst)) {
			path.addOval(rect, Path.Direction.CW);
		} else if ("roundRect".equals(prst)) {
			float r = Math.min(rect.width(), rect.height()) / 6f;
			path.addRoundRect(rect, r, r, Path.Direction.CW);
		} else if ("triangle".equals(prst)) {
			path.moveTo(rect.centerX(), rect.top);
			path.lineTo(rect.right, rect.bottom);
			path.lineTo(rect.left, rect.bottom);
			path.close();
		} else {
			Path preset = ShapePath.outline(prst, rect);
			if (preset != null) {
				return preset;
			}
			path.addRect(rect, Path.Direction.CW);
		}
		return path;
	}

	/**
	 * A chart frame's chart, laid out by ChartShape at its size in pixels of 96 dpi (9525 EMU), so
	 * that its text keeps its size on the slide, and drawn through ChartNode scaled into its rectangle.
	 */
	private void drawChart(ChartModel chart, RectF rect) {
		float pixel = PIXEL * scale;
		int width = Math.max(1, Math.round(rect.width() / pixel));
		int height = Math.max(1, Math.round(rect.height() / pixel));
		canvas.save();
		canvas.translate(rect.left, rect.top);
		canvas.scale(pixel, pixel);
		ChartShape.draw(canvas, chart, new ParseContext(slide.theme, slide.colorMap, host), width, height);
		canvas.restore();
	}

	/** A table frame's rows and cells: the fill and text of each cell over its columns and rows. */
	private void drawTable(TreeNode table, RectF frame) {
		if (table == null || table.children == null || table.getAttribute("cols") == null) {
			return;
		}
		String[] cols = table.getAttribute("cols").split(",");
		float y = frame.top;
		for (int row = 0; row < table.children.size(); row++) {
			TreeNode tr = table.children.get(row);
			float x = frame.left;
			for (int c = 0; tr.children != null && c < tr.children.size() && c < cols.length; c++) {
				TreeNode tc = tr.children.get(c);
				float width = 0;
				for (int k = c; k < Math.min(cols.length, c + count(tc, "gridSpan")); k++) {
					width += Float.parseFloat(cols[k]) * scale;
				}
				float height = 0;
				for (int k = row; k < Math.min(table.children.size(), row + count(tc, "rowSpan")); k++) {
					height += emu(table.children.get(k), "h");
				}
				if (tc.getAttribute("hMerge") == null && tc.getAttribute("vMerge") == null) {
					RectF cell = new RectF(x, y, x + width, y + height);
					String fill = tc.getAttribute("fill");
					if (fill != null && !"none".equals(fill)) {
						new ColorFill(Color.parseColor(fill)).draw(canvas, cell);
					}
					drawText(tc, cell);
				}
				x += Float.parseFloat(cols[c]) * scale;
			}
			y += emu(tr, "h");
		}
	}

	/** The paragraphs (children p with runs r), or else the text attribute's lines, from the top of rect. */
	private void drawText(TreeNode shape, RectF rect) {
		float top = rect.top + INSET_Y * scale;
		float width = rect.width() - 2 * INSET_X * scale;
		if (shape.children == null || width <= 0) {
			return;
		}
		for (TreeNode p : shape.children) {
			if (!"p".equals(p.name)) {
				continue;
			}
			SpannableStringBuilder text = new SpannableStringBuilder();
			if (p.getAttribute("bullet") != null) {
				text.append(p.getAttribute("bullet")).append(' ');
			}
			float size = 1800;
			if (p.children != null) {
				for (TreeNode r : p.children) {
					int start = text.length();
					text.append(r.getAttribute("text") == null ? "" : r.getAttribute("text"));
					if (r.getAttribute("size") != null) {
						size = Float.parseFloat(r.getAttribute("size"));
						text.setSpan(new AbsoluteSizeSpan(Math.max(1, Math.round(points(size)))), start, text.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if (r.getAttribute("color") != null) {
						text.setSpan(new ForegroundColorSpan(Color.parseColor(r.getAttribute("color"))), start, text.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			} else if (p.getAttribute("text") != null) {
				text.append(p.getAttribute("text"));
			}
			TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.setTextSize(points(1800));
			float indent = p.getAttribute("level") == null ? 0 : Integer.parseInt(p.getAttribute("level")) * LEVEL_INDENT * scale;
			int lineWidth = Math.max(1, Math.round(width - indent));
			StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, lineWidth)
					.setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
			canvas.save();
			canvas.translate(rect.left + INSET_X * scale + indent, top);
			layout.draw(canvas);
			canvas.restore();
			top += text.length() == 0 ? points(size) * 1.2f : layout.getHeight();
		}
	}

	/** A size in hundredths of a point, in pixels. */
	private float points(float size) {
		return size / 100f * EMU_PER_POINT * scale;
	}

	private float emu(TreeNode node, String name) {
		String value = node.getAttribute(name);
		return value == null ? 0 : Long.parseLong(value) * scale;
	}

	/** A span attribute (gridSpan, rowSpan), 1 when absent. */
	private static int count(TreeNode node, String name) {
		String value = node.getAttribute(name);
		return value == null ? 1 : Math.max(1, Integer.parseInt(value));
	}

	/** A picture fill of an extracted picture's file URL. */
	private Fill picture(String url) {
		BlipFill fill = new BlipFill(host);
		fill.imagePath = url.startsWith("file://") ? url.substring("file://".length()) : url;
		return fill;
	}
}
