package reader.render;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.document.util.AndroidHost;
import app.document.util.DocError;
import app.document.util.DocException;

import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.reader.IReaderCallbackListener;

import dalvik.system.DexClassLoader;

import java.io.File;

import reader.document.file.FileTypeNames;
import reader.document.util.OpenCallback;

/**
 * The reader engine of fixed-layout documents: it opens the document on a worker thread, shows
 * its pages one under another in a scrolling view under the host's root view, and renders the
 * pages in view on the PageRenderer thread into the PageCacheManager's bitmaps. The host hears
 * callback 19 when the document is open (errcode 0) or has failed, after a 210 with the error.
 * openDocument gives the document for the type: this engine reads binary .ppt decks (PptDocument),
 * the pptx engine (ProgressListener) .pptx packages.
 */
public class ReaderEngine implements IReader {
	static final float SPACING = 10f;

	public int docType;
	protected final OpenCallback openCallback;
	protected IReaderCallbackListener listener;
	protected Activity activity;
	protected ViewGroup rootView;
	protected String libsPath = "";
	protected String cacheRoot = "";
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean finished = false;
	private PageRenderer renderer;
	private PageCacheManager cache;
	private PageView view;

	public ReaderEngine(OpenCallback callback) {
		openCallback = callback;
	}

	/** The document of the file; throws a DocException with the error to report (a file it cannot read: ERROR_FORMAT_INVALID). */
	protected Document2 openDocument(String path, String type) throws Exception {
		if ("ppt".equals(type)) {
			return new PptDocument(new AndroidHost(activity), path);
		}
		throw new DocException(DocError.ERROR_FORMAT_INVALID);
	}

	/** The folder for the document's extracted parts: the host's cache root, else the app's cache. */
	protected File getWorkDir(String path) {
		File base = cacheRoot != null && new File(cacheRoot).isDirectory() ? new File(cacheRoot) : activity.getCacheDir();
		File dir = new File(base, "reader-" + new File(path).getName() + "-" + Integer.toHexString(path.hashCode()));
		dir.mkdirs();
		return dir;
	}

	@Override
	public void openBook(final String path, final String type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Document2 document = openDocument(path, type);
					main.post(new Runnable() {
						@Override
						public void run() {
							show(document);
						}
					});
				} catch (final Throwable e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							DocError error = e instanceof DocException ? ((DocException) e).error : DocError.ERROR_FORMAT_INVALID;
							fail(error, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}, "ReaderOpen").start();
	}

	void show(Document2 document) {
		if (finished || rootView == null) {
			close(document);
			return;
		}
		renderer = new PageRenderer(document);
		cache = new PageCacheManager(renderer, document.getPageCount());
		cache.initPages();
		view = new PageView(activity, document.getPageCount());
		renderer.setCallback(view);
		renderer.start();
		rootView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		notifyResult(DocError.SUCCESS);
	}

	void fail(DocError error, String message) {
		if (listener != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("errcode", error.getErrorCode());
			bundle.putString("errmsg", message);
			listener.callbackAction(210, bundle, null);
		}
		notifyResult(error);
		if (openCallback != null) {
			openCallback.onResult(error.getErrorCode());
		}
	}

	private void notifyResult(DocError error) {
		if (listener != null) {
			Bundle bundle = error.toBundle();
			bundle.putString("realtype", FileTypeNames.getName(docType));
			listener.callbackAction(19, bundle, error.getErrorCode());
		}
	}

	private static void close(Document2 document) {
		try {
			document.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void toFinish() {
		finished = true;
		listener = null;
		if (renderer != null) {
			// the render thread closes the document when it ends
			renderer.stop();
			renderer = null;
		}
		if (view != null && rootView != null) {
			rootView.removeView(view);
		}
		view = null;
		rootView = null;
		activity = null;
	}

	@Override
	public void doAction(int action, Object args, Object result) {
	}

	@Override
	public boolean isDocumentTop() {
		return view == null || view.getScrollY() <= 0;
	}

	@Override
	public void setLibsPath(String libsPath, String cacheRoot) {
		this.libsPath = libsPath;
		this.cacheRoot = cacheRoot;
	}

	@Override
	public void addPlugin(DexClassLoader loader, String name) {
	}

	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void setListener(IReaderCallbackListener listener) {
		this.listener = listener;
	}

	@Override
	public void setMainView(View view) {
	}

	@Override
	public void setRootView(View view) {
		rootView = (ViewGroup) view;
	}

	@Override
	public void setNightMode(boolean night) {
	}

	/** The pages one under another at the view's width, scrolled by dragging. */
	class PageView extends View implements PageRenderer.RenderCallback {
		private final int count;
		private volatile int first = 0;
		private volatile int last = 0;
		private float lastY;

		PageView(Context context, int count) {
			super(context);
			this.count = count;
			setBackgroundColor(0xFFE0E0E0);
		}

		/** Queues the pages in view (the render thread takes them as soon as there is a size). */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			cache.setSize(w, h, 0f, SPACING);
			renderVisible();
		}

		private void renderVisible() {
			float stride = cache.getPageStride();
			if (count > 0 && cache.getPageHeight() > 0) {
				first = Math.min(count - 1, (int) (getScrollY() / stride));
				last = Math.min(count - 1, (int) ((getScrollY() + getHeight()) / stride));
				cache.renderRange(first, last);
			}
		}

		private float maxScroll() {
			return Math.max(0f, count * cache.getPageStride() + SPACING - getHeight());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (count == 0 || cache.getPageHeight() <= 0) {
				return;
			}
			renderVisible();
			for (int i = first; i <= last; i++) {
				float top = cache.getPageOffset(i);
				cache.drawPage(canvas, i, new RectF(cache.getMargin(), top, cache.getMargin() + cache.getPageWidth(), top + cache.getPageHeight()));
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				float y = Math.max(0f, Math.min(maxScroll(), getScrollY() + lastY - event.getY()));
				scrollTo(0, Math.round(y));
			}
			lastY = event.getY();
			return true;
		}

		@Override
		public void onPageRendered(Page page) {
			page.setState(Page.PageState.RENDERED);
			postInvalidate();
		}

		@Override
		public void onPreload() {
		}

		@Override
		public boolean isPageVisible(int no) {
			return no >= first - 1 && no <= last + 1;
		}

		@Override
		public void onPageFailed(Page page) {
			page.setState(Page.PageState.NONE);
		}
	}
}
