package reader.render;

import android.graphics.Bitmap;

import app.document.util.AndroidHost;
import app.graphics.PageCanvas;
import app.office.pptx.render.SlidePainter;
import app.ooxml.names.TreeNode;

import com.quaviza.pptxreader.txtext.TxTextBody;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hslf.model.Sheet;
import org.apache.poi.hslf.model.SlideShow;
import org.apache.poi.hslf.model.textproperties.TextProp;
import org.apache.poi.hslf.record.ColorSchemeAtom;
import org.apache.poi.hslf.usermodel.HSLFGroupShape;
import org.apache.poi.hslf.usermodel.HSLFMasterSheet;
import org.apache.poi.hslf.usermodel.HSLFShape;
import org.apache.poi.hslf.usermodel.HSLFSheet;
import org.apache.poi.hslf.usermodel.HSLFSimpleShape;
import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextParagraph;
import org.apache.poi.hslf.usermodel.HSLFTextRun;
import org.apache.poi.hslf.usermodel.HSLFTextShape;
import org.apache.poi.sl.usermodel.PaintStyle;
import org.apache.poi.sl.usermodel.TextParagraph;
import org.apache.poi.sl.usermodel.VerticalAlignment;

/**
 * A binary slide deck (.ppt) as pages, read with POI's HSLF. Each slide is drawn at the page's
 * width in points: its background in its fill colour, its master's shapes other than placeholders
 * when it follows the master's objects, then its shapes as the legacy-slide
 * AutoShapes of its Sheet (fill, line, arrow heads, preset outline, picture), whose text is laid
 * out as the .pptx slides' text boxes (SlidePainter.textBody); a group maps its own space onto its
 * frame.
 */
class PptDocument extends FixedLayoutDocument {
	private static final float EMU_PER_POINT = 12700f;

	private final AndroidHost host;
	private final HSLFSlideShow show;
	private final SlideShow slideShow;
	private final Dimension size;

	PptDocument(AndroidHost host, String path) throws IOException {
		this.host = host;
		try (InputStream in = new FileInputStream(path)) {
			show = new HSLFSlideShow(in);
		}
		slideShow = new SlideShow(show);
		size = show.getPageSize();
	}

	@Override
	public float getWidth() {
		return size.width;
	}

	@Override
	public float getHeight() {
		return size.height;
	}

	@Override
	public int getPageCount() {
		return show.getSlides().size();
	}

