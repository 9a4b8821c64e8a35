package app.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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
import com.Zalratec.PDFView;
import com.IxraNia.ConversionHandler;
import com.IxraNia.ReaderBaseImplementor;
import com.IxraNia.ReaderHost;
import com.IxraNia.XLSXSheetTabView;
import a.f.sheet.SheetContext;
import app.document.util.DocError;
import app.docx.controller.DocxController;
import app.sheet.core.CellTouchInfo;

import app.office.word.reader.model.layout.table.CellSpec;
import app.office.word.reader.model.layout.table.RowSpec;
import app.doc.shape.AbstractLayoutNode;
import app.docx.layout.ConvertContext;
import app.docx.layout.DocContext;
import app.office.docx.paging.api.Paginator;
import app.office.impl.paging.DefaultPaginator;
import app.reader.access.TalkBackAnnouncer;
import app.reader.DocumentModel;
import app.reader.PageView;
import app.reader.ReaderView;
import word.SectionInfo;
import word.convert.DocumentLayoutHelper;
import word.convert.ConvertListener;
import word.convert.PageProcessor;
import word.convert.handler.BlockSpec;
import word.convert.handler.TextRun;

import org.apache.poi.hwpf.HWPFDocumentCore;
import org.apache.poi.hwpf.model.DocumentProperties;
import org.apache.poi.hwpf.usermodel.Section;

