/*
 * Wraps the host's SheetContext as a reader. It builds a ReaderView that holds a toolbar
 * EditContext and a ContentView, loads the workbook, and turns integer action codes into calls on
 * the document, the views or the host. The host supplies the activity, size, scale, file name and
 * password. Results go back either through host dispatchAction codes or by writing into a Bundle
 * that the caller passes as the third argument. openWorkbook, which ConversionHandler calls on its
 * worker thread, and openBook both end in document.loadDocument and set the toolbar title only on
 * success. onDestroy releases the views and the document and clears host.
 */
package com.IxraNia;

import app.document.widget.ReaderView;
import app.document.log.Log2;
import app.document.base.PageInfoView;
import app.document.base.loader.FileLoader;
import com.Zalratec.text.RotatedText;
import a.f.sheet.SearchRequest;
import a.f.sheet.SheetContext;
import a.f.sheet.SheetData;
import app.document.sheet.render.view.ContentView;
import app.document.sheet.render.view.EditContext;
import app.document.util.DocError;
import app.document.util.DocException;
import app.sheet.core.CellTouchInfo;
import app.document.sheet.core.SheetEvent;
import app.sheet.core.event.ParseEvent;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

public class NativeReaderImpl extends ReaderBaseImplementor {
	private ContentView contentView = null;
	private EditContext toolbarView = null;
	private ReaderHost host = null;
	private SheetContext document = null;
	private int currentPage = -1;
	/**
	 * Package-visible because ConversionHandler passes it to the listener along with the reader.
	 */
	ReaderView mainView = null;
	PageInfoView pageInfoView = null;

	/**
	 * The document is fetched from the host once, here, so the host must already hold its
	 * SheetContext.
	 */
	public NativeReaderImpl(ReaderHost readerHost) {
		this.host = readerHost;
		this.document = this.host.getDocument();
	}

	/**
	 * The frame receives only the main view, which buildViews has already filled with the toolbar
	 * and content view.
	 */
	public void attachView(FrameLayout frame) {
		buildViews();
		if (this.mainView != null) {
			frame.addView(this.mainView);
		}
	}

	/**
	 * The document is deactivated before the views are released and released itself last; each
	 * field is nulled so a repeated call skips what is already gone.
	 */
	public void onDestroy() {
		Log2.debug("XLSXNativeReaderImpl", "destory ...");
		if(document != null) {
			document.setActive(false);
		}
		
		if (this.mainView != null) {
			this.mainView.release();
			this.mainView = null;
		}
		
		if (this.toolbarView != null) {
			this.toolbarView.release();
			this.toolbarView = null;
		}
		
		if (this.contentView != null) {
			this.contentView.release();
			this.contentView = null;
		}
		
		if(this.document != null) {
			this.document.release();
			this.document = null;
		}
		
		this.host = null;
	}

	public void onRefresh() {
		this.document.refresh();
	}

	public void closeDocument() {
		this.document.setActive(false);
	}

	/**
	 * Does nothing once onDestroy has cleared host; otherwise it forwards action code 223 with no
	 * arguments.
	 */
	public void onReset() {
		if (this.host == null) {
			return;
		}
		this.host.dispatchAction(223, null, null);
	}

	public boolean canHandleBack() {
		return this.mainView != null && this.mainView.canGoBack();
	}

	/**
	 * Forwards the reset action to the host before reading the document's dirty flag.
	 */
	public boolean hasUnsavedChanges() {
		onReset();
		return this.document.isDirty();
	}

