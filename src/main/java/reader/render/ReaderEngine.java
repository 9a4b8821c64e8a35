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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.Zalratec.text.RotatedText;

import app.graphics.PageCanvas;

import reader.document.file.FileTypeNames;
import reader.document.util.OpenCallback;

/**
 * The reader engine of fixed-layout documents: it opens the document on a worker thread, shows
 * its pages one under another in a scrolling view under the host's root view, and renders the
 * pages in view on the PageRenderer thread into the PageCacheManager's bitmaps. The host hears
 * callback 19 when the document is open (errcode 0) or has failed, after a 210 with the error.
 * openDocument gives the document for the type: this engine reads binary .ppt decks (PptDocument),
 * the pptx engine (ProgressListener) .pptx packages. The host's actions: 3 the view's size (Width,
 * Height), 7 a page to go to (Page, from 1; one given before the document is shown is gone to then),
 * 50 and 51 the next and previous page, 58 the height of the host's title over the view, which
 * the pages start below and scroll under (extra_title_height; extra_scroll_query_support is
 * answered extra_supported), 11041 a watermark over the pages, 321 a search (find_text; empty: none), 322 and 323 its previous and
 * next match, 310 (false) the end of the search. The host hears the search's result (101
 * find_curIdx, find_total) and the page at the top of the view, the last one at the end of the
 * scroll (1 and 315).
 */
public class ReaderEngine implements IReader {
	/**
	 * The gap between pages. maxScroll also adds it once after the last page.
	 */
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
	private FixedLayoutDocument document;
	private final Bundle viewOptions = new Bundle();
	private int titleHeight = 0;
	/**
	 * -1: no page waits for the view's size.
	 */
	private int pendingPage = -1;
	private RotatedText watermark;
	private ExecutorService finder;
	// the search, on the finder thread: each page's paragraphs (read once), its text, matches and current match
	private final Map<Integer, List<String>> texts = new HashMap<>();
	private String findText;
	private int[] findCounts = new int[0];
	private int findTotal = 0;
	/**
	 * -1: no current match.
	 */
	private int findIndex = -1;

	public ReaderEngine(OpenCallback callback) {
		openCallback = callback;
	}

	/** The document of the file; throws a DocException with the error to report (a file it cannot read: ERROR_FORMAT_INVALID). */
	protected FixedLayoutDocument openDocument(String path, String type) throws Exception {
		if ("ppt".equals(type)) {
			return new PptDocument(new AndroidHost(activity), path);
		}
		throw new DocException(DocError.ERROR_FORMAT_INVALID);
	}

	/** The folder for the document's extracted parts: the host's cache root, else the app's cache. */
	protected File getWorkDir(String path) {
		// The default cacheRoot "" is no directory, so the app's cache is used then.
		File base = cacheRoot != null && new File(cacheRoot).isDirectory() ? new File(cacheRoot) : activity.getCacheDir();
		// The path's hash keeps files of one name in different folders apart.
		File dir = new File(base, "reader-" + new File(path).getName() + "-" + Integer.toHexString(path.hashCode()));
		dir.mkdirs();
		return dir;
	}

