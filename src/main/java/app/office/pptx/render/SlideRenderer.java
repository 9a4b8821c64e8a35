package app.office.pptx.render;

import android.graphics.Bitmap;

import app.office.pptx.view.SlideResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The slide renderer behind PptxSlideLoader.renderSlidePart: it draws the render context's slide
 * into the context's bitmap through SlidePainter and writes the drawn slide to the render cache,
 * a PNG at the work path it is given.
 */
public class SlideRenderer {
	private final String outputPath;
	private final RenderContext context;
	private final int slideIndex;

	public SlideRenderer(String outputPath, RenderContext context, int slideIndex) {
		this.outputPath = outputPath;
		this.context = context;
		this.slideIndex = slideIndex;
	}

	/**
	 * True when the slide was drawn and the cache file written. in is the slide part, which the
	 * context's slide was built from; without it, or without the built slide, nothing is drawn.
	 */
	public boolean render(InputStream in) throws IOException {
		SlideResult slide = context.getSlide();
		Bitmap bitmap = context.getBitmap();
		// The slide must be the one for this index, and its width must be above zero because the
		// scale divides by it.
		if (in == null || slide == null || slide.index != slideIndex || slide.width <= 0 || bitmap == null) {
			return false;
		}
		// The scale is bitmap pixels per EMU: a 1280 px bitmap for a 12192000 EMU slide gives
		// 0.000105. Both axes use it.
		new SlidePainter(context.getHost()).draw(context.getCanvas(), slide, bitmap.getWidth() / (float) slide.width);
		File out = new File(outputPath);
		if (out.getParentFile() != null) {
			// The result of mkdirs is not checked; a folder that cannot be made shows up as the
			// stream's FileNotFoundException.
			out.getParentFile().mkdirs();
		}
		try (OutputStream os = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value 100 has no effect. The result is whether
			// compress wrote the image.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
	}
}
