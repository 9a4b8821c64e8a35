package com.tencent.mttreader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.external.reader.IReaderHotNotePoint;
import com.tencent.mtt.external.reader.IReaderNote;
import com.tencent.mttreader.animation.AnimationBase;
import com.tencent.mttreader.animation.FadeAnimation;
import com.tencent.mttreader.animation.MoveAnimation;
import com.tencent.mttreader.animation.ScanAnimation;
import com.tencent.mttreader.animation.SlideAnimation;
import com.tencent.mttreader.animation.StillAnimation;
import com.tencent.mttreader.c0.ImageElement;
import com.tencent.mttreader.c0.RuleElement;
import com.tencent.mttreader.d0.a.StreamSource;
import com.tencent.mttreader.d0.a.i.TextStyle;
import com.tencent.mttreader.task.TaskExecutor;
import com.tencent.mttreader.util.EpubBook;
import com.Zalratec.text.RotatedText;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The book reader's controller, made by ReaderBridge. It holds the book's chapters (a list indexed
 * by chapter id; ids start at 1, so slot 0 stays empty and getChapterCount is the last id plus
 * one), lays their paragraphs out into lines and pages (the pages are split on TaskExecutor's
 * worker, the chapter's pages are its TextChapter.marks), draws pages into PageSurfaces for the
 * ReaderPageView, turns pages, and answers the bridge's commands.
 *
 * A position (TextPosition) is chapter id, paragraph index and line index; the position the host
 * stores (getPosition, doAction 7 "Position") is the offset in the chapter's source of the first
 * paragraph on the page. Pages count from 1 toward the host.
 */
public class LoadState {
	/** Draws what lies over a page's text (marks, selection). */
	public interface Overlay {
		void draw(Canvas canvas, PageSurface page);
	}

	/** Where the reader's parts log to. */
	public interface Logger {
		void log(String tag, String message);
	}

	private static final String TAG = "LoadState";
	/** Background and text colours of the themes of doAction 21: day, night, paper, green. */
	private static final int[][] THEMES = {
			{0xFFFFFFFF, 0xFF222222}, {0xFF1E1E1E, 0xFF8C8C8C}, {0xFFF4ECD8, 0xFF3B3024}, {0xFFCCE8CF, 0xFF1F3322}};
	private static final Pattern HEADING = Pattern.compile(
			"\\s*(第[0-9零一二三四五六七八九十百千万]+[章节回卷集部篇]|(chapter|CHAPTER|Chapter)\\s+\\w+).{0,40}");

	public final ReaderBridge bridge;
	/** Where the reader's settings come from: the cache folder and the screen density. */
	public final ReaderBridge config;
	public final Logger logger;
	public Overlay overlay;
	public ReaderView readerView;
	public View rootView;
	public Rect pageRect;
	public int paddingTop;
	public int paddingBottom;
	public short fontSize = 18;
	public boolean autoPaging;
	public boolean autoPagingPaused;
	public boolean layoutReady;
	public boolean loadBitmaps = true;
	/** Split a chapter's pages in one task rather than in batches. */
	public boolean splitAll;
	/** Main-thread handler; message 2 asks the view to draw a page that was rendered. */
	public final Handler handler;

	private final ArrayList<TextChapter> chapters = new ArrayList<TextChapter>();
	private final ReaderPageContext pageContext;
	private final ReaderMarkManager markManager;
	private final CacheFileStore cacheStore;
	private TaskExecutor executor;
	private EpubBook epub;
	private String bookTitle;
	private String bookAuthor;
	private String coverPath;
	private int chapterId = 1;
	private int pageIndex = -1;
	private TextPosition pendingPos;
	/** How far into pendingPos's paragraph (in units of its source) the page to show begins. */
	private int pendingUnits;
	private int pendingTurn;
	/** The chapter to show once the host sends it, and whether at its last page. */
	private int waitingChapter = -1;
	private boolean showLast;
	/** A byte-order mark's length, skipped at the start of a text file. */
	private int bomSkip;
	/** A copy that draws pages off screen, over the chapters of another controller. */
	private final boolean offscreen;
	private boolean autoTurn;
	private float lineSpacing = 1.4F;
	private int theme;
	private String fontFamily;
	private boolean scrollMode;
	private boolean interactive;
	private boolean editEnabled;
	private int pageStyle = 1;
	private RotatedText watermark;
	private ScanAnimation scan;
	private int scanSpeed = 1;
	private PageSurface shown = new PageSurface();
	private PageSurface spare = new PageSurface();
	private AnimationBase animation;
	/** The page a drag is turning to, until its animation ends; -1 without a drag. */
	private int dragTarget = -1;
	/** The selection, from its first to its last character; invalid when nothing is selected. */
	final CharPosition selStart = new CharPosition();
	final CharPosition selEnd = new CharPosition();
	/** The handles at the selection's ends, drawn with the host's pictures (doAction 31, 345, 346). */
	final SelectionHandle startHandle = new SelectionHandle(this);
	final SelectionHandle endHandle = new SelectionHandle(this);
	/** The hot-note points drawn on the page shown, each with its bounds there. */
	private final ArrayList<ReaderMark> hotShown = new ArrayList<ReaderMark>();

	public LoadState(ReaderBridge bridge) {
		this(bridge, false);
	}

	private LoadState(ReaderBridge bridge, boolean offscreen) {
		this.bridge = bridge;
		this.offscreen = offscreen;
		this.config = bridge;
		this.logger = new Logger() {
			@Override
			public void log(String tag, String message) {
				LoadState.this.bridge.notifyLog(tag, message);
			}
		};
		// The handler runs on the main looper, so work posted from the worker touches views on the
		// main thread.
		this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(android.os.Message msg) {
				if (msg.what == 2 && readerView != null) {
					((View) readerView).invalidate();
				}
				return true;
			}
		});
		this.pageContext = new ReaderPageContext(this);
		this.markManager = new ReaderMarkManager(this);
		this.cacheStore = new CacheFileStore(this);
		this.overlay = new Overlay() {
			@Override
			public void draw(Canvas canvas, PageSurface page) {
				drawMarks(canvas, page.getLayout());
			}
		};
		makeStyles();
	}

	/** A second controller over the same book and view settings, for drawing off screen. */
	public LoadState(LoadState source, ReaderBridge bridge) {
		this(bridge, true);
		// The same TextChapter objects, not copies, so pages split by the source also serve this
		// copy.
		this.chapters.addAll(source.chapters);
		this.pageRect = source.pageRect == null ? null : new Rect(source.pageRect);
		this.paddingTop = source.paddingTop;
		this.paddingBottom = source.paddingBottom;
		this.fontSize = source.fontSize;
		this.loadBitmaps = source.loadBitmaps;
		this.lineSpacing = source.lineSpacing;
		this.theme = source.theme;
		this.chapterId = source.chapterId;
		this.pageIndex = source.pageIndex;
		this.epub = source.epub;
		this.watermark = source.watermark;
		// The styles were made with the default settings in this(bridge, true); they are sized and
		// coloured again with the copied ones.
		applyTheme();
	}

	public int dpToPx(int dp) {
		return bridge.dpToPx(dp);
	}

	// ---------------------------------------------------------------- styles

	/** The styles in their order: body 0, title 1, note 2, the headings h1-h6 3-8, italic 9, bold 10, both 11 (styleIndex). */
	private static final String[] STYLES = {"body", "title", "note", "h1", "h2", "h3", "h4", "h5", "h6", "i", "b", "bi"};
	private static final float[] SCALES = {1.0F, 1.3F, 0.7F, 2.0F, 1.5F, 1.17F, 1.0F, 0.83F, 0.67F, 1.0F, 1.0F, 1.0F};
	private static final int[] FACES = {0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 1, 3};

	/**
	 * Added in STYLES order; getLine(i) in applyTheme and styleIndex rely on that position.
	 */
	private void makeStyles() {
		for (String name : STYLES) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			pageContext.findOrAddStyle(new TextStyle(name, paint));
		}
		// The title style (1) is bold and centred.
		pageContext.getLine1().getPaint().setFakeBoldText(true);
		pageContext.getLine1().setValue(TextStyle.ALIGN, ReaderPageContext.ALIGN_CENTER);
		applyTheme();
	}

	/** Sets the paints' sizes, colours and typeface from the text size, theme and font. */
	private void applyTheme() {
		int size = dpToPx(fontSize);
		Typeface typeface = getTypeface(null);
		for (int i = 0; i < SCALES.length; i++) {
			TextStyle style = pageContext.getLine(i);
			// Each size is the text size times the scale: h1 (3) is twice the body size, and the
			// note (2) is 0.7 of it.
			style.getPaint().setTextSize(size * SCALES[i]);
			style.getPaint().setColor(THEMES[theme][1]);
			// FACES holds Typeface styles: 0 normal, 1 bold, 2 italic, 3 bold italic.
			style.getPaint().setTypeface(Typeface.create(typeface, FACES[i]));
			style.setValue(TextStyle.MARGIN_LEFT, dpToPx(16));
			style.setValue(TextStyle.MARGIN_RIGHT, dpToPx(16));
		}
		// The note style, used for the page's title and number, is drawn at alpha 0x99, about 60%
		// opaque.
		pageContext.getLine2().getPaint().setAlpha(0x99);
		paddingTop = dpToPx(28);
		paddingBottom = dpToPx(28);
	}

	/** The typeface of the font chosen by applyStyle, from the file the host names; else the default. */
	public Typeface getTypeface(String language) {
		if (fontFamily != null) {
			String file = bridge.getFontFile(fontFamily);
			if (file != null && new File(file).isFile()) {
				return Typeface.createFromFile(file);
			}
		}
		return Typeface.DEFAULT;
	}

	// ---------------------------------------------------------------- chapters

	public int getChapterCount() {
		return chapters.size();
	}

	public TextChapter getChapter(int index) {
		return index >= 0 && index < chapters.size() ? chapters.get(index) : null;
	}

	public String getAuthor() {
		return bookAuthor;
	}

	public String getTitle() {
		return bookTitle;
	}

	public String getCover() {
		return coverPath;
	}

	private void setChapters(int count) {
		chapters.clear();
		// Adds count + 1 slots, so chapter ids 1..count index the list directly; slot 0 stays
		// null.
		for (int i = 0; i <= count; i++) {
			chapters.add(null);
		}
	}

	/** A chapter over a text, with the given title as its first paragraph. */
	private TextChapter textChapter(String name, String content, int mode) {
		TextChapter chapter = new TextChapter(pageContext, "utf-16", mode);
		chapter.contentSource = new ContentSource(content);
		chapter.startText = name;
		chapter.title = name;
		return chapter;
	}

	/**
	 * Makes chapter id ready: an EPUB chapter is read from its spine item; an online novel's
	 * chapter is asked of the host (it arrives through appendChapter).
	 */
	public void loadChapter(int id, boolean sync) {
		// Does nothing for an id already loaded or outside 1..getChapterCount()-1.
		if (getChapter(id) != null || id < 1 || id >= chapters.size()) {
			return;
		}
		if (epub != null) {
			try {
				// Spine items count from 0, chapter ids from 1.
				String title = epub.chapterTitle(id - 1);
				TextChapter chapter = textChapter(title, epub.chapterText(id - 1), 0);
				addStyles(chapter);
				addImages(chapter, epub.chapterImages(id - 1));
				chapters.set(id, chapter);
			} catch (IOException e) {
				logger.log(TAG, "loadChapter failed id:" + id + ", " + e);
			}
		} else {
			// No chapter is set here; it arrives later through appendChapter.
			bridge.requestChapterCache(id, !sync);
		}
	}

	/**
	 * Gives an EPUB chapter's text its styles: the EpubBook.STYLE marks are taken out, each char is
	 * drawn in the style of the mark before it, and a paragraph that starts in a heading is laid out
	 * in the heading's style; a paragraph of marks alone is dropped.
	 */
	private void addStyles(TextChapter chapter) {
		ArrayList<ReaderParagraph> segments = chapter.getSegments();
		chapter.getSegment(-1);
		// Declared outside the paragraph loop, so a mark's style carries into the following
		// paragraphs until the next mark.
		int style = 0;
		for (int i = 0; i < segments.size(); i++) {
			ReaderParagraph paragraph = segments.get(i);
			String text = paragraph.getTextRange(0, -1);
			StringBuilder plain = new StringBuilder();
			int[] styles = new int[text.length()];
			int first = -1;
			for (int k = 0; k < text.length(); k++) {
				int mark = text.charAt(k) - EpubBook.STYLE;
				// Only 28 values are marks, so the heading level stays at most 6 (27 >> 2) and
				// styleIndex at most 11.
				if (mark >= 0 && mark < 28) {
					style = mark;
				} else {
					// The style of the first visible char decides whether the whole paragraph is a
					// heading.
					first = first < 0 ? style : first;
					styles[plain.length()] = style;
					plain.append(text.charAt(k));
				}
			}
			// A paragraph of marks alone is removed unless it is the only one left; i-- keeps the
			// next paragraph from being skipped. An empty paragraph is kept.
			if (plain.length() == 0 && text.length() > 0 && segments.size() > 1) {
				segments.remove(i--);
				continue;
			} else if (plain.length() < text.length()) {
				// Rewritten only when marks were taken out, so the char styles set below line up
				// with plain.
				paragraph.setText(plain.toString(), 0);
			}
			for (int k = 0; k < plain.length(); k++) {
				paragraph.getChars()[k].setIndex(styleIndex(styles[k]));
			}
			// The first style carries a heading level above 0.
			if (first >> 2 > 0) {
				paragraph.setRenderer(pageContext.getLine(styleIndex(first)));
				paragraph.setAlign(pageContext.getAlignFor(paragraph.getRenderer()));
			}
		}
	}

	/** The style (see STYLES) of an EpubBook.STYLE mark's value: italic 1 | bold 2 | heading level << 2. */
	private static int styleIndex(int mark) {
		// Heading bits win over italic and bold. Mark 4 (level 1) gives 3 "h1" and 24 (level 6)
		// gives 8 "h6"; otherwise 0 is body, 1 gives 9 "i", 2 gives 10 "b" and 3 gives 11 "bi".
		return mark >> 2 > 0 ? 2 + (mark >> 2) : mark == 0 ? 0 : 8 + mark;
	}

	/**
	 * Puts an EPUB chapter's pictures in: each paragraph of EpubBook.IMAGE becomes a paragraph of an
	 * ImageElement at the picture's size, decoded when laid out; one that can't be read is dropped.
	 * Each paragraph of EpubBook.RULE becomes one of a RuleElement, a bar as wide as the text column.
	 */
	private void addImages(TextChapter chapter, ArrayList<File> images) {
		ArrayList<ReaderParagraph> segments = chapter.getSegments();
		chapter.getSegment(-1);
		int next = 0;
		for (int i = 0; i < segments.size(); i++) {
			ReaderParagraph paragraph = segments.get(i);
			// Only a one-char paragraph can be a picture or rule marker.
			char mark = paragraph.getLength() == 1 ? paragraph.getTextRange(0, 1).charAt(0) : 0;
			ReaderItem image;
			if (mark == EpubBook.RULE) {
				image = new RuleElement(ReaderItem.ItemType.KIND_4, 0, 0);
			} else if (mark == EpubBook.IMAGE) {
				image = next < images.size() ? imageElement(images.get(next)) : null;
				// Counted even when the picture can't be read, so the n-th IMAGE marker always
				// takes the n-th file.
				next++;
			} else {
				continue;
			}
			// A rule is never null. An unreadable or missing picture drops its paragraph, unless
			// that paragraph is the only one.
			if (image == null && segments.size() > 1) {
				segments.remove(i--);
				continue;
			}
			// The replacement keeps the source offsets, so stored positions still point at the
			// same place.
			ReaderParagraph replacement = new ReaderParagraph(chapter, "", paragraph.startOffset, paragraph.endOffset);
			replacement.setImage(image);
			segments.set(i, replacement);
		}
	}

	private static ImageElement imageElement(File file) {
		byte[] data;
		try {
			data = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Reads only the size here; the pixels are decoded later from the bytes kept in the
		// StreamSource.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		// BitmapFactory can't read it as a picture, so the caller drops its paragraph.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		ImageElement image = new ImageElement(new StreamSource(data), bounds.outWidth, bounds.outHeight);
		image.setSourcePath(file.getPath());
		return image;
	}

	// ---------------------------------------------------------------- opening

	/** Takes the page size ("Width", "Height" in px) when the options give one. */
	public int applyViewOptions(Bundle options) {
		// Both keys are needed. layoutReady is set even when the size stays the same.
		if (options != null && options.containsKey("Width") && options.containsKey("Height")) {
			setViewSize(options.getInt("Width"), options.getInt("Height"));
		}
		layoutReady = true;
		return ReaderErrorCodes.OK;
	}

	/** A new page size lays the book out again from the page shown. */
	void setViewSize(int width, int height) {
		// A non-positive or unchanged size keeps the current pages instead of splitting the book
		// again.
		if (width <= 0 || height <= 0 || (pageRect != null && pageRect.width() == width && pageRect.height() == height)) {
			return;
		}
		pageRect = new Rect(0, 0, width, height);
		// The off-screen copy holds the same TextChapter objects as its source, so a relayout here
		// would reset the source's pages.
		if (!offscreen) {
			relayout();
		}
	}

	public int openFile(String path, String name) {
		UrlDecoder.ensureCache();
		File file = new File(path);
		if (!file.isFile()) {
			return ReaderErrorCodes.ERR_NOT_FOUND;
		}
		String charset = ReaderBridge.detectEncoding(path);
		TextChapter chapter = new TextChapter(pageContext, charset, 0);
		try {
			chapter.contentSource = new ContentSource(file);
			// Kept so that a failed cache read can start splitting past the mark again.
			bomSkip = bomLength(file, chapter.charsetName);
			chapter.dataOffset = bomSkip;
		} catch (IOException e) {
			return ReaderErrorCodes.ERR_IO;
		}
		chapter.startText = name;
		chapter.title = name;
		// The old book closes only after the new file is found and read, so a failed open keeps
		// it.
		closeBook();
		bookTitle = name;
		setChapters(1);
		chapters.set(1, chapter);
		return openAt(1, bridge.hasPosition ? bridge.position : 0);
	}

	private static int bomLength(File file, String charset) throws IOException {
		byte[] head = new byte[3];
		FileInputStream in = new FileInputStream(file);
		int n;
		try {
			// A file shorter than three bytes gives n below 3 (-1 when empty), so no mark is
			// skipped.
			n = in.read(head);
		} finally {
			in.close();
		}
		// EF BB BF counts as a mark only when the charset is "utf-8".
		if (n >= 3 && charset.equals("utf-8") && head[0] == (byte) 0xEF && head[1] == (byte) 0xBB && head[2] == (byte) 0xBF) {
			return 3;
		}
		// FF FE or FE FF counts only for a charset starting with "utf-16"; for example, a utf-16
		// file starting FF FE skips 2 bytes.
		boolean bom16 = n >= 2 && ((head[0] == (byte) 0xFF && head[1] == (byte) 0xFE) || (head[0] == (byte) 0xFE && head[1] == (byte) 0xFF));
		return bom16 && charset.startsWith("utf-16") ? 2 : 0;
	}

	/** Opens an unpacked EPUB folder at spine item `spine` (from 1). */
	public int openEpub(String path, int spine, String encryptKey, String chapterName, boolean sync) {
		UrlDecoder.ensureCache();
		EpubBook book;
		try {
			book = new EpubBook(path);
		} catch (IOException e) {
			logger.log(TAG, "openEpub failed: " + e);
			return ReaderErrorCodes.ERR_FORMAT;
		}
		closeBook();
		epub = book;
		bookTitle = book.title != null ? book.title : chapterName;
		bookAuthor = book.author;
		coverPath = book.coverPath;
		setChapters(book.chapterCount());
		// Clamps spine into 1..chapterCount. A book with no chapters leaves slot 1 out of range,
		// so getChapter(1) is null and ERR_FORMAT is returned.
		int id = Math.max(1, Math.min(spine, book.chapterCount()));
		loadChapter(id, sync);
		if (getChapter(id) == null) {
			return ReaderErrorCodes.ERR_FORMAT;
		}
		return openAt(id, bridge.hasPosition ? bridge.position : 0);
	}

	/** Opens an online novel at the chapter the host sends; the others are asked for when needed. */
	public int openNovel(String name, String content, int chapter, int total, int type, Bundle extra) {
		UrlDecoder.ensureCache();
		// Rejected before closeBook, so bad arguments keep the book that is open.
		if (chapter < 1 || content == null) {
			return ReaderErrorCodes.ERR_PARAM;
		}
		closeBook();
		bookTitle = name;
		// A host total smaller than the chapter sent still leaves a slot for that chapter.
		setChapters(Math.max(total, chapter));
		chapters.set(chapter, textChapter(name, content, type));
		autoPaging = true;
		return openAt(chapter, 0);
	}

	/** A chapter of the novel that the host delivers; the page waiting for it is shown. */
	public void appendChapter(String name, String content, int chapter, int type, boolean refresh, Bundle extra)
			throws UnsupportedEncodingException {
		if (chapter < 1) {
			return;
		}
		// A chapter past the known count grows the list rather than being dropped.
		while (chapters.size() <= chapter) {
			chapters.add(null);
		}
		chapters.set(chapter, textChapter(name, content, type));
		// Only the chapter that gotoChapter is waiting for is opened, and at its last page when
		// showLast is set.
		if (chapter == waitingChapter) {
			gotoChapter(chapter, showLast, null);
		}
	}

	/** The host's new chapter count ("TotalChapter"). */
	public void updateChapterInfo(Bundle info) {
		if (info != null && info.containsKey("TotalChapter")) {
			// The list only grows; a smaller total keeps the chapters already there.
			while (chapters.size() <= info.getInt("TotalChapter")) {
				chapters.add(null);
			}
		}
	}

	private int openAt(int id, int offset) {
		chapterId = id;
		pageIndex = -1;
		pendingTurn = 0;
		showLast = false;
		markManager.clearAll();
		clearSelection();
		TextChapter chapter = getChapter(id);
		// Example: a paragraph starting at 1200 and an offset of 1350 give pendingPos at that
		// paragraph with pendingUnits 150; findPendingLine turns the 150 into a line. Offset 0
		// opens the chapter's first page.
		pendingPos = offset > 0 ? new TextPosition(id, paragraphAtOffset(chapter, offset), 0) : null;
		pendingUnits = offset > 0 ? offset - chapter.getSegment(pendingPos.paragraphIndex).startOffset : 0;
		// One worker serves every book this controller opens; destroy stops it.
		if (executor == null) {
			executor = new TaskExecutor(this, "MTTReaderPaging");
			executor.start();
		}
		startPaging();
		executor.clear();
		return ReaderErrorCodes.OK;
	}

	private static int paragraphAtOffset(TextChapter chapter, int offset) {
		int i = 0;
		// Finds the last paragraph that starts at or before offset, or 0 when the offset lies
		// before paragraph 1.
		while (!chapter.hasNoSegmentAt(i + 1) && chapter.getSegment(i + 1).startOffset <= offset) {
			i++;
		}
		return i;
	}

	/** Splits the current chapter's pages, or reads them from the cache file. */
	private void startPaging() {
		TextChapter chapter = getChapter(chapterId);
		if (chapter == null || pageRect == null || executor == null) {
			return;
		}
		// startText becomes the cache file's name for this layout; the title is left as it is.
		chapter.startText = cacheName(chapter);
		// Only a chapter read from a file that has no pages yet tries the cache file; texts from
		// the host are always split.
		if (chapter.contentSource != null && !chapter.contentSource.isText && chapter.marks.isEmpty()
				&& new File(ReaderBridge.cacheRoot, chapter.startText + ".reader").isFile()) {
			chapter.clear();
			// The cache is used only when the read returns 0 and yields at least one page;
			// otherwise the chapter is cleared and split from the start.
			if (cacheStore.readCacheFile(chapter.charsetName, chapter, new TextPosition()) == 0 && !chapter.marks.isEmpty()) {
				chapter.dirty = true;
				findPendingLine(chapter);
				onSplitFinished(chapterId);
				return;
			}
			chapter.clear();
			chapter.marks.clear();
			// The split starts again past the byte-order mark.
			chapter.dataOffset = bomSkip;
		}
		findPendingLine(chapter);
		// dirty marks a chapter that is split to its end.
		if (chapter.dirty) {
			// split before: no task is queued for it, its pages are shown now
			onSplitFinished(chapterId);
			return;
		}
		executor.addSplitTask(chapterId, pendingPos);
	}

	/** The line of pendingPos's paragraph on which the place to show lies. */
	private void findPendingLine(TextChapter chapter) {
		// Example: lines starting at 0, 40 and 80 units with pendingUnits 95 give line index 2,
		// the last line starting at or before the place.
		if (pendingPos == null || pendingUnits <= 0 || chapter.hasNoSegmentAt(pendingPos.paragraphIndex)) {
			return;
		}
		ReaderParagraph paragraph = chapter.getSegment(pendingPos.paragraphIndex);
		TextLine[] lines = layoutParagraph(chapter, paragraph);
		for (int l = 0; l < lines.length; l++) {
			if (unitsBefore(chapter, paragraph, lines[l].startIndex) <= pendingUnits) {
				pendingPos.lineIndex = l;
			}
		}
		// Cleared so the place is applied only once.
		pendingUnits = 0;
	}

	/** The length in the chapter's source (bytes of a file, chars of a text) of a paragraph's first chars. */
	private static int unitsBefore(TextChapter chapter, ReaderParagraph paragraph, int count) {
		// Example: "中文" counts 2 in a text from the host but 6 in a utf-8 file. An unsupported
		// charset falls back to the char count.
		if (count == 0 || chapter.contentSource == null || chapter.contentSource.isText) {
			return count;
		}
		try {
			return paragraph.getTextRange(0, count).getBytes(chapter.charsetName).length;
		} catch (UnsupportedEncodingException e) {
			return count;
		}
	}

	/** The cache file's name says which layout its pages belong to. */
	private String cacheName(TextChapter chapter) {
		String name = chapter.title == null ? "book" : chapter.title;
		int at = name.indexOf('@');
		// Example: title "Ch 1", a 1080x1920 page, size 18, spacing 1.4 and no font give "Ch
		// 1@1080x1920_18_140_null". Any change of setting names another file, so pages of another
		// layout are never read. Anything from '@' in the title is cut first.
		return (at < 0 ? name : name.substring(0, at)) + "@" + pageRect.width() + "x" + pageRect.height() + "_"
				+ fontSize + "_" + (int) (lineSpacing * 100) + "_" + fontFamily;
	}

	private void closeBook() {
		stopPaging();
		epub = null;
		bookAuthor = null;
		coverPath = null;
		autoPaging = false;
		chapters.clear();
	}

	/** Stops the worker's tasks and waits for the one running. */
	private void stopPaging() {
		if (executor == null) {
			return;
		}
		// Both cancels come before the wait, so the running task is asked to stop rather than
		// waited out.
		executor.cancel();
		executor.cancelCurrent();
		// Spins, yielding the thread, until execute() returns true; the caller is blocked
		// meanwhile.
		while (!executor.execute()) {
			Thread.yield();
		}
		executor.clearQueued();
		executor.releaseLock();
	}

	/** Lays every chapter out again (new size, text size, line spacing, font) and keeps the place. */
	private void relayout() {
		stopPaging();
		ReaderPage page = currentPage();
		// Captured before the reset, while the page still has its lines. A TextPosition's
		// charOffset holds the chapter id.
		TextPosition at = page != null ? new TextPosition(page.getContentRange()) : null;
		if (page != null && page.getParagraphs() != null && page.getParagraphs().length > 0) {
			TextLine first = page.getParagraphs()[0];
			// Records how far into its paragraph the page begins, in source units, so the same
			// text opens the new layout.
			pendingUnits = unitsBefore(getChapter(at.charOffset), first.paragraph, first.startIndex);
		}
		for (TextChapter chapter : chapters) {
			if (chapter != null) {
				// Every chapter is reset, since lines depend on page size, font and spacing; dirty
				// false makes each one split again.
				chapter.reset();
				chapter.dirty = false;
			}
		}
		// A page at the very start of a chapter needs no pending position.
		if (at != null && (at.paragraphIndex > 0 || pendingUnits > 0)) {
			pendingPos = new TextPosition(at.charOffset, at.paragraphIndex, 0);
		}
		// -1 makes onSplitFinished show the page again once pages exist.
		pageIndex = -1;
		startPaging();
	}

	// ---------------------------------------------------------------- layout

	/** Lays out the page that starts at page's content range; its visible range is where the next starts. */
	public void layoutPage(ReaderPage page) {
		TextPosition start = page.getContentRange();
		TextChapter chapter = getChapter(start.charOffset);
		float top = paddingTop;
		float limit = pageRect.height() - paddingBottom;
		ArrayList<TextLine> lines = new ArrayList<TextLine>();
		ArrayList<TextPosition> where = new ArrayList<TextPosition>();
		ArrayList<TextRegion> regions = new ArrayList<TextRegion>();
		int p = start.paragraphIndex;
		int l = start.lineIndex;
		page.reset();
		// Page numbers count from 0 here; a start not yet among the chapter's pages gets the next
		// number.
		page.setPageIndex(pageNumberOf(chapter, start));
		while (!chapter.hasNoSegmentAt(p)) {
			ReaderParagraph paragraph = chapter.getSegment(p);
			TextLine[] paragraphLines = layoutParagraph(chapter, paragraph);
			for (; l < paragraphLines.length; l++) {
				TextLine line = paragraphLines[l];
				// Example: ascent + bottom of 30 px at spacing 1.4 advances 42 px.
				float height = (line.ascent + line.bottom) * lineSpacing;
				// The fit test leaves the spacing out, so the last line's gap may run past the
				// limit. A line taller than the page still goes on a page alone, so no page is
				// ever empty.
				if (top + line.ascent + line.bottom > limit && !lines.isEmpty()) {
					// The first line that didn't fit is where the next page starts.
					finishPage(page, new TextPosition(start.charOffset, p, l), lines, where, regions);
					return;
				}
				line.top = top;
				lines.add(line);
				where.add(new TextPosition(start.charOffset, p, l));
				TextRegion region = new TextRegion();
				region.chapter = paragraph.getRenderer();
				region.rect.set(line.left, top, line.right, top + height);
				regions.add(region);
				top += height;
			}
			// A 4 dp gap follows each paragraph.
			top += dpToPx(4);
			l = 0;
			p++;
		}
		// At the chapter's end, the next start lies past its last paragraph.
		finishPage(page, new TextPosition(start.charOffset, p, 0), lines, where, regions);
	}

	private static int pageNumberOf(TextChapter chapter, TextPosition start) {
		for (int i = 0; i < chapter.marks.size(); i++) {
			if (chapter.marks.get(i).getContentRange().equals(start)) {
				return i;
			}
		}
		return chapter.marks.size();
	}

	private static void finishPage(ReaderPage page, TextPosition end, ArrayList<TextLine> lines,
			ArrayList<TextPosition> where, ArrayList<TextRegion> regions) {
		page.setParagraphs(lines.toArray(new TextLine[0]));
		page.setRects(where.toArray(new TextPosition[0]));
		page.setLines(regions.toArray(new TextRegion[0]));
		page.extendVisibleRange(end);
	}

	/**
	 * Breaks a paragraph into lines as wide as the page between its margins: a line ends after the
	 * last place where the line breaker allows a break (1) before the text overflows, at a place
	 * where it must break (0), or, with no such place, before the character that overflows.
	 */
	private TextLine[] layoutParagraph(TextChapter chapter, ReaderParagraph paragraph) {
		// A paragraph is laid out once and cached; the lock keeps two threads from laying out the
		// same paragraph at once.
		paragraph.lock.lock();
		try {
			if (paragraph.isLaidOut()) {
				return paragraph.getLines();
			}
			if (paragraph.getChars() == null) {
				// A paragraph read from the cache file has no chars until they are loaded from the
				// source.
				paragraph.loadText(chapter);
			}
			TextStyle style = paragraph.getRenderer() != null ? paragraph.getRenderer() : pageContext.getLine0();
			Paint paint = style.getPaint();
			TextMeasurer measurer = new TextMeasurer(paint);
			HashMap<TextStyle, TextMeasurer> measurers = new HashMap<TextStyle, TextMeasurer>();
			measurers.put(style, measurer);
			Paint.FontMetrics metrics = paint.getFontMetrics();
			float left = style.getValue(TextStyle.MARGIN_LEFT, 0);
			float maxWidth = pageRect.width() - left - style.getValue(TextStyle.MARGIN_RIGHT, 0);
			float maxHeight = pageRect.height() - paddingTop - paddingBottom;
			ReaderItem[] items = paragraph.getChars();
			byte[] breaks = paragraph.getBreaks();
			int n = items == null ? 0 : paragraph.getLength();
			float[] widths = new float[n];
			ArrayList<TextLine> lines = new ArrayList<TextLine>();
			int lineStart = 0;
			int lastBreak = -1;
			float width = 0;
			for (int i = 0; i < n; i++) {
				// a rule spans the text column
				if (items[i] instanceof RuleElement && items[i].measureItem(measurer) != (int) maxWidth) {
					items[i] = new RuleElement((byte) items[i].getType(), (int) maxWidth, 0);
				}
				items[i].setOwner(this);
				// a picture too big for the page is fitted into it
				if (items[i].getType() == ReaderItem.TYPE_IMAGE
						&& (items[i].measureItem(measurer) > maxWidth || items[i].getHeight() > maxHeight)) {
					items[i].drawChapter(style, pageRect.width(), maxHeight);
				}
				// a char is as wide as its own style draws it
				TextStyle own = items[i].getType() == 0 ? pageContext.getLine(items[i].getIndex()) : null;
				if (own != null && !measurers.containsKey(own)) {
					measurers.put(own, new TextMeasurer(own.getPaint()));
				}
				widths[i] = items[i].measureItem(own != null ? measurers.get(own) : measurer);
				// a space may hang past the margin
				if (width + widths[i] > maxWidth && i > lineStart && items[i].getChar() != ' ') {
					// The line ends after its last allowed break. Without one it ends before the
					// overflowing item, or before the item ahead of it when that item's break
					// value is 3 and the line keeps at least one item.
					int end = lastBreak >= lineStart ? lastBreak + 1 : (breaks[i - 1] == 3 && i - 1 > lineStart ? i - 1 : i);
					lines.add(makeLine(paragraph, lineStart, end, widths, metrics, left, maxWidth));
					lineStart = end;
					width = 0;
					lastBreak = -1;
					// Items carried to the next line count toward its width and its last break.
					for (int k = end; k < i; k++) {
						width += widths[k];
						if (breaks[k] == 0 || breaks[k] == 1) {
							lastBreak = k;
						}
					}
				}
				width += widths[i];
				if (breaks[i] == 0 || breaks[i] == 1) {
					lastBreak = i;
				}
				// A forced break at the last item is left to the final line below, so no empty
				// line is added.
				if (breaks[i] == 0 && i < n - 1) {
					lines.add(makeLine(paragraph, lineStart, i + 1, widths, metrics, left, maxWidth));
					lineStart = i + 1;
					width = 0;
				}
			}
			// An empty paragraph still gets one empty line, so it takes up room on the page.
			if (lineStart < n || n == 0) {
				lines.add(makeLine(paragraph, lineStart, n, widths, metrics, left, maxWidth));
			}
			TextLine[] result = lines.toArray(new TextLine[0]);
			paragraph.setLines(result);
			paragraph.setLaidOut(true);
			return result;
		} finally {
			paragraph.lock.unlock();
		}
	}

	private static TextLine makeLine(ReaderParagraph paragraph, int start, int end, float[] widths,
			Paint.FontMetrics metrics, float left, float maxWidth) {
		// One edge more than items: x[k] is the left edge of item start+k and the last entry is
		// the line's width. Widths 10, 12 and 8 give x of 0, 10, 22 and 30.
		float[] x = new float[end - start + 1];
		float height = -metrics.ascent + metrics.descent;
		for (int i = start; i < end; i++) {
			x[i - start + 1] = x[i - start] + widths[i];
			ReaderItem item = paragraph.getChars()[i];
			// Pictures and rules can make the line taller than the text; chars keep the font's
			// height.
			if (item.getType() != 0) {
				height = Math.max(height, item.getHeight());
			}
		}
		// The extra height goes above the baseline, so a picture stands on it.
		TextLine line = new TextLine(start, end, x, paragraph, metrics.descent, height - metrics.descent);
		float used = x[end - start];
		if (paragraph.getAlign() == ReaderPageContext.ALIGN_CENTER) {
			left += (maxWidth - used) / 2;
		} else if (paragraph.getAlign() == ReaderPageContext.ALIGN_RIGHT) {
			left += maxWidth - used;
		}
		line.left = left;
		line.right = left + used;
		return line;
	}

	/** Draws the page's lines; offsetY moves them down. */
	public void drawLayout(Canvas canvas, ReaderPage page, int offsetY) {
		if (page == null || page.getParagraphs() == null) {
			return;
		}
		TextLine[] lines = page.getParagraphs();
		TextPosition[] where = page.getRects();
		CharPosition at = new CharPosition();
		for (int k = 0; k < lines.length; k++) {
			TextLine line = lines[k];
			ReaderItem[] items = line.paragraph.getChars();
			if (items == null) {
				continue;
			}
			for (int i = line.startIndex; i < line.endIndex; i++) {
				at.set(where[k].charOffset, where[k].paragraphIndex, i);
				// The baseline is the line's top plus its ascent.
				items[i].draw(pageContext, canvas, line.left + line.widths.get(i - line.startIndex),
						line.top + line.ascent + offsetY, isSelected(at));
			}
		}
	}

	private boolean isSelected(CharPosition at) {
		// Both ends of the selection are inclusive.
		return selStart.isValid() && selEnd.isValid() && selStart.isBeforeOrEqual(at) && at.isBeforeOrEqual(selEnd);
	}

	/** Underlines the marks on the page, draws its hot-note points, shades the selection and draws its handles. */
	private void drawMarks(Canvas canvas, ReaderPage page) {
		if (page == null || page.getParagraphs() == null) {
			return;
		}
		Paint paint = new Paint();
		TextLine[] lines = page.getParagraphs();
		TextPosition[] where = page.getRects();
		ArrayList<ReaderMark> found = new ArrayList<ReaderMark>();
		for (int k = 0; k < lines.length; k++) {
			TextLine line = lines[k];
			for (int i = line.startIndex; i < line.endIndex; i++) {
				CharPosition at = new CharPosition(where[k], i);
				float x0 = line.left + line.widths.get(i - line.startIndex);
				float x1 = line.left + line.widths.get(i - line.startIndex + 1);
				if (isSelected(at)) {
					paint.setColor(0x553399FF);
					canvas.drawRect(x0, line.top, x1, line.top + line.ascent + line.bottom, paint);
				}
				// filterMarks fills found with the marks over this char; the first one's type
				// picks the colour.
				if (!markManager.filterMarks(found, at).isEmpty()) {
					paint.setColor(found.get(0).getType() == 0 ? 0xFFFF8800 : 0xFF3399FF);
					canvas.drawRect(x0, line.top + line.ascent + line.bottom - dpToPx(2), x1,
							line.top + line.ascent + line.bottom, paint);
				}
			}
		}
		Rect rect = new Rect();
		// the hot-note points that begin on the page: a badge with the count after the text they note
		hotShown.clear();
		if (lines.length > 0) {
			CharPosition first = new CharPosition(where[0], lines[0].startIndex);
			CharPosition end = new CharPosition(where[lines.length - 1], lines[lines.length - 1].endIndex);
			int radius = dpToPx(7);
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(radius * 1.3F);
			for (ReaderMark point : markManager.getHotMarksInRange(first, end)) {
				CharPosition last = new CharPosition(point.getEndPos());
				// The end position lies past the last char. The badge goes at the last char, or at
				// the first when the last is on another page.
				last.charIndex--;
				if (!charRect(page, last, rect) && !charRect(page, point.getStartPos(), rect)) {
					continue;
				}
				// The badge's centre sits a third of the radius above the char's top, over its
				// right edge.
				int y = rect.top - radius / 3;
				// Saved for tapHotNotes.
				point.setBounds(rect.right - radius, y - radius, rect.right + radius, y + radius);
				hotShown.add(point);
				paint.setColor(0xFFE53935);
				canvas.drawCircle(rect.right, y, radius, paint);
				paint.setColor(0xFFFFFFFF);
				canvas.drawText(String.valueOf(point.getCount()), rect.right, y + radius / 2, paint);
			}
		}
		if (isSelected(startHandle.anchor) && charRect(page, startHandle.anchor, rect)) {
			startHandle.draw(canvas, rect.left, rect.bottom, bridge.frontBitmap, true);
		}
		if (isSelected(endHandle.anchor) && charRect(page, endHandle.anchor, rect)) {
			endHandle.draw(canvas, rect.right, rect.bottom, bridge.backBitmap, false);
		}
	}

	/** A tap on hot-note points drawn on the page shown tells the host which (callback 53). */
	boolean tapHotNotes(int x, int y) {
		ArrayList<ReaderMark> hit = new ArrayList<ReaderMark>();
		for (ReaderMark point : hotShown) {
			if (point.getBounds().contains(x, y)) {
				hit.add(point);
			}
		}
		if (!hit.isEmpty()) {
			// Every point under the tap is reported, and the first one's bounds go with them.
			bridge.notifyHotNotes(hit.get(0).getBounds(), hit.toArray(new ReaderMark[0]));
		}
		return !hit.isEmpty();
	}

	/** The rect of a character on a page. */
	boolean charRect(ReaderPage page, CharPosition position, Rect rect) {
		if (page == null || page.getParagraphs() == null) {
			return false;
		}
		TextLine[] lines = page.getParagraphs();
		for (int k = 0; k < lines.length; k++) {
			TextLine line = lines[k];
			TextPosition where = page.getRects()[k];
			if (where.charOffset == position.charOffset && where.paragraphIndex == position.paragraphIndex
					&& position.charIndex >= line.startIndex && position.charIndex < line.endIndex) {
				int i = position.charIndex - line.startIndex;
				// The rect covers the line's text height, without the line spacing.
				rect.set((int) (line.left + line.widths.get(i)), (int) line.top, (int) (line.left + line.widths.get(i + 1)),
						(int) (line.top + line.ascent + line.bottom));
				return true;
			}
		}
		// A char not on this page gives false and leaves rect as it was.
		return false;
	}

	/** The position of character charIndex of paragraph `paragraph` in the current chapter. */
	public CharPosition positionAt(int paragraph, int charIndex) {
		TextChapter chapter = getChapter(chapterId);
		// charIndex may equal the length, the place just after the last char.
		if (chapter == null || chapter.hasNoSegmentAt(paragraph) || charIndex < 0
				|| charIndex > chapter.getSegment(paragraph).getLength()) {
			return new CharPosition();
		}
		ReaderParagraph segment = chapter.getSegment(paragraph);
		// Stays -1 when the paragraph has no lines laid out.
		int line = -1;
		for (int i = 0; i < segment.getLineCount(); i++) {
			if (segment.getLine(i).startIndex <= charIndex) {
				line = i;
			}
		}
		return new CharPosition(chapterId, paragraph, line, charIndex);
	}

	/** The character under a point of the page shown, or an invalid position. */
	CharPosition positionAtPoint(int x, int y) {
		ReaderPage page = currentPage();
		if (page == null || page.getParagraphs() == null) {
			return new CharPosition();
		}
		TextLine[] lines = page.getParagraphs();
		for (int k = 0; k < lines.length; k++) {
			TextLine line = lines[k];
			// The band includes the line spacing, so a tap in the gap hits the line above.
			if (y >= line.top && y < line.top + (line.ascent + line.bottom) * lineSpacing) {
				int i = line.startIndex;
				// A point left of the line gives its first char, and one past its end gives its
				// last.
				while (i < line.endIndex - 1 && line.left + line.widths.get(i - line.startIndex + 1) <= x) {
					i++;
				}
				TextPosition where = page.getRects()[k];
				return new CharPosition(where.charOffset, where.paragraphIndex, where.lineIndex, i);
			}
		}
		return new CharPosition();
	}

	// ---------------------------------------------------------------- worker callbacks

	public void onSplitCancelled() {
		logger.log(TAG, "split cancelled");
	}

	public void onSplitFailed(final int id) {
		logger.log(TAG, "split failed id:" + id);
		if (executor != null) {
			executor.clearSplitTask(id);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				TextChapter chapter = getChapter(id);
				// An error is reported only when the chapter shown has no pages at all; a failure
				// after some pages keeps them.
				if (id == chapterId && chapter != null && chapter.marks.isEmpty()) {
					bridge.notifyErrorCode(ReaderErrorCodes.ERR_FORMAT);
				}
			}
		});
	}

	/** A batch of pages is split: the next batch is queued; the page waited for is shown. */
	public void onSplitFinished(final int id) {
		final TextChapter chapter = getChapter(id);
		if (executor != null) {
			executor.clearSplitTask(id);
			// A chapter that is not dirty has more to split, so the next batch is queued at once.
			if (chapter != null && !chapter.dirty) {
				executor.addSplitTask(id, pendingPos);
			}
		}
		final boolean done = chapter != null && chapter.dirty;
		// Only fully split chapters from a file are cached; texts from the host are not.
		if (done && chapter.contentSource != null && !chapter.contentSource.isText) {
			cacheStore.writeCacheFile(chapter, new TextPosition(id, 0, 0));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A result for a chapter no longer shown, or for one replaced by appendChapter, is
				// dropped.
				if (id != chapterId || chapter != getChapter(id)) {
					return;
				}
				// The last page is known only when the split is done, so showLast waits for that.
				if (pageIndex < 0 && showLast) {
					if (done) {
						showPage(chapter.marks.size() - 1, 0);
					}
				} else if (pageIndex < 0 && (pendingPos == null || done)) {
					// With pendingPos set, its page is shown once the split is done; if it is not
					// among the pages, page 0 is shown.
					showPage(pendingPos != null ? Math.max(0, chapter.indexOfMark(pendingPos)) : 0, 0);
				} else if (pendingTurn != 0 && pageIndex + pendingTurn < chapter.marks.size()) {
					bridge.notifyBusyEnd();
					turnPage(pendingTurn);
				} else {
					notifyPage();
				}
				if (done) {
					// the page number on the page shown now counts all pages
					refresh();
					bridge.notifyDocumentLoaded();
				}
			}
		});
	}

	public void onPendingPositionReady(final TextPosition pos) {
		// Copied at the worker's call, before pendingPos is cleared and before the post runs.
		final TextPosition at = new TextPosition(pos);
		pendingPos = null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				TextChapter chapter = getChapter(at.charOffset);
				// Ignored when the reader has moved to another chapter meanwhile.
				if (chapter != null && at.charOffset == chapterId && chapter.indexOfMark(at) >= 0) {
					showPage(chapter.indexOfMark(at), 0);
				}
			}
		});
	}

	/** The book's table of contents: for each heading, its chapter, paragraph and title. */
	public Object parseMenu() {
		ArrayList<Bundle> menu = new ArrayList<Bundle>();
		for (int id = 1; id < chapters.size(); id++) {
			TextChapter chapter = getChapter(id);
			// An EPUB gives one entry per spine item, titled by the book.
			if (epub != null) {
				menu.add(menuEntry(id, 0, epub.chapterTitle(id - 1)));
			} else if (chapter != null && !chapter.hasMode()) {
				for (int p = 0; !chapter.hasNoSegmentAt(p); p++) {
					String text = textOf(chapter, chapter.getSegment(p));
					// Example: a paragraph "Chapter 12 The Return" becomes an entry; a paragraph
					// longer than 40 chars never does.
					if (text.length() <= 40 && HEADING.matcher(text).matches()) {
						menu.add(menuEntry(id, p, text.trim()));
					}
				}
			}
		}
		// Returns null rather than an empty list when no heading is found.
		return menu.isEmpty() ? null : menu;
	}

	/** A paragraph's text (read from the source again when the paragraph came from the cache file). */
	private static String textOf(TextChapter chapter, ReaderParagraph paragraph) {
		if (paragraph.getChars() == null) {
			paragraph.loadText(chapter);
		}
		return paragraph.getChars() == null ? "" : paragraph.getTextRange(0, -1);
	}

	private static Bundle menuEntry(int chapter, int paragraph, String title) {
		Bundle entry = new Bundle();
		entry.putInt("ChapterId", chapter);
		entry.putInt("ParaId", paragraph);
		entry.putString("Title", title);
		return entry;
	}

	@SuppressWarnings("unchecked")
	public void onMenuParsed(Object menu) {
		final Bundle result = new Bundle();
		result.putParcelableArrayList("Menu", (ArrayList<Bundle>) menu);
		handler.post(new Runnable() {
			@Override
			public void run() {
				bridge.notifyReaderSet(result);
			}
		});
	}

	/** Draws a page into its surface: background, lines, title, page number and watermark. */
	public boolean renderPage(PageSurface surface) {
		Canvas canvas = surface.getCanvas();
		if (canvas == null) {
			return false;
		}
		drawPage(canvas, surface.getLayout(), surface.getWidth(), surface.getPageBottom());
		return true;
	}

	private void drawPage(Canvas canvas, ReaderPage page, int width, int height) {
		canvas.drawColor(THEMES[theme][0]);
		if (page == null) {
			return;
		}
		drawLayout(canvas, page, 0);
		// The chapter comes from the page's first line, or from its start when it has no lines.
		TextChapter chapter = getChapter(page.getRects() != null && page.getRects().length > 0 ? page.getRects()[0].charOffset
				: page.getContentRange().charOffset);
		Paint note = pageContext.getLine2Paint();
		float margin = dpToPx(16);
		if (chapter != null && chapter.title != null) {
			canvas.drawText(chapter.title, margin, paddingTop - dpToPx(10), note);
		}
		// While the split runs, the total counts only the pages so far and never falls below this
		// page's number.
		String number = (page.getPageIndex() + 1) + "/" + (chapter == null ? 1 : Math.max(chapter.marks.size(), page.getPageIndex() + 1));
		canvas.drawText(number, width - margin - note.measureText(number), height - dpToPx(10), note);
		if (watermark != null) {
			watermark.draw(canvas, new android.graphics.RectF(0, 0, width, height), 1.0F);
		}
	}

	public void onPageRendered(PageSurface surface) {
		if (executor != null) {
			executor.clearRenderTask(surface.getContentRange());
		}
		// Message 2 makes the main thread invalidate the view.
		handler.sendEmptyMessage(2);
	}

	// ---------------------------------------------------------------- view

	/** Puts the reader's view into the host's frame. */
	public void attachRoot(FrameLayout root) {
		// A View can have only one parent, so the view is taken out of its old frame first.
		if (readerView != null && ((View) readerView).getParent() instanceof ViewGroup) {
			((ViewGroup) ((View) readerView).getParent()).removeView((View) readerView);
		}
		rootView = root;
		ReaderPageView view = new ReaderPageView(root.getContext(), this);
		readerView = view;
		bridge.rootFrame = root;
		bridge.mainView = view;
		bridge.renderer = view;
		root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		applyTheme();
	}

	ReaderPage currentPage() {
		TextChapter chapter = getChapter(chapterId);
		return chapter != null && pageIndex >= 0 && pageIndex < chapter.marks.size() ? chapter.marks.get(pageIndex) : null;
	}

	PageSurface shownSurface() {
		return shown;
	}

	AnimationBase animation() {
		return animation;
	}

	ScanAnimation scan() {
		// null unless auto turning is on, the scan exists and a view is attached.
		return autoTurn && scan != null && readerView != null ? scan : null;
	}

	/** Binds a page to a surface of the view's size and draws it. */
	private void prepare(PageSurface surface, ReaderPage page) {
		// A page may have no lines yet; it is laid out when first drawn.
		if (page.getParagraphs() == null) {
			layoutPage(page);
		}
		surface.reset(pageRect.width(), pageRect.height(), Bitmap.Config.ARGB_8888);
		surface.setLayout(page);
		surface.visible = true;
		renderPage(surface);
	}

	/** Shows page `index` of the current chapter; direction 1/-1 animates the turn. */
	private void showPage(int index, int direction) {
		TextChapter chapter = getChapter(chapterId);
		if (chapter == null || index < 0 || index >= chapter.marks.size()) {
			return;
		}
		PageSurface old = shown;
		// The new page goes into the spare surface, and the old one stays intact as the
		// animation's outgoing page.
		prepare(spare, chapter.marks.get(index));
		shown = spare;
		spare = old;
		pageIndex = index;
		// Any pending turn or drag ends once the page is shown.
		pendingTurn = 0;
		dragTarget = -1;
		// The turn animates only when a page was shown before and a view exists.
		if (direction != 0 && old.getLayout() != null && readerView != null) {
			animation = makeAnimation();
			boolean forward = direction > 0;
			// A forward turn goes from the old page to the new; a backward turn goes the other way
			// round.
			animation.setParameter(forward ? old : shown, forward ? shown : old,
					forward ? AnimationBase.Direction.RTOL : AnimationBase.Direction.LTOR, true);
			animation.startScrolling(pageRect.width(), 0);
			animation.startAnimation();
			animation.resetStartTime(pageRect.width(), 0, 0);
		} else {
			animation = null;
		}
		if (scan != null) {
			scan.reset();
		}
		notifyPage();
		if (readerView != null) {
			readerView.setPageIndex(index);
			((View) readerView).invalidate();
		}
		bridge.notifyChapterChange(chapterId);
	}

	/** A drag across the page begins to turn `by` pages: the page it turns to is drawn under the finger. */
	boolean beginDrag(int by, int x, int y) {
		TextChapter chapter = getChapter(chapterId);
		int target = pageIndex + by;
		// No drag in scroll mode or with the none (0) or fade (3) styles.
		if (chapter == null || pageIndex < 0 || target < 0 || target >= chapter.marks.size() || scrollMode
				|| pageStyle == 0 || pageStyle == 3) {
			return false;
		}
		// The spare surface takes the target page; it becomes the shown page only when the drag
		// goes through, in animationEnded.
		prepare(spare, chapter.marks.get(target));
		boolean forward = by > 0;
		animation = makeAnimation();
		animation.setParameter(forward ? shown : spare, forward ? spare : shown,
				forward ? AnimationBase.Direction.RTOL : AnimationBase.Direction.LTOR, false);
		animation.setState(AnimationBase.AnimationState.Animating);
		animation.startScrolling(x, y);
		dragTarget = target;
		bridge.notifyPageDragBegin();
		return true;
	}

	void dragTo(int x, int y) {
		if (dragTarget >= 0) {
			animation.scrollTo(x, y);
		}
	}

	/** The finger let go: the animation finishes the turn, or takes it back, as the drag and its speed say. */
	void endDrag(int x, int y, int velocity) {
		if (dragTarget >= 0) {
			animation.resetStartTime(x, y, velocity);
			animation.enableAutoAnimation();
		}
	}

	/** A turn's animation ended: a drag that went on shows its page, one that went back is cancelled. */
	void animationEnded() {
		if (dragTarget >= 0) {
			int target = dragTarget;
			dragTarget = -1;
			// Only a drag finished forward swaps the surfaces; its page was already drawn in
			// beginDrag.
			if (animation.getScrollState() == AnimationBase.ScrollState.AnimatedScrollingForward) {
				PageSurface old = shown;
				shown = spare;
				spare = old;
				pageIndex = target;
				notifyPage();
			} else {
				bridge.notifyCancelTurnPage();
			}
		}
		animation = null;
	}

	private AnimationBase makeAnimation() {
		if (scrollMode) {
			return new StillAnimation(this);
		}
		switch (pageStyle) {
		case 0:
			return new StillAnimation(this);
		case 2:
			return new MoveAnimation(this);
		case 3:
			return new FadeAnimation(this);
		default:
			return new SlideAnimation(this);
		}
	}

	private void notifyPage() {
		TextChapter chapter = getChapter(chapterId);
		if (chapter != null && pageIndex >= 0) {
			bridge.notifyChangePage(chapterId, pageIndex + 1, chapter.marks.size());
		}
	}

	boolean hasNextPage() {
		TextChapter chapter = getChapter(chapterId);
		// A chapter still being split may have more pages, and so may a later chapter.
		return chapter != null && (pageIndex + 1 < chapter.marks.size() || !chapter.dirty || chapterId + 1 < chapters.size());
	}

	boolean hasPreviousPage() {
		return pageIndex > 0 || chapterId > 1;
	}

	/** Turns `by` pages (1 forward, -1 back), into the next or previous chapter at its ends. */
	void turnPage(int by) {
		TextChapter chapter = getChapter(chapterId);
		if (chapter == null || pageIndex < 0) {
			return;
		}
		int target = pageIndex + by;
		if (target >= 0 && target < chapter.marks.size()) {
			bridge.notifyStartTurnPage();
			showPage(target, by);
		} else if (target >= chapter.marks.size() && !chapter.dirty) {
			pendingTurn = by;
			bridge.notifyBusyStart();
		} else if (chapterId + by >= 1 && chapterId + by < chapters.size()) {
			// Going back enters the previous chapter at its last page; going forward enters the
			// next at its first.
			gotoChapter(chapterId + by, by < 0, null);
		} else if (by > 0) {
			// Only the end of the book going forward is reported. Turning back from page 1 of
			// chapter 1 does nothing.
			bridge.notifyDocumentEnd();
		}
	}

	/** Opens another chapter at a position, at its first page, or at its last. */
	private void gotoChapter(int id, boolean last, TextPosition at) {
		// The old chapter's tasks stop before another chapter is paged.
		stopPaging();
		// Set before checking whether the chapter is present, so appendChapter later opens it at
		// the right end.
		showLast = last;
		loadChapter(id, true);
		if (getChapter(id) == null) {
			// The online chapter has not arrived yet; appendChapter opens it when it comes.
			waitingChapter = id;
			return;
		}
		waitingChapter = -1;
		chapterId = id;
		pageIndex = -1;
		pendingPos = at;
		pendingUnits = 0;
		startPaging();
	}

	public void nextPage() {
		turnPage(1);
	}

	public void previousPage() {
		turnPage(-1);
	}

	/** Goes to page `page` (from 1) of the current chapter. */
	public void gotoPage(int page) {
		showPage(page - 1, 0);
	}

	/** Where the page shown begins in the chapter's source. */
	public int getPosition() {
		ReaderPage page = currentPage();
		if (page == null || page.getParagraphs() == null || page.getParagraphs().length == 0) {
			return 0;
		}
		TextLine first = page.getParagraphs()[0];
		// Example: a page beginning 20 Chinese chars into a paragraph at offset 900 of a utf-8
		// file gives 900 + 60 = 960.
		return first.paragraph.startOffset + unitsBefore(getChapter(chapterId), first.paragraph, first.startIndex);
	}

	public boolean isDocumentTop() {
		return pageIndex <= 0 && chapterId <= 1;
	}

	/** Fills result ("Content") with the text of a paragraph. */
	public void getParagraph(int chapter, int paragraph, Object result) {
		TextChapter text = getChapter(chapter);
		if (text != null && result instanceof Bundle && !text.hasNoSegmentAt(paragraph)) {
			((Bundle) result).putString("Content", textOf(text, text.getSegment(paragraph)));
		}
	}

	/** Shows the page on which a paragraph begins. */
	public void gotoParagraph(int chapter, int paragraph) {
		TextChapter text = getChapter(chapter);
		TextPosition at = new TextPosition(chapter, paragraph, 0);
		// A paragraph already split in the chapter shown is jumped to at once; otherwise the
		// chapter is opened at it.
		if (chapter == chapterId && text != null && text.indexOfMark(at) >= 0) {
			showPage(text.indexOfMark(at), 0);
		} else if (chapter >= 1 && chapter < chapters.size()) {
			gotoChapter(chapter, false, at);
		}
	}

	// ---------------------------------------------------------------- settings

	public void refresh() {
		if (shown.getLayout() != null && executor != null) {
			executor.addRenderTask(shown);
		}
	}

	public void reload() {
		relayout();
	}

	public void setTextSize(short size) {
		if (size > 0 && size != fontSize) {
			fontSize = size;
			// The paints change first, so the relayout measures with the new size.
			applyTheme();
			relayout();
		}
	}

	public void setLineSpacing(float spacing) {
		if (spacing > 0 && spacing != lineSpacing) {
			lineSpacing = spacing;
			relayout();
		}
	}

	public void setTheme(int theme) {
		if (theme >= 0 && theme < THEMES.length) {
			// Only colours change, so the page is redrawn without splitting again.
			this.theme = theme;
			applyTheme();
			refresh();
		}
	}

	/** The font (family name) the text is drawn in; its file comes from the host. */
	public void applyStyle(String style) {
		// An empty name goes back to the default typeface. The font is part of the cache name, so
		// a relayout follows.
		fontFamily = TextUtils.isEmpty(style) ? null : style;
		applyTheme();
		relayout();
	}

	/** The page-turn animation: 0 none, 1 slide, 2 move, 3 fade. */
	public void setPageStyle(int style) {
		pageStyle = style;
	}

	public void setScrollMode(boolean on) {
		scrollMode = on;
	}

	public void setPageMode(boolean on) {
		scrollMode = !on;
	}

	public void setInteractive(boolean on) {
		interactive = on;
	}

	public void setEditEnabled(boolean on) {
		editEnabled = on;
	}

	boolean canSelect() {
		return interactive || editEnabled;
	}

	public void setFullScreen(boolean on) {
		if (readerView != null) {
			readerView.setFullScreen(on);
		}
	}

	public void setWatermark(RotatedText watermark) {
		this.watermark = watermark;
		refresh();
	}

	/** The host's picture for an image of the book ("Src"). */
	public void updateImage(Bundle image, Bitmap bitmap) {
		TextChapter chapter = getChapter(chapterId);
		String src = image.getString("Src");
		if (chapter == null || bitmap == null || src == null) {
			return;
		}
		for (ReaderParagraph paragraph : chapter.getSegments()) {
			for (int i = 0; paragraph.getChars() != null && i < paragraph.getLength(); i++) {
				ReaderItem item = paragraph.getChars()[i];
				if (item instanceof ImageElement && src.equals(((ImageElement) item).getSourcePath())) {
					((ImageElement) item).setBitmap(bitmap);
				}
			}
		}
		refresh();
	}

	/** Draws the page shown (or the one at "Page", from 1), scaled to the bitmap. */
	public void renderToBitmap(Bundle options, Bitmap bitmap) {
		TextChapter chapter = getChapter(chapterId);
		// "Page" counts from 1. Without it, the page shown is drawn, or the first when none is
		// shown.
		int index = options != null && options.containsKey("Page") ? options.getInt("Page") - 1 : Math.max(pageIndex, 0);
		if (pageRect == null || chapter == null || index < 0 || index >= chapter.marks.size()) {
			return;
		}
		ReaderPage page = chapter.marks.get(index);
		if (page.getParagraphs() == null) {
			layoutPage(page);
		}
		Canvas canvas = new Canvas(bitmap);
		// Example: a 540x960 bitmap for a 1080x1920 page scales by 0.5.
		canvas.scale(bitmap.getWidth() / (float) pageRect.width(), bitmap.getHeight() / (float) pageRect.height());
		drawPage(canvas, page, pageRect.width(), pageRect.height());
	}

	// ---------------------------------------------------------------- selection and marks

	/** Selects from one character to another (inclusive) and tells the host. */
	void select(CharPosition from, CharPosition to) {
		if (!from.isValid() || !to.isValid()) {
			return;
		}
		// The ends may come in either order; the earlier one becomes the start.
		boolean reversed = to.isBefore(from);
		selStart.copyFrom(reversed ? to : from);
		selEnd.copyFrom(reversed ? from : to);
		startHandle.updateAnchor(selStart);
		endHandle.updateAnchor(selEnd);
		Bundle text = new Bundle();
		getSelection(text);
		// where the selection lies on the page shown
		Rect bounds = new Rect();
		Rect last = new Rect();
		// When either end is off the page shown, the bounds become the whole page.
		if (!charRect(currentPage(), selStart, bounds) || !charRect(currentPage(), selEnd, last)) {
			bounds.set(pageRect);
		}
		bounds.union(last);
		StringBuilder replace = new StringBuilder();
		StringBuilder delete = new StringBuilder();
		ReaderMark mark = markManager.findMarkAt(selStart, selEnd, replace, delete);
		// the start is the first character's index in its paragraph; the length counts characters
		bridge.notifySelection(bounds, mark != null ? mark.getKey() : replace.toString(), selStart.charOffset,
				selStart.charIndex, text.getString("selectContent").length(), text.getString("selectContent"), mark != null);
		if (readerView != null) {
			((View) readerView).invalidate();
		}
	}

	public void getSelection(Bundle result) {
		StringBuilder text = new StringBuilder();
		if (selStart.isValid() && selEnd.isValid()) {
			TextChapter chapter = getChapter(selStart.charOffset);
			// The chapter id is in charOffset; the loop stops at the chapter's last paragraph.
			for (int p = selStart.paragraphIndex; p <= selEnd.paragraphIndex && !chapter.hasNoSegmentAt(p); p++) {
				ReaderParagraph paragraph = chapter.getSegment(p);
				int from = p == selStart.paragraphIndex ? selStart.charIndex : 0;
				// selEnd is inclusive, hence the +1, clipped to the paragraph's length; paragraphs
				// are joined with '\n'.
				int to = p == selEnd.paragraphIndex ? Math.min(selEnd.charIndex + 1, paragraph.getLength()) : paragraph.getLength();
				if (p > selStart.paragraphIndex) {
					text.append('\n');
				}
				text.append(paragraph.getTextRange(from, to - from));
			}
		}
		result.putString("selectContent", text.toString());
	}

	public void clearSelection() {
		// -1 makes both ends invalid, so isSelected is false everywhere.
		selStart.set(-1, -1, -1);
		selEnd.set(-1, -1, -1);
		startHandle.bounds.setEmpty();
		endHandle.bounds.setEmpty();
		if (readerView != null) {
			((View) readerView).invalidate();
		}
	}

	/** The selection's menu is the host's; dismissing it ends the selection. */
	public void dismissPopup() {
		clearSelection();
	}

	/** The host's notes ("NoteList") and hot-note points ("HotNoteList") of the current chapter. */
	public void loadMarks(Bundle marks) {
		Parcelable[] notes = marks.getParcelableArray("NoteList");
		if (notes != null) {
			IReaderNote[] list = new IReaderNote[notes.length];
			for (int i = 0; i < notes.length; i++) {
				list[i] = (IReaderNote) notes[i];
			}
			markManager.updateNotes(list);
		}
		Parcelable[] points = marks.getParcelableArray("HotNoteList");
		if (points != null) {
			IReaderHotNotePoint[] list = new IReaderHotNotePoint[points.length];
			for (int i = 0; i < points.length; i++) {
				list[i] = (IReaderHotNotePoint) points[i];
			}
			markManager.updateHotNotePoints(list);
		}
		refresh();
	}

	/** A chapter's mark list, asked for with callback 50. */
	public void setMarkList(Bundle marks) {
		// A bundle without "ChapterId" applies to the chapter shown; another chapter's list is
		// ignored.
		if (marks.getInt("ChapterId", chapterId) == chapterId) {
			// The list replaces the marks rather than adding to them.
			markManager.clearAll();
			loadMarks(marks);
		}
	}

	// ---------------------------------------------------------------- auto scroll and life cycle

	public void setAutoScrollSpeed(int speed) {
		// Speeds below 1 become 1.
		scanSpeed = Math.max(1, speed);
		if (scan != null) {
			scan.setSpeed(scanSpeed);
		}
		if (readerView != null) {
			readerView.setAutoTurnPageSpeed(scanSpeed);
		}
	}

	/** Pages turn by themselves: a line moves down the page and uncovers the next. */
	public void startAutoScroll(int speed) {
		if (scan == null) {
			scan = new ScanAnimation(bridge);
		}
		setAutoScrollSpeed(speed);
		autoTurn = true;
		scan.reset();
		scan.resume();
		if (readerView != null) {
			readerView.setAutoTurn(true);
		}
	}

	public void stopAutoScroll() {
		autoTurn = false;
		if (scan != null) {
			scan.finish();
		}
		if (readerView != null) {
			readerView.setAutoTurn(false);
		}
	}

	/** The bitmaps the scan line moves between: the page shown and the next one. */
	boolean prepareScan() {
		TextChapter chapter = getChapter(chapterId);
		// No scan runs past the pages split so far.
		if (scan == null || chapter == null || pageIndex + 1 >= chapter.marks.size()) {
			return false;
		}
		// The spare surface is redrawn only when it doesn't already hold the next page.
		if (spare.getLayout() != chapter.marks.get(pageIndex + 1)) {
			prepare(spare, chapter.marks.get(pageIndex + 1));
		}
		scan.setBitmaps(shown.getBitmap(), spare.getBitmap());
		return true;
	}

	/** The scan line reached the bottom: the next page is shown. */
	void autoTurnDone() {
		showPage(pageIndex + 1, 0);
	}

	public void pause() {
		if (scan != null) {
			scan.pause();
		}
		if (readerView != null) {
			readerView.onPause();
		}
	}

	public void resume() {
		if (scan != null) {
			scan.resume();
		}
		if (readerView != null) {
			readerView.onResume();
		}
	}

	/** Drops the tasks waiting on the worker; the one running finishes. */
	public void cancelPending() {
		if (executor != null) {
			// Unlike stopPaging, this doesn't wait for the running task.
			executor.cancel();
			executor.clearQueued();
		}
	}

	/** Reported by the page's elements; it goes to the host's log. */
	public void dispatchEvent(String name, String param) {
		logger.log(name, param);
	}

	public void destroy() {
		stopPaging();
		if (executor != null) {
			executor.stop();
			executor = null;
		}
		if (readerView != null) {
			readerView.onDestroy();
			if (rootView instanceof ViewGroup) {
				((ViewGroup) rootView).removeView((View) readerView);
			}
			readerView = null;
		}
		chapters.clear();
		// Drops pending redraws and posts, so none of them runs after destroy.
		handler.removeCallbacksAndMessages(null);
	}
}