	@Override
	public synchronized boolean render(RenderPage page, PageRenderer.RenderCallback callback) {
		// a slide that fails to draw fails its page, not the render thread
		try {
			HSLFSlide slide = show.getSlides().get(page.getIndex());
			Bitmap bitmap = page.obtainBitmap();
			PageCanvas canvas = new PageCanvas(bitmap);
			mark(canvas, page.getIndex());
			float scale = bitmap.getWidth() / (float) size.width;
			canvas.scale(scale, scale);
			HSLFSheet background = slide.getFollowMasterBackground() ? slide.getMasterSheet() : slide;
			Color color = background.getBackground().getFill().getForegroundColor();
			if (color != null) {
				canvas.drawColor(color.getRGB());
			}
			Sheet sheet = new Sheet(slideShow);
			ColorSchemeAtom scheme = slide.getColorScheme();
			for (int i = 0; i < sheet.colorScheme.length; i++) {
				byte[] rgb = ColorSchemeAtom.splitRGB(scheme.getColor(i));
				sheet.colorScheme[i] = (rgb[0] & 0xFF) << 16 | (rgb[1] & 0xFF) << 8 | rgb[2] & 0xFF;
			}
			drawShapes(canvas, sheet, shapes(slide));
			return true;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The shapes a slide draws: its master's own ones when it follows the master's objects, under its own. */
	private static List<HSLFShape> shapes(HSLFSlide slide) {
		List<HSLFShape> shapes = new ArrayList<>();
		if (slide.getFollowMasterObjects()) {
			// the master's placeholders are the slide's to fill
			for (HSLFShape shape : slide.getMasterSheet().getShapes()) {
				if (!shape.isPlaceholder()) {
					shapes.add(shape);
				}
			}
		}
		shapes.addAll(slide.getShapes());
		return shapes;
	}

	@Override
	public synchronized List<String> getTexts(int page) {
		List<String> texts = new ArrayList<>();
		addTexts(shapes(show.getSlides().get(page)), texts);
		return texts;
	}

	private void addTexts(List<HSLFShape> shapes, List<String> texts) {
		for (HSLFShape shape : shapes) {
			if (shape instanceof HSLFGroupShape) {
				addTexts(((HSLFGroupShape) shape).getShapes(), texts);
			} else if (shape instanceof HSLFTextShape) {
				TxTextBody text = textBody((HSLFTextShape) shape);
				for (int i = 0; text != null && i < text.paragraphs.size(); i++) {
					texts.add(text.paragraphs.get(i).getText());
				}
			}
		}
	}

	private void drawShapes(PageCanvas canvas, Sheet sheet, List<HSLFShape> shapes) {
		for (HSLFShape shape : shapes) {
			if (shape instanceof HSLFGroupShape) {
				HSLFGroupShape group = (HSLFGroupShape) shape;
				Rectangle2D frame = group.getAnchor();
				Rectangle2D inner = group.getInteriorAnchor();
				int saved = canvas.save();
				canvas.translate((float) frame.getX(), (float) frame.getY());
				if (inner.getWidth() > 0 && inner.getHeight() > 0) {
					canvas.scale((float) (frame.getWidth() / inner.getWidth()), (float) (frame.getHeight() / inner.getHeight()));
				}
				canvas.translate((float) -inner.getX(), (float) -inner.getY());
				drawShapes(canvas, sheet, group.getShapes());
				canvas.restoreToCount(saved);
			} else if (shape instanceof HSLFSimpleShape) {
				TxTextBody text = shape instanceof HSLFTextShape ? textBody((HSLFTextShape) shape) : null;
				sheet.createShape(host, shape.getSpContainer(), text).draw(canvas);
			}
		}
	}

	/**
	 * The text of a text shape as a text box: its paragraphs and runs in the .pptx slides' form (p
	 * and r nodes; EMU and hundredths of a point), laid out in points. Null without text.
	 */
	private TxTextBody textBody(HSLFTextShape shape) {
		String raw = shape.getRawText();
		if (raw == null || raw.trim().isEmpty()) {
			return null;
		}
		TreeNode node = new TreeNode();
		node.putAttribute("lIns", emu(shape.getLeftInset()));
		node.putAttribute("rIns", emu(shape.getRightInset()));
		node.putAttribute("tIns", emu(shape.getTopInset()));
		node.putAttribute("bIns", emu(shape.getBottomInset()));
		VerticalAlignment anchor = shape.getVerticalAlignment();
		node.putAttribute("anchor", anchor == VerticalAlignment.MIDDLE ? "ctr" : anchor == VerticalAlignment.BOTTOM ? "b" : "t");
		node.putAttribute("wrap", shape.getWordWrap() ? null : "none");
		for (HSLFTextParagraph p : shape.getTextParagraphs()) {
			TreeNode para = add(node, "p");
			TextParagraph.TextAlign align = p.getTextAlign();
			// POI 3.17 gives none where the paragraph has flags of its own (as a placeholder's): its master's for its text type then
			HSLFMasterSheet master = p.getSheet().getMasterSheet();
			TextProp style = align != null || master == null ? null
					: master.getStyleAttribute(p.getRunType(), p.getIndentLevel(), "alignment", false);
			int value = style != null ? style.getValue() : align == null ? 0 : align.ordinal();
			para.putAttribute("algn", value == 1 ? "ctr" : value == 2 ? "r" : null);
			Double left = p.getLeftMargin();
			Double indent = p.getIndent();
			para.putAttribute("marL", left == null ? null : emu(left));
			// the first line starts at the indent, the others at the margin
			para.putAttribute("indent", left == null || indent == null ? null : emu(indent - left));
			if (p.isBullet() && p.getBulletChar() != null) {
				para.putAttribute("bullet", String.valueOf(p.getBulletChar()));
				para.putAttribute("bulletFont", p.getBulletFont());
			}
			para.putAttribute("size", hundredths(p.getDefaultFontSize()));
			for (HSLFTextRun r : p.getTextRuns()) {
				TreeNode run = add(para, "r");
				run.putAttribute("text", r.getRawText().replace("\r", "").replace('\u000b', '\n'));
				run.putAttribute("size", hundredths(r.getFontSize()));
				PaintStyle paint = r.getFontColor();
				Color color = paint instanceof PaintStyle.SolidPaint ? ((PaintStyle.SolidPaint) paint).getSolidColor().getColor() : null;
				run.putAttribute("color", color == null ? null : String.format("#%08x", color.getRGB()));
				run.putAttribute("b", r.isBold() ? "1" : null);
				run.putAttribute("i", r.isItalic() ? "1" : null);
				run.putAttribute("u", r.isUnderlined() ? "sng" : null);
			}
		}
		return SlidePainter.textBody(node, 1 / EMU_PER_POINT, host);
	}

	private static TreeNode add(TreeNode parent, String name) {
		TreeNode child = new TreeNode();
		child.name = name;
		parent.addChild(child);
		return child;
	}

	private static String emu(double points) {
		return String.valueOf(Math.round(points * EMU_PER_POINT));
	}

	private static String hundredths(Double points) {
		return points == null ? null : String.valueOf(Math.round(points * 100));
	}

	@Override
	public void close() throws Exception {
		show.close();
	}
}
