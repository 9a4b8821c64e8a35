package app.office.pptx.render;

import android.graphics.Bitmap;

import app.document.util.AndroidHost;
import app.graphics.PageCanvas;
import app.office.pptx.view.SlideResult;
import app.ooxml.names.ColorConverter;

/**
 * What SlideRenderer renders a slide part with: the parse context of the presentation, the slide
 * built from the part (PptxContext.createSlide), the bitmap it is drawn into (the slide fills its
 * width), the canvas over it (which may carry a search to mark) and the host that pictures are
 * loaded through.
 */
public class RenderContext {
	private final ColorConverter context;
	private final SlideResult slide;
	private final Bitmap bitmap;
	private final AndroidHost host;
	private final PageCanvas canvas;

	/**
	 * One context serves one slide render; the bitmap is fixed for its lifetime.
	 */
	public RenderContext(ColorConverter context, SlideResult slide, Bitmap bitmap, AndroidHost host) {
		this.context = context;
		this.slide = slide;
		this.bitmap = bitmap;
		this.host = host;
		// The canvas is created once over the bitmap, so whatever is drawn through getCanvas ends
		// up in getBitmap's bitmap.
		canvas = new PageCanvas(bitmap);
	}

	public PageCanvas getCanvas() {
		return canvas;
	}

	public ColorConverter getContext() {
		return context;
	}

	public SlideResult getSlide() {
		return slide;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public AndroidHost getHost() {
		return host;
	}
}
