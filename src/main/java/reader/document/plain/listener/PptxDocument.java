/*
 * Opens a .pptx package once, in the constructor, and serves its slides as pages. The loader, its
 * parse context and its work folder are wired together before load reads the package. The first
 * slide is built up front: it gives the size of every page and is reused for page 0, while any
 * other slide is rebuilt on each render or text request. render and getTexts are synchronized on
 * the shared loader, so only one slide is built at a time.
 */
package reader.document.plain.listener;

import app.document.util.AndroidHost;
import app.document.util.DocError;
import app.document.util.DocException;
import app.office.pptx.context.PptxContext;
import app.office.pptx.render.RenderContext;
import app.office.pptx.render.SlidePainter;
import app.office.pptx.view.SlideResult;
import app.office.progress.callback.ProgressListener;
import app.ooxml.names.TreeNode;

import java.util.ArrayList;
import java.util.List;

import pptx.render.slide.PptxSlideLoader;

import reader.render.FixedLayoutDocument;
import reader.render.PageRenderer;
import reader.render.RenderPage;

/**
 * A .pptx package as pages: each slide, built by PptxSlideLoader, is rendered into its page's
 * bitmap through the loader's renderSlidePart (SlideRenderer), which also writes it to the render
 * cache in the work folder; errors go to the listener.
 */
class PptxDocument extends FixedLayoutDocument {
	private final AndroidHost host;
	private final PptxSlideLoader loader;
	private final PptxContext context;
	private final String workDir;
	private final ProgressListener errors;
	private final int count;
	private final SlideResult first;

	PptxDocument(AndroidHost host, String path, String workDir, ProgressListener errors) throws DocException {
		this.host = host;
		this.workDir = workDir;
		this.errors = errors;
		loader = new PptxSlideLoader(host);
		context = new PptxContext(loader);
		loader.setParseContext(context);
		loader.setWorkDir(workDir);
		loader.load(path);
		TreeNode slides = loader.partManager.getPresentationRelations().getSlideList();
		// A missing slide list, or one with no children (a package without sldId entries), counts
		// as zero slides.
		count = slides == null || slides.children == null ? 0 : slides.children.size();
		first = count > 0 ? loader.generateSlide(0) : null;
		// With no slides, or a first slide without a positive size, there is no page size. The
		// resources are released here because a constructor that throws hands back no object whose
		// close could be called.
		if (first == null || first.width <= 0 || first.height <= 0) {
			loader.closeResources();
			throw new DocException(DocError.ERROR_CODE_50011);
		}
	}

	@Override
	public float getWidth() {
		return first.width;
	}

	@Override
	public float getHeight() {
		return first.height;
	}

	@Override
	public int getPageCount() {
		return count;
	}

	@Override
	public synchronized boolean render(RenderPage page, PageRenderer.RenderCallback callback) {
		// a slide that fails to build or draw fails its page, not the render thread
		try {
			SlideResult slide = page.getIndex() == 0 ? first : loader.generateSlide(page.getIndex());
			if (slide == null) {
				return false;
			}
			RenderContext render = new RenderContext(context, slide, page.obtainBitmap(), host);
			// The search marks go to the canvas before the slide paints its text.
			mark(render.getCanvas(), page.getIndex());
			return loader.renderSlidePart(slide.name, render, slide.index, workDir, errors);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public synchronized List<String> getTexts(int page) {
		List<String> texts = new ArrayList<>();
		SlideResult slide = page == 0 ? first : loader.generateSlide(page);
		// A slide that fails to build still makes this call, with null shapes.
		SlidePainter.texts(slide == null ? null : slide.shapes, texts, host);
		return texts;
	}

	@Override
	public void close() {
		loader.closeResources();
	}
}
