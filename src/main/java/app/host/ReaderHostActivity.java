package app.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.reader.IReaderCallbackListener;
import com.tencent.mtt.external.reader.utils.NamespaceConstants;
import com.tencent.mttreader.ReaderBridge;
import com.tencent.pdfium.PDFium;
import com.Zalratec.FitWidthPageMapper;

import reader.pptx.PptxReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Example host: the part of the browser that loads this plug-in, which is not in the tree. It
 * opens the file that its Intent names (extra "path", or the Intent's data) with the reader for the
 * file's extension, created through the plug-in's own entry class, puts the reader into a
 * FrameLayout and logs what the reader reports back. Each reader's issue adds its branch to open().
 */
public class ReaderHostActivity extends Activity implements IReaderCallbackListener {
	public static final String EXTRA_PATH = "path";
	private static final String TAG = "ReaderHost";

	// the reader also reports from its worker thread
	private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	private FrameLayout frame;
	private IReader reader;
	private PDFium pdfium;
	private long pdfDoc;
	private FitWidthPageMapper pageMapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the plug-in's file helpers (FileUtils2) read the host's Context from here
		NamespaceConstants.getInstance().setContext(getApplicationContext());
		frame = new FrameLayout(this);
		setContentView(frame);
		String path = getIntent().getStringExtra(EXTRA_PATH);
		if (path == null && getIntent().getData() != null) {
			path = getIntent().getData().getPath();
		}
		if (path != null) {
			open(path);
		}
	}

	/** Opens a file with the reader for its extension; the reader answers through the callbacks. */
	public void open(String path) {
		String name = new File(path).getName();
		String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		switch (type) {
		case "txt":
		case "epub": {
			ReaderBridge bridge = new ReaderBridge();
			File cache = new File(getCacheDir(), "reader");
			cache.mkdirs();
			bridge.setLibsPath(getApplicationInfo().nativeLibraryDir, cache.getPath());
			bridge.setListener(this);
			bridge.setRootView(frame);
			reader = bridge;
			bridge.openBook(path, type);
			break;
		}
		case "pptx": {
			PptxReader pptx = new PptxReader();
			File dir = new File(getCacheDir(), "pptx");
			dir.mkdirs();
			pptx.setActivity(this);
			pptx.setRootView(frame);
			pptx.setListener(this);
			pptx.setLibsPath(dir.getPath(), dir.getPath());
			reader = pptx;
			pptx.openBook(path, "pptx");
			break;
		}
		case "pdf":
			openPdf(path);
			break;
		default:
			report("no reader for ." + type);
			break;
		}
	}

	/**
	 * PDF: the engine (PDFium) is no IReader; the host renders each page at the window's width into a
	 * column of images and keeps the page mapper for the annotation and crop tools.
	 */
	private void openPdf(String path) {
		pdfium = new PDFium();
		pdfDoc = pdfium.openDocument(path, null);
		if (pdfDoc == 0) {
			report("pdf open failed");
			return;
		}
		int count = pdfium.getPageCount(pdfDoc);
		float[] sizes = pdfium.getPagesSize(pdfDoc, 0, count);
		int width = getResources().getDisplayMetrics().widthPixels;
		pageMapper = new FitWidthPageMapper(sizes, width, 10);
		LinearLayout pages = new LinearLayout(this);
		pages.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < count; i++) {
			long page = pdfium.loadPage(pdfDoc, i);
			int height = Math.max(1, Math.round(sizes[2 * i + 1] * pageMapper.getScale(i)));
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0xFFFFFFFF);
			pdfium.renderPage(pdfDoc, page, 0, 0, width, height, bitmap, true);
			pdfium.closePage(page);
			ImageView view = new ImageView(this);
			view.setImageBitmap(bitmap);
			view.setPadding(0, 0, 0, 10);
			pages.addView(view);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(pages);
		frame.addView(scroll);
		report("pdf pages " + count);
	}

	/** The PDF's page mapper (view and page coordinates), or null. */
	public FitWidthPageMapper getPageMapper() {
		return pageMapper;
	}

	/** The reader, to send it the host's commands (IReader.doAction). */
	public IReader getReader() {
		return reader;
	}

	/** What the reader reported, in order (a synchronized list). */
	public List<String> getReports() {
		return reports;
	}

	private void report(String line) {
		Log.i(TAG, line);
		reports.add(line);
	}

	private static String show(Object value) {
		if (value instanceof Bundle) {
			Bundle bundle = (Bundle) value;
			StringBuilder text = new StringBuilder("{");
			for (String key : new java.util.TreeSet<String>(bundle.keySet())) {
				text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(show(bundle.get(key)));
			}
			return text.append('}').toString();
		}
		return value instanceof Object[] ? Arrays.deepToString((Object[]) value) : String.valueOf(value);
	}

	@Override
	public void callbackAction(int action, Object args, Object result) {
		report("callbackAction " + action + " " + show(args) + " " + show(result));
	}

	@Override
	public void onScrollBegin(float offset) {
		report("onScrollBegin " + offset);
	}

	@Override
	public void onScrollEnd(float offset) {
		report("onScrollEnd " + offset);
	}

	@Override
	public void onScroll(float offset) {
		report("onScroll " + offset);
	}

	@Override
	public void onScaleBegin(float scale) {
		report("onScaleBegin " + scale);
	}

	@Override
	public void onScaleEnd(float scale) {
		report("onScaleEnd " + scale);
	}

	@Override
	public void onSingleTap(int x, int y) {
		report("onSingleTap " + x + "," + y);
	}

	@Override
	public void notifyScrollThumbRatio(float ratio) {
		report("notifyScrollThumbRatio " + ratio);
	}

	@Override
	protected void onDestroy() {
		if (reader != null) {
			reader.toFinish();
		}
		if (pdfDoc != 0) {
			pdfium.closeDocument(pdfDoc);
		}
		super.onDestroy();
	}
}