	@Override
	public void openBook(final String path, final String type) {
		// Opening can be slow, so it runs off the main thread. show and fail touch views and the
		// listener, so both are posted back to it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final FixedLayoutDocument document = openDocument(path, type);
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
							// Any other throwable is reported as ERROR_FORMAT_INVALID. A null
							// message becomes "null".
							DocError error = e instanceof DocException ? ((DocException) e).error : DocError.ERROR_FORMAT_INVALID;
							fail(error, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}, "ReaderOpen").start();
	}

	void show(FixedLayoutDocument document) {
		// The host finished, or gave no root view, while the file opened. No renderer takes the
		// document then, so it is closed here.
		if (finished || rootView == null) {
			close(document);
			return;
		}
		this.document = document;
		renderer = new PageRenderer(document);
		cache = new PageCacheManager(renderer, document.getPageCount());
		cache.initPages();
		view = new PageView(activity, document.getPageCount());
		// The callback is set before the render thread starts, so no rendered page is missed.
		renderer.setCallback(view);
		renderer.start();
		rootView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		applyViewSize();
		notifyResult(DocError.SUCCESS);
	}

	void fail(DocError error, String message) {
		if (listener != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("errcode", error.getErrorCode());
			bundle.putString("errmsg", message);
			listener.callbackAction(210, bundle, null);
		}
		// The host hears 210 with the error before 19.
		notifyResult(error);
		if (openCallback != null) {
			openCallback.onResult(error.getErrorCode());
		}
	}

	/** The page shown, as the office readers report it: 1 {cur_page, page_count, enable_seek} and 315 {currentPage, totalPage, percent}. */
	private void notifyPage(int page, int count) {
		if (listener != null) {
			Bundle seek = new Bundle();
			seek.putInt("cur_page", page);
			seek.putInt("page_count", count);
			seek.putBoolean("enable_seek", true);
			listener.callbackAction(1, seek, null);
			Bundle progress = new Bundle();
			progress.putInt("currentPage", page);
			progress.putInt("totalPage", count);
			// In hundredths of a percent, from a page index that starts at 0: page 4 of 10 gives
			// 5/10 × 10000 = 5000, and the last page gives 10000.
			progress.putInt("percent", (int) ((page + 1f) / count * 10000));
			listener.callbackAction(315, progress, null);
		}
	}

	private void notifyResult(DocError error) {
		if (listener != null) {
			Bundle bundle = error.toBundle();
			bundle.putString("realtype", FileTypeNames.getName(docType));
			listener.callbackAction(19, bundle, error.getErrorCode());
		}
	}

	private static void close(FixedLayoutDocument document) {
		try {
			document.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void toFinish() {
		// Set first, so a show still posted from openBook closes the document.
		finished = true;
		// Nothing posted after this reaches the host.
		listener = null;
		if (finder != null) {
			finder.shutdownNow();
		}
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
		// A non-Bundle argument reads as an empty bundle. Action 310 reads args itself.
		Bundle bundle = args instanceof Bundle ? (Bundle) args : new Bundle();
		switch (action) {
		case 3:
			viewOptions.putAll(bundle);
			applyViewSize();
			break;
		case 7:
			if (bundle.containsKey("Page")) {
				// The host counts pages from 1, the view from 0.
				gotoPage(bundle.getInt("Page") - 1);
			}
			break;
		case 50:
		case 51:
			if (view != null) {
				// showPage clamps a step past either end.
				gotoPage(view.shown + (action == 50 ? 1 : -1));
			}
			break;
		case 58:
			if (bundle.containsKey("extra_title_height")) {
				titleHeight = bundle.getInt("extra_title_height");
				if (view != null) {
					view.invalidate();
				}
			}
			if (bundle.containsKey("extra_scroll_query_support") && result instanceof Bundle) {
				((Bundle) result).putBoolean("extra_supported", true);
			}
			break;
		case 310:
			if (Boolean.FALSE.equals(args)) {
				// Clears the marks without a 101.
				find("", 0, false);
			}
			break;
		case 321:
			String text = bundle.getString("find_text");
			find(text == null ? "" : text, 0, true);
			break;
		case 322:
		case 323:
			// 323 steps forward, 322 back.
			find(null, action == 323 ? 1 : -1, true);
			break;
		case 11041:
			// as the other readers: only a watermark to show replaces the one there is
			if (bundle.getBoolean("waterMarkShow")) {
				watermark = new RotatedText(bundle.getString("waterMarkText", " "), bundle.getInt("waterMarkColor", -1364283730),
						bundle.getInt("waterMarkSize", 150), bundle.getInt("waterMarkRotation", -45), true, bundle.getBoolean("waterMarkFull", false));
				if (view != null) {
					view.invalidate();
				}
			}
			break;
		default:
			break;
		}
	}

	/** The view at the size of action 3 (Width, Height), where both are given. */
	private void applyViewSize() {
		// getInt gives 0 for a missing key, so nothing changes until both are given.
		int width = viewOptions.getInt("Width");
		int height = viewOptions.getInt("Height");
		if (view != null && width > 0 && height > 0) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = width;
			params.height = height;
			view.setLayoutParams(params);
		}
	}

	/** Shows page (from 0) at the top of the view; before the view has a size, once it has one. */
	private void gotoPage(int page) {
		// The scroll range depends on the view's size. gotoPage keeps the page for onSizeChanged.
		if (view != null && view.getHeight() > 0) {
			view.showPage(page);
		} else {
			pendingPage = page;
		}
	}

	/**
	 * On the search thread: a new search (text; empty ends the search) from its first match, or a
	 * step (null text) to the next or previous match, round the ends. The pages mark the matches
	 * again, the view shows the current one's page, and the host hears 101 when report is set.
	 */
	private void find(final String text, final int step, final boolean report) {
		// A search before the document is shown is dropped.
		if (document == null) {
			return;
		}
		if (finder == null) {
			// One thread runs the searches in order, so texts and the find fields are only touched
			// there. As a daemon thread it keeps nothing alive.
			finder = Executors.newSingleThreadExecutor(r -> {
				Thread thread = new Thread(r, "ReaderFind");
				thread.setDaemon(true);
				return thread;
			});
		}
		finder.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (text != null) {
						findText = text.isEmpty() ? null : text;
						findCounts = new int[document.getPageCount()];
						findTotal = 0;
						for (int i = 0; findText != null && i < findCounts.length; i++) {
							// Each page's paragraphs are read once and kept for later searches.
							if (!texts.containsKey(i)) {
								texts.put(i, document.getTexts(i));
							}
							for (String paragraph : texts.get(i)) {
								findCounts[i] += PageCanvas.find(paragraph, findText).size();
							}
							findTotal += findCounts[i];
						}
						findIndex = findTotal > 0 ? 0 : -1;
					} else if (findTotal > 0) {
						// Adding findTotal keeps a step back non-negative: with index 0 and a
						// total of 5, (0 − 1 + 5) % 5 = 4.
						findIndex = (findIndex + step + findTotal) % findTotal;
					} else {
						return;
					}
					// This maps the overall index to a page and its ordinal. With counts {2, 0, 3}
					// and index 3, it gives page 2, ordinal 1. Index -1 skips the loop and gives
					// page -1.
					int page = 0;
					int ordinal = findIndex;
					while (ordinal >= 0 && ordinal >= findCounts[page]) {
						ordinal -= findCounts[page++];
					}
					document.setFind(findText, findIndex < 0 ? -1 : page, ordinal);
					// These are copied because a later search may change the fields before the
					// main thread runs.
					final int index = findIndex;
					final int total = findTotal;
					final int at = findIndex < 0 ? -1 : page;
					main.post(new Runnable() {
						@Override
						public void run() {
							if (view != null) {
								view.refresh(at);
							}
							if (report && listener != null) {
								Bundle found = new Bundle();
								// With no match, the host gets 0, not -1.
								found.putInt("find_curIdx", Math.max(index, 0));
								found.putInt("find_total", total);
								listener.callbackAction(101, found, null);
							}
						}
					});
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean isDocumentTop() {
		// Before a view exists, the document counts as at the top.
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

	/**
	 * The pages one under another at the view's width, below the host's title, scrolled by dragging;
	 * the page at the top (the last one at the end of the scroll) is the one shown, which the host
	 * hears of (1 and 315).
	 */
	class PageView extends View implements PageRenderer.RenderCallback {
		private final int count;
		private volatile int first = 0;
		private volatile int last = 0;
		private float lastY;
		int shown = -1;

		PageView(Context context, int count) {
			super(context);
			this.count = count;
			setBackgroundColor(0xFFE0E0E0);
		}

		/** Queues the pages in view (the render thread takes them as soon as there is a size). */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			cache.setSize(w, h, 0f, SPACING);
			if (pendingPage >= 0) {
				showPage(pendingPage);
				pendingPage = -1;
			}
			renderVisible();
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			renderVisible();
		}

		private void renderVisible() {
			float stride = cache.getPageStride();
			if (count > 0 && cache.getPageHeight() > 0) {
				// Example: stride 1010, title 100, scroll 2100 and height 1500 give first =
				// 2000/1010 = 1 and last = 3500/1010 = 3.
				first = Math.max(0, Math.min(count - 1, (int) ((getScrollY() - titleHeight) / stride)));
				last = Math.max(0, Math.min(count - 1, (int) ((getScrollY() - titleHeight + getHeight()) / stride)));
				cache.renderRange(first, last);
				// at the end of the scroll the last page, which can't reach the top, is the one shown
				int page = getScrollY() > 0 && getScrollY() >= Math.round(maxScroll()) ? last : first;
				if (page != shown) {
					shown = page;
					notifyPage(page, count);
				}
			}
		}

		private float maxScroll() {
			return Math.max(0f, titleHeight + count * cache.getPageStride() + SPACING - getHeight());
		}

		/** Scrolls the page (from 0) to the top, under the title. */
		void showPage(int page) {
			page = Math.max(0, Math.min(count - 1, page));
			// Clamped, so a late page stops at the end of the scroll rather than past it.
			scrollTo(0, Math.round(Math.min(maxScroll(), cache.getPageStart(page))));
			invalidate();
		}

		/** Renders the pages again (a search's marks changed); shows the page, unless it is in view. */
		void refresh(int page) {
			for (int i = 0; i < count; i++) {
				// Every page is reset so the marks are redrawn. The reset also keeps a render
				// already running from counting as done.
				cache.getPage(i).setState(Page.PageState.NONE);
			}
			float top = titleHeight + cache.getPageOffset(Math.max(page, 0));
			// The view scrolls only when the match's page is not wholly in view.
			if (page >= 0 && (top < getScrollY() || top + cache.getPageHeight() > getScrollY() + getHeight())) {
				showPage(page);
			}
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (count == 0 || cache.getPageHeight() <= 0) {
				return;
			}
			// first and last are set again here, since the size or scroll may have changed since
			// the last pass.
			renderVisible();
			for (int i = first; i <= last; i++) {
				float top = titleHeight + cache.getPageOffset(i);
				RectF rect = new RectF(cache.getMargin(), top, cache.getMargin() + cache.getPageWidth(), top + cache.getPageHeight());
				cache.drawPage(canvas, i, rect);
				if (watermark != null) {
					watermark.draw(canvas, rect, 1f);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				// The drag is kept between 0 and maxScroll. lastY is set on every event, so a DOWN
				// starts each drag.
				float y = Math.max(0f, Math.min(maxScroll(), getScrollY() + lastY - event.getY()));
				scrollTo(0, Math.round(y));
			}
			lastY = event.getY();
			return true;
		}

		@Override
		public void onPageRendered(Page page) {
			page.setRendered();
			// The render thread calls this, so the redraw is posted.
			postInvalidate();
		}

		@Override
		public void onPreload() {
		}

		@Override
		public boolean isPageVisible(int no) {
			// One page either side of the view still counts as visible.
			return no >= first - 1 && no <= last + 1;
		}

		@Override
		public void onPageFailed(Page page) {
			// The page shows as a white sheet again.
			page.setState(Page.PageState.NONE);
		}
	}
}