	/**
	 * Each view is created only on the first call; later calls resize the existing ones through
	 * their layout params. The toolbar height is 48 scaled and rounded by adding 0.5 and
	 * truncating, so scale 2.75 gives 132.5, stored as 132.
	 */
	public void buildViews() {
		if (this.mainView == null) {
			this.mainView = new ReaderView(this.host.getActivity());
		}
		float scale = this.host.getScale();
		EditContext.toolbarHeight = (int) ((48.0f * scale) + 0.5f);
		if (this.toolbarView == null) {
			this.toolbarView = new EditContext(this.host.getActivity(), this.document);
			// MATCH_PARENT width with the computed height; the third argument is the gravity.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, Math.round(EditContext.toolbarHeight), 1);
			this.toolbarView.setLayoutParams(lp);
		} else {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.toolbarView.getLayoutParams();
			lp.width = -1;
			lp.height = Math.round(EditContext.toolbarHeight);
			this.toolbarView.setLayoutParams(lp);
		}
		
		if (this.contentView == null) {
			this.contentView = new ContentView(this.host.getActivity(), this.document, scale);
			this.document.attachContentView(this.contentView);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1, 1);
			this.contentView.setLayoutParams(lp);
		} else {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
			lp.width = -1;
			lp.height = -1;
			// Only the rebuild path sets a bottom margin equal to the toolbar height; a newly
			// created content view has none.
			lp.bottomMargin = Math.round(EditContext.toolbarHeight);
			this.contentView.setLayoutParams(lp);
		}
		// The content area gets the host height minus the toolbar, for example 1920 − 132 = 1788
		// pixels.
		this.contentView.setSize(this.host.getWidth(),
				this.host.getHeight() - Math.round(EditContext.toolbarHeight));
		this.toolbarView.setSize(this.host.getWidth(), Math.round(EditContext.toolbarHeight));
		this.toolbarView.scale = scale;
		this.mainView.addView(this.toolbarView);
		this.mainView.addView(this.contentView);
		// The toolbar's sheet selection is routed to the content view.
		this.toolbarView.setSheetSelectInterface(this.contentView);
	}

	/**
	 * Returns ERROR_CODE_90000 unless loadDocument sets another value. It returns
	 * ERROR_CODE_100000 at once, without setting a title, when the loader rejects the file name
	 * and password.
	 */
	public DocError openWorkbook() {

		DocError ret = DocError.ERROR_CODE_90000;
		try {
			FileLoader loader = new FileLoader(document);
			if(!loader.check(host.getFileName(), host.getPassword())) {
				return DocError.ERROR_CODE_100000;
			}
			loader.load();

			String converted = loader.getPath();
			// When the loader produced a non-empty converted path, the document loads that file
			// instead of the original.
			if(converted != null && !converted.isEmpty()) {
				document.getLoader().setFileName(converted);
			}

			ret = document.loadDocument();
		} catch (DocException ex) {
			ex.printStackTrace();
			ret = ex.error;
			host.reportException(ret,"openXLS failed",ex);
		} catch (Throwable th) {
			th.printStackTrace();
			ret = DocError.ERROR_CODE_90000;
			host.reportException(ret,"openXLS failed",th);
		}
		if(!ret.isError())
			toolbarView.setTitle(document.getSheetInfo().getTitleText());
		return ret;
	}

	/**
	 * reason selects the open call: 1 for a plain open, 2 for an open with the host's password,
	 * and any other value for the default open. Every outcome except ERROR_NO_MESSAGE goes to the
	 * host as action 19.
	 */
	public void openBook(int reason) {
		DocError ret = DocError.ERROR_CODE_90000;
		
		try {
			File f = new File(this.host.getFileName());
			// A file that is missing or has zero length is reported as ERROR_FILE_MISSING before
			// the document is touched.
			if(!f.exists() || f.length()<=0){
				DocError e = DocError.ERROR_FILE_MISSING;
				host.dispatchAction(19, null, e);
				return;
			}
			
			// Preparation is serialized on the host object.
			synchronized(this.host) {
				document.prepareForLoad();
			}
			if(!document.canLoad(reason)) {
				host.dispatchAction(19, null, DocError.ERROR_CODE_100000);
				return;
			}
			if (1 == reason) {
				document.getLoader().openFile(this.host.getFileName());
			} else if (2 == reason) {
				document.getLoader().openWithPassword(this.host.getFileName(), this.host.getPassword());
			} else {
				document.getLoader().openFileDefault(this.host.getFileName());
			}
			ret = document.loadDocument();
		} catch (DocException ex) {
			ex.printStackTrace();
			ret = ex.error;
		} catch (Throwable th) {
			th.printStackTrace();
			ret = DocError.ERROR_CODE_90000;
			host.reportException(ret,"openbook fatal err",th);
		}
		if (ret != DocError.ERROR_NO_MESSAGE) {
			this.host.dispatchAction(19, null, ret);
		}
		if(!ret.isError())
			this.toolbarView.setTitle(document.getPageTitle());
	}

	/**
	 * actionArg is the input and currentResult is an optional output Bundle that some cases fill
	 * in. Each case returns right after it is handled, and unknown codes are ignored.
	 */
	public void dispatchAction(int action, Object actionArg, Object currentResult) {
		Log2.debug("XLSXNativeReader","processAction:"+action);
		switch (action) {
		case 33:
			this.host.dispatchAction(21, null, null);
			return ;
		case 58:
			if (actionArg != null && (actionArg instanceof Bundle)) {
				Bundle args = (Bundle) actionArg;
				// The title height is applied as a negative title offset on the document and as
				// the view's initial scroll height, so content starts below the title.
				if (this.mainView != null && args.containsKey("extra_title_height")) {
					int top = args.getInt("extra_title_height");
					this.document.setTitleOffset((float) -top);
					this.mainView.setScrollInitHeight(top);
				}
				// Answers a capability query by setting extra_supported to true in the caller's
				// result bundle.
				if (args.containsKey("extra_scroll_query_support") && currentResult != null && (currentResult instanceof Bundle)) {
					((Bundle) currentResult).putBoolean("extra_supported", true);
				}
			}
			return ;
		case 309:
			if (actionArg != null && (actionArg instanceof Bundle)) {
				String str = ((Bundle) actionArg).getString("pwd");
				if (this.document != null) {
					document.setPassword(str);
				}
			}
			return ;
		case 310:
			// Only an explicit Boolean false clears the search; true or a non-Boolean argument
			// does nothing.
			if (actionArg != null && (actionArg instanceof Boolean)
					&& !((Boolean) actionArg).booleanValue()) {
				this.document.clearSearch();
			}
			return ;
		case 317:
			if(document != null) {
				document.dispatch(new SheetEvent(document, (Bundle)actionArg,
						ParseEvent.SAVE_FILE));
			}
			return ;
		case 318:
		case 344:
			if(document != null) {
				document.dispatch(new SheetEvent(document, (Bundle)actionArg,
						ParseEvent.HANDLE_MODIFICATION));
			}
			return ;
		case 319:
			if (actionArg != null && (actionArg instanceof Bundle)) {
				Bundle args = (Bundle)actionArg;
				contentView.setSheetOptions(args);
			}
			return ;
		case 321:
			if (actionArg != null && (actionArg instanceof Bundle)) {
				String searchText = ((Bundle) actionArg).getString("find_text");
				// Empty or null text clears the search and tells the host, through action 101,
				// that the current index and the total are both 0.
				if (TextUtils.isEmpty(searchText)) {
					this.document.clearSearch();
					Bundle newMap = new Bundle();
					newMap.putInt("find_curIdx", 0);
					newMap.putInt("find_total", 0);
					this.host.dispatchAction(101, newMap, null);
					return ;
				}else {
					document.search(searchText,SearchRequest.SearchDirection.NONE);
				}
			}
			return ;
		case 322:
			// Previous and next searches pass null text and rely on the document's current search.
			document.search(null,SearchRequest.SearchDirection.PREV);
			return ;
		case 323:
			document.search(null,SearchRequest.SearchDirection.NEXT);
			return ;
		case 331:
			if (actionArg instanceof Bundle) {
				final Bundle bundle = (Bundle) actionArg;
				// Missing keys default to page 0, width and height 0, no padding flag, and a NaN
				// scale.
				final int startPage = bundle.getInt("startpage", 0);
				final boolean withoutAnno = bundle.getBoolean("withoutpadding", false);
				final int dstWidth = bundle.getInt("width", 0);
				final int dstHeight = bundle.getInt("height", 0);
				final float zoomFactor = bundle.getFloat("scale", Float.NaN);
				// The page's bitmap goes back in the caller's output bundle, as "bitmap".
				Bitmap page = document.renderPage(startPage, withoutAnno, zoomFactor, dstWidth, dstHeight);
				if (currentResult instanceof Bundle) {
					((Bundle) currentResult).putParcelable("bitmap", page);
				}
			}
			return ;
		case 332:
			if (currentResult != null && (currentResult instanceof Bundle)) {
				((Bundle) currentResult).putBoolean("can_page2bmp", true);
			}
			return ;
		case 333:
			if(actionArg instanceof Bundle && currentResult instanceof Bundle) {
				// Both bundles are required; the document writes its answer into the second one.
				document.handleSheetRequest((Bundle)actionArg,(Bundle)currentResult);
			}
			return ;
		case 334:
			this.document.fitToScreen();
			return ;
		case 336:
		case 337:
		case 338:
			document.handleAction(action,actionArg);
			return ;
		case 341:
			if(document != null) {
				Bundle b = new Bundle();
				// revertAll set to true asks for a full revert, whereas code 10008 dispatches a
				// revert with no extras.
				b.putBoolean("revertAll", true);
				document.dispatch(new SheetEvent(document, b,
						ParseEvent.HANDLE_REVERT));
			}
			return ;
		case 343:
			// The document's sheet state is forwarded to the host as action 313.
			Bundle state = document.getSheetState();
			host.dispatchAction(313, state, null);
			return ;
		case 352:
			if (actionArg != null && (actionArg instanceof Bundle)) {
				boolean confirmed = ((Bundle)actionArg).getBoolean("confirmed", false);
				this.document.setConfirmed(confirmed);
			}
			return ;
		case 10008:
			if(document != null) {
				document.dispatch(new SheetEvent(document,null,ParseEvent.HANDLE_REVERT));
			}
			return ;

		case 10025:
			if(currentResult instanceof Bundle) {
				((Bundle)currentResult).putString("title", document.getTitle());
			}
			return ;
		case 10030:
			if(currentResult != null && (currentResult instanceof Bundle)) {
				((Bundle)currentResult).putBoolean("support", true);
			}
			return ;
		case 11041:
			if (actionArg instanceof Bundle) {
				Bundle dataPacket = (Bundle)actionArg;
				// A watermark is set only when waterMarkShow is present and true. Its text
				// defaults to a single space, size to 150, rotation to −45 and full to false; the
				// color value is held in page and the size in transparency.
				if (dataPacket.containsKey("waterMarkShow") && dataPacket.getBoolean("waterMarkShow")) {
					String  text = dataPacket.getString("waterMarkText", " ");
					int page = dataPacket.getInt("waterMarkColor", -1364283730);
					int transparency = dataPacket.getInt("waterMarkSize", 150);
					int rotation = dataPacket.getInt("waterMarkRotation", -45);
					boolean full = dataPacket.getBoolean("waterMarkFull", false);
					RotatedText watermark = new RotatedText(text, page, transparency, rotation, true, full);
					this.contentView.setWatermark(watermark);
				}
				return ;
			}
			return ;
		default:
			return;
		}
	}

	public void onStart() {
		if(document != null) {
			document.flush();
		}
	}

	/**
	 * Packs the touched cell into a Bundle for host action 222. Null text is sent as "". A
	 * hyperlink is sent only when it is non-empty, and a formula only when hasFormula is set.
	 * Style keys are sent only when the document has a style for the cell's xf index.
	 */
	public void showEditPanel(CellTouchInfo cellInfo, boolean activeEdit) {
		if (this.host == null) {
			return;
		}
		Bundle data = new Bundle();
		data.putInt("sheet", cellInfo.sheetIndex);
		data.putInt("row", cellInfo.getRow());
		data.putInt("col", cellInfo.getColumn());
		data.putInt("xf", cellInfo.xfIndex);
		String txt = cellInfo.text;
		if(txt == null){
			txt = "";
		}
		data.putString("text", txt);
		if(!TextUtils.isEmpty(cellInfo.hyperlink)){
			data.putString("hyperlink", cellInfo.hyperlink);
		}
		if (cellInfo.hasFormula) {
			data.putString("formula", cellInfo.formula);
		}
		SheetData.Style style = document.getStyle(cellInfo.xfIndex);
		if(style != null) {
			// The font size is truncated to an int before it is stored as a float, so 10.5 becomes
			// 10.0.
			data.putFloat("size", (int) style.fontSize);
			data.putInt("color", style.color);
			data.putBoolean("bold", style.bold);
			data.putBoolean("strike", style.strike);
			data.putBoolean("italic", style.italic);
			data.putBoolean("underline", style.underline);
		}
		data.putBoolean("enableedit", this.host.isEditable());
		data.putBoolean("activeedit", activeEdit);
		Log2.debug("showEditPanel", "args:" + data);
		this.host.dispatchAction(222, data, null);
	}

	private void setTitleText(String text){
	}

	private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			return false;
		}
	};

}