import reader.pptx.PptxReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Example host: the part of the browser that loads this plug-in, which is not in the tree. It
 * opens the file that its Intent names (extra "path", or the Intent's data) with the reader for the
 * file's extension, created through the plug-in's own entry class, puts the reader into a
 * FrameLayout and logs what the reader reports back.
 */
public class ReaderHostActivity extends Activity implements IReaderCallbackListener {
	public static final String EXTRA_PATH = "path";
	/** The password of an encrypted .doc or deck, when the user gave one. */
	public static final String EXTRA_PASSWORD = "password";
	private static final String TAG = "ReaderHost";

	// the reader also reports from its worker thread
	private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	private FrameLayout frame;
	private IReader reader;
	private PDFium pdfium;
	private long pdfDoc;
	private PDFView pdfView;
	private FitWidthPageMapper pageMapper;
	private ConversionHandler sheetHandler;
	private ReaderBaseImplementor sheetReader;
	private XLSXSheetTabView sheetTabs;
	/** The .docx reader, which the host drives (selection, search, edits, export). */
	private DocxController docx;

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
		case "ppt":
		case "pptx": {
			PptxReader pptx = new PptxReader();
			File dir = new File(getCacheDir(), "pptx");
			dir.mkdirs();
			pptx.setActivity(this);
			pptx.setRootView(frame);
			pptx.setListener(this);
			pptx.setLibsPath(dir.getPath(), dir.getPath());
			reader = pptx;
			pptx.openBook(path, type);
			break;
		}
		case "pdf":
			openPdf(path);
			break;
		case "xls":
		case "xlsx":
		case "csv":
		case "htm":
		case "html":
			openSheet(path);
			break;
		case "doc":
			openDoc(path);
			break;
		case "docx":
			openDocx(path);
			break;
		default:
			report("no reader for ." + type);
			break;
		}
	}

	/**
	 * PDF: the engine (PDFium) is no IReader; the plug-in's PDFView renders its pages at the window's
	 * width and takes the touches for the annotation, text and crop tools, and the host's searches
	 * (PDFView.search, nextMatch, previousMatch; callbackAction 101); the host scrolls it.
	 */
	private void openPdf(String path) {
		pdfium = new PDFium();
		pdfDoc = pdfium.openDocument(path, null);
		if (pdfDoc == 0) {
			report("pdf open failed");
			return;
		}
		PDFView view = new PDFView(this, pdfium, pdfDoc, getResources().getDisplayMetrics().widthPixels);
		pdfView = view;
		pageMapper = view.getPageMapper();
		view.setCallbackListener(this);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(view);
		frame.addView(scroll);
		report("pdf pages " + pdfium.getPageCount(pdfDoc));
	}

	/**
	 * .xlsx, .xls, .csv, .html: the sheet reader (com.IxraNia) loads on its own thread through ConversionHandler, which
	 * creates NativeReaderImpl; the host answers the reader as its ReaderHost, attaches the reader's
	 * view once loading has finished, and shows the sheet tabs.
	 */
	private void openSheet(String path) {
		sheetHandler = new ConversionHandler(new SheetHost(path), new ConversionHandler.ConversionListener() {
			@Override
			public void onConversionDone(final DocError error, final ReaderBaseImplementor reader, View view) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!error.isError() && reader != null) {
							sheetReader = reader;
							reader.attachView(frame);
							if (sheetTabs != null) {
								sheetTabs.bringToFront();
							}
						}
						report("sheet opened " + error.getErrorCode());
					}
				});
			}
		});
		sheetHandler.handleRequest(null, null);
	}

	/** The sheet reader, to send it the host's commands (dispatchAction), or null. */
	public ReaderBaseImplementor getSheetReader() {
		return sheetReader;
	}

	/** The host's side of the sheet reader: the file, the window's size, and what the reader reports. */
	private class SheetHost implements ReaderHost {
		private final String path;
		private final SheetContext document;
		private String sheetName;

		SheetHost(String path) {
			this.path = path;
			this.document = new SheetContext(this);
		}

		public SheetContext getDocument() { return document; }
		public Activity getActivity() { return ReaderHostActivity.this; }
		public String getFileName() { return path; }
		public String getFilePath() { return path; }
		public String getPassword() { return null; }
		public boolean isPasswordRequired() { return false; }
		public boolean isEditable() { return true; }
		public boolean isReady() { return true; }
		public int getWidth() { return getResources().getDisplayMetrics().widthPixels; }
		public int getHeight() { return getResources().getDisplayMetrics().heightPixels; }
		public float getScale() { return getResources().getDisplayMetrics().density; }
		public app.document.sheet.SheetSettings getSettings() { return null; }
		public String getCurrentSheetName() { return sheetName; }

		public void setSheetName(String name) {
			sheetName = name;
			report("sheet " + name);
		}

		/** Called on the reader's thread: the tab strip is made on the main thread. */
		public void updateSheetTabs(final XLSXSheetTabView.OnSheetSwitchListener listener,
				final Map<Integer, String> sheets, final int index) {
			report("sheet tabs " + sheets);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// a new strip each time: resetTabs() would leave its three placeholder tabs
					frame.removeView(sheetTabs);
					sheetTabs = new XLSXSheetTabView(ReaderHostActivity.this, null);
					frame.addView(sheetTabs, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
					sheetTabs.addSheets(sheets);
					// the tabs come once every sheet is read: each can be chosen
					for (int i = 0; i < sheets.size(); i++) {
						sheetTabs.enableTab(i);
					}
					sheetTabs.setCurrentItem(index - 1);
					sheetTabs.setOnSheetSwitchListener(listener);
				}
			});
		}

		public void dispatchAction(int action, Object args, Object result) {
			report("dispatchAction " + action + " " + show(args) + " " + show(result));
		}

		public void sendAction(int action, Object args, Object result) { dispatchAction(action, args, result); }

		public void showEditPanel(CellTouchInfo cell, boolean activeEdit) {
			if (sheetReader != null) {
				sheetReader.showEditPanel(cell, activeEdit);
			}
		}

		public void reportException(DocError error, String where, Throwable ex) { report("error " + error.getErrorCode() + " " + where); }
		public void logException(DocError error, String where, Throwable ex) { report("error " + error.getErrorCode() + " " + where); }
		public void logResultMessage(DocError error, String hit, String detail) { report("result " + error.getErrorCode() + " " + detail); }
		public void logResult(DocError error, String detail) { report("result " + error.getErrorCode() + " " + detail); }
		public void onResult(DocError ret) { report("result " + ret.getErrorCode()); }
		public String getErrorMessage(Throwable tr) { return String.valueOf(tr); }
		public void showToast(String toast) { report("toast " + toast); }
		public void setTitle(String title) { report("title " + title); }
		public void setBusy(boolean show) {}
		public void setPageIndex(int pageIndex) {}
		public void refresh() {}
		public void finishReader() { finish(); }
		public void saveState(Bundle outState) {}
		public void restoreState(Bundle bundle) {}
		public void onPause() {}
		public void notifyScrollThumbRatio(float ratio) { ReaderHostActivity.this.notifyScrollThumbRatio(ratio); }
		public void onScaleBegin(float scale) { ReaderHostActivity.this.onScaleBegin(scale); }
		public void onScaleEnd(float scale) { ReaderHostActivity.this.onScaleEnd(scale); }
		public void onScroll(float offset) { ReaderHostActivity.this.onScroll(offset); }
		public void onScrollBegin(float offset) { ReaderHostActivity.this.onScrollBegin(offset); }
		public void onScrollEnd(float offset) { ReaderHostActivity.this.onScrollEnd(offset); }
		public void onSingleTap(int x, int y) { ReaderHostActivity.this.onSingleTap(x, y); }
	}

	/**
	 * .docx: DocxController over a ReaderView (with its theme's scale buttons from the assets) whose
	 * callbacks come to this host, its laid-out pages drawn in a PageView (with the view's
	 * coordinate mapper, and TalkBack told of the page shown).
	 */
	private void openDocx(String path) {
		ReaderView view = new ReaderView();
		view.setContext(this);
		view.loadScaleButtons();
		view.getTouchHandler().setCallbackListener(this);
		PageView pages = new PageView(this, view);
		view.setCoordinateMapper(pages);
		frame.addView(pages);
		docx = new DocxController(view, new DocumentModel());
		docx.setPageView(pages);
		TalkBackAnnouncer announcer = new TalkBackAnnouncer(this, pages, docx.getDocContext());
		announcer.checkTalkBackEnabled();
		pages.setAnnouncer(announcer);
		try {
			docx.openDocument(path, (String) null);
		} catch (Throwable e) {
			report("docx error " + e);
			return;
		}
		StringBuilder sizes = new StringBuilder("docx pages");
		for (int i = 0; i < docx.getPageCount(); i++) {
			pages.addPage(docx.getPageWidth(i), docx.getPageHeight(i));
			sizes.append(' ').append(Math.round(docx.getPageWidth(i))).append('x').append(Math.round(docx.getPageHeight(i)));
		}
		report(sizes.toString());
	}

	/**
	 * Word 97-2003: PageProcessor reads the file into sections and blocks for a ConvertListener;
	 * DocumentLayoutHelper turns the sections into page geometry and each block into a layout row,
	 * which the plug-in's paginator (a DocContext's, as a .docx's) lays down the pages; each page is
	 * drawn into an image at the window's width. The listener's calls are logged.
	 */
	private void openDoc(String path) {
		final LinearLayout pages = new LinearLayout(this);
		pages.setOrientation(LinearLayout.VERTICAL);
		final ConvertContext context = new ConvertContext(new File(getCacheDir(), "doc"));
		final ReaderView docView = new ReaderView();
		final DocumentLayoutHelper helper = new DocumentLayoutHelper(docView, context);
		final DocContext doc = new DocContext(docView, null);
		final Paginator flow = doc.getPaginator();
		final Map<Integer, SectionInfo> infos = new java.util.HashMap<Integer, SectionInfo>();
		final int[] blocks = new int[1];
		final Section[] current = new Section[1];
		ConvertListener listener = new ConvertListener() {
			@Override
			public void onSections(ArrayList<Section> sections, DocumentProperties dop, Integer color) {
				StringBuilder sizes = new StringBuilder();
				ArrayList<SectionInfo> list = helper.buildSectionInfos(sections);
				for (int i = 0; i < sections.size(); i++) {
					Section section = sections.get(i);
					sizes.append(' ').append(section.getPageWidth()).append('x').append(section.getPageHeight());
					infos.put(section.getStartOffset(), list.get(i));
				}
				report("doc sections" + sizes);
			}

			@Override
			public void onDocumentLoaded(HWPFDocumentCore document) {
				context.document = document;
				report("doc loaded");
			}

			@Override
			public void onSection(Section section) {
				report("doc section " + section.getStartOffset());
			}

			@Override
			public void onBlock(BlockSpec block) {
				blocks[0]++;
				report("doc block " + (block.mode == 2 ? "story " : "") + blockText(block));
				if (block.section == null || block.mode == 2) return;
				if (current[0] == null || current[0].getStartOffset() != block.section.getStartOffset()) {
					current[0] = block.section;
					flow.startSection(infos.get(block.section.getStartOffset()));
				}
				if (block.isTable()) {
					for (RowSpec row : block.getTable().getRows()) {
						List<List<AbstractLayoutNode>> cells = new ArrayList<List<AbstractLayoutNode>>();
						List<app.doc.shape.CellProps> props = new ArrayList<app.doc.shape.CellProps>();
						for (CellSpec cell : row.cells) {
							props.add(helper.cellProps(cell.cell, row.getCellShading(row.cells.indexOf(cell))));
							List<AbstractLayoutNode> rows = new ArrayList<AbstractLayoutNode>();
							for (BlockSpec inner : cell.blocks) {
								rows.add(helper.buildElement(block.section, inner.paragraph, inner));
							}
							cells.add(rows);
						}
						flow.addCells(cells, props);
					}
				} else {
					flow.add(helper.buildElement(block.section, block.paragraph, block));
				}
			}

			@Override
			public int getBlockCount() {
				return blocks[0];
			}

			@Override
			public void onStrings(boolean isHeader, ArrayList<String> value) {
				report("doc strings " + value.size());
			}

			@Override
			public void onFinish() {
				report("doc finish");
			}
		};
		PageProcessor processor = new PageProcessor(new ReaderView());
		try {
			String password = getIntent().getStringExtra(EXTRA_PASSWORD);
			if (password != null) {
				processor.load(path, listener, password);
			} else {
				processor.load(path, listener);
			}
		} catch (Exception e) {
			report("doc open failed " + e);
		} finally {
			processor.close();
		}
		doc.finishLayout();
		for (int i = 0; i < doc.getPageCount(); i++) {
			ImageView view = new ImageView(this);
			view.setAdjustViewBounds(true);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setImageBitmap(doc.renderPage(i, Math.max(1, (int) doc.getPageWidth(i)), Math.max(1, (int) doc.getPageHeight(i)), 0xFFFFFFFF));
			view.setPadding(0, 0, 0, DefaultPaginator.GAP);
			pages.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		report("doc pages " + doc.getPageCount());
		ScrollView scroll = new ScrollView(this);
		scroll.addView(pages);
		frame.addView(scroll);
	}

	/** A block's text: its runs, or a table's cells (tab between cells, a line for each row). */
	private static String blockText(BlockSpec block) {
		StringBuilder text = new StringBuilder();
		if (block.isTable()) {
			for (RowSpec row : block.getTable().getRows()) {
				for (CellSpec cell : row.cells) {
					for (BlockSpec inner : cell.blocks) {
						text.append(blockText(inner));
					}
					text.append('\t');
				}
				text.append('\n');
			}
		}
		for (Object element : block.elements) {
			if (element instanceof TextRun) {
				text.append(((TextRun) element).text);
			}
		}
		return text.toString().replace("\f", "").trim();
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
		if (action == 312 && result instanceof Bundle) {
			answerPassword((Bundle) result);
		}
	}

	/**
	 * An encrypted deck (callback 312): the host takes passwords, and hands the reader the Intent's
	 * password, when there is one, through doAction 309 on the main thread.
	 */
	private void answerPassword(Bundle result) {
		result.putBoolean("encrypt_support", true);
		final String password = getIntent().getStringExtra(EXTRA_PASSWORD);
		if (password != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle args = new Bundle();
					args.putString("pwd", password);
					reader.doAction(309, args, new Bundle());
				}
			});
		}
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
			pdfView.release();
			pdfium.closeDocument(pdfDoc);
		}
		if (sheetHandler != null) {
			sheetHandler.release();
		}
		super.onDestroy();
	}
}
