package com.Zalratec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.Zalratec.annotation.AnnotationTool;
import com.Zalratec.annotation.BaseShape;
import com.Zalratec.annotation.TextMarkupAnnotation;
import com.Zalratec.page.CropSelection;
import com.Zalratec.page.PageItem;
import com.tencent.pdfium.PDFAnnotation;
import com.tencent.mtt.external.reader.IReaderCallbackListener;
import com.tencent.pdfium.PDFium;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The PDF view: the pages of a document open in PDFium, rendered at the view's width one under
 * another (FitWidthPageMapper), with the tools over them. A touch goes to the chosen tool: an
 * annotation tool (a key of AnnotationTool.createTool, in its ToolSettings colour and width), whose
 * drag is written into the page as a PDFAnnotation and the page rendered again; the text selector,
 * over the page's words from PDFium's char boxes; or the crop box of a page (CropSelection over its
 * PageItem), moved by a drag inside it and resized by a drag on its bottom-right handle (the handle
 * pictures are the assets crop_handle_*.png). With no tool chosen a touch does nothing. A search
 * (PDFium.search on each page) highlights its matches (TextSelector.drawHighlights, the current one
 * in its own colour), scrolls the current one into view and tells the host the current match and the
 * count, as the other readers do (callbackAction 101 {find_curIdx, find_total}). Touches come in the view's coordinates,
 * which are the mapper's; the host puts the view into a ScrollView.
 */
public class PDFView extends View {
    public static final int TOOL_NONE = -1;
    public static final int TOOL_SELECT_TEXT = -2;
    public static final int TOOL_CROP = -3;
    private static final int GAP = 10;

    private final PDFium pdfium;
    private final long doc;
    private final float[] sizes;
    private final long[] pages;
    private final Bitmap[] bitmaps;
    private final PageItem[] items;
    private final List<List<List<TextWord>>> words = new ArrayList<>();
    private final FitWidthPageMapper mapper;
    private final int width;
    private final TextSelector selector = new TextSelector();
    private final CropSelection crop = new CropSelection();

    private int tool = TOOL_NONE;
    private BaseShape shape;
    private int page;
    private PointF down;
    private RectF selection;
    private boolean cropMoving;
    private boolean cropResizing;
    /** Each page's search matches: a match is its rectangles (one a line) in page units, y down. */
    private final List<ArrayList<ArrayList<Rect>>> matches = new ArrayList<>();
    private int match = -1;
    private int matchCount;
    private IReaderCallbackListener listener;

    public PDFView(Context context, PDFium pdfium, long doc, int width) {
        super(context);
        this.pdfium = pdfium;
        this.doc = doc;
        this.width = width;
        int count = pdfium.getPageCount(doc);
        sizes = pdfium.getPagesSize(doc, 0, count);
        mapper = new FitWidthPageMapper(sizes, width, GAP);
        pages = new long[count];
        bitmaps = new Bitmap[count];
        items = new PageItem[count];
        for (int i = 0; i < count; i++) {
            pages[i] = pdfium.loadPage(doc, i);
            int height = Math.max(1, Math.round(sizes[2 * i + 1] * mapper.getScale(i)));
            bitmaps[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            render(i);
            words.add(null);
        }
        crop.setPageMapper(mapper);
        crop.setHandleTopLeft(asset(context, "crop_handle_top_left.png"));
        crop.setHandleTopRight(asset(context, "crop_handle_top_right.png"));
        crop.setHandleBottomRight(asset(context, "crop_handle_bottom_right.png"));
    }

    /** A picture from the assets; null (that handle neither shown nor hit) when it is missing. */
    private static Bitmap asset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public FitWidthPageMapper getPageMapper() {
        return mapper;
    }

    public TextSelector getTextSelector() {
        return selector;
    }

    /** The page as shown, the annotations written into it included. */
    public Bitmap getPageBitmap(int index) {
        return bitmaps[index];
    }

    /** A tool key of AnnotationTool.createTool, TOOL_SELECT_TEXT, TOOL_CROP or TOOL_NONE. */
    public void setTool(int tool) {
        this.tool = tool;
        shape = null;
        selection = null;
        invalidate();
    }

    /** Turns the page with its crop box by 90 degrees. */
    public void rotatePage(int index) {
        selectCropPage(index);
        crop.rotate90();
        crop.setModified(true);
        invalidate();
    }

    /** The host, which hears the search results. */
    public void setCallbackListener(IReaderCallbackListener listener) {
        this.listener = listener;
    }

    /** Finds the text on every page, ignoring case, and shows the first match. */
    public void search(String text) {
        matches.clear();
        matchCount = 0;
        boolean latin = text.matches("[\\x00-\\xff]*");
        byte[] pattern = text.getBytes(latin ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16LE);
        for (int i = 0; i < pages.length; i++) {
            long page = pdfium.loadTextPage(pages[i]);
            ArrayList<ArrayList<Rect>> found = pdfium.search(pattern, latin ? 1 : 0, page, sizes[2 * i + 1], sizes[2 * i], 0);
            pdfium.closeTextPage(page);
            matches.add(found == null ? new ArrayList<ArrayList<Rect>>() : found);
            matchCount += matches.get(i).size();
        }
        showMatch(matchCount > 0 ? 0 : -1);
    }

    /** The next match, from the last back to the first. */
    public void nextMatch() {
        if (matchCount > 0) {
            showMatch((match + 1) % matchCount);
        }
    }

    /** The previous match, from the first back to the last. */
    public void previousMatch() {
        if (matchCount > 0) {
            showMatch((match - 1 + matchCount) % matchCount);
        }
    }

    /** Makes a match the current one, scrolls it into view and reports it. */
    private void showMatch(int index) {
        match = index;
        int n = index;
        for (int i = 0; n >= 0 && i < matches.size(); n -= matches.get(i++).size()) {
            if (n < matches.get(i).size() && !matches.get(i).get(n).isEmpty()) {
                Rect r = matches.get(i).get(n).get(0);
                PointF a = mapper.pageToScreen(i, r.left, r.top);
                PointF b = mapper.pageToScreen(i, r.right, r.bottom);
                requestRectangleOnScreen(new Rect((int) a.x, (int) a.y, (int) Math.ceil(b.x), (int) Math.ceil(b.y)), true);
                break;
            }
        }
        invalidate();
        if (listener != null) {
            Bundle found = new Bundle();
            found.putInt("find_curIdx", match);
            found.putInt("find_total", matchCount);
            listener.callbackAction(101, found, null);
        }
    }

    /** Writes the document, with the annotations made here, back to its file. */
    public void save() {
        pdfium.saveDoc(doc, 0);
    }

    /** Closes the pages loaded here; the host calls it when it is done with the view, before closing the document. */
    public void release() {
        for (long p : pages) {
            pdfium.closePage(p);
        }
    }

    private void render(int i) {
        bitmaps[i].eraseColor(0xFFFFFFFF);
        pdfium.renderPage(doc, pages[i], 0, 0, width, bitmaps[i].getHeight(), bitmaps[i], true);
    }

    private float pageTop(int i) {
        return mapper.pageToScreen(i, 0, 0).y;
    }

    /** The page's lines of words, y down from the page top; a word keeps the space after it. */
    private List<List<TextWord>> words(int i) {
        if (words.get(i) == null) {
            long text = pdfium.loadTextPage(pages[i]);
            int count = pdfium.getCharCount(text);
            String chars = pdfium.getPageText(text, 0, count);
            float[] boxes = pdfium.getCharBoxInPageCoords(text, 0, count);
            pdfium.closeTextPage(text);
            float height = sizes[2 * i + 1];
            List<List<TextWord>> lines = new ArrayList<>();
            List<TextWord> line = new ArrayList<>();
            TextWord word = null;
            for (int c = 0; c < count; c++) {
                char ch = chars.charAt(c);
                if (ch == '\n' || ch == '\r') {
                    if (!line.isEmpty()) {
                        lines.add(line);
                        line = new ArrayList<>();
                    }
                    word = null;
                } else if (ch == ' ') {
                    if (word != null) {
                        word.text += ch;
                    }
                    word = null;
                } else {
                    if (word == null) {
                        word = new TextWord();
                        word.text = "";
                        line.add(word);
                    }
                    word.text += ch;
                    if (boxes[4 * c + 2] > boxes[4 * c]) {
                        word.union(boxes[4 * c], height - boxes[4 * c + 1], boxes[4 * c + 2], height - boxes[4 * c + 3]);
                    }
                }
            }
            if (!line.isEmpty()) {
                lines.add(line);
            }
            words.set(i, lines);
        }
        return words.get(i);
    }

    /** The drag from the press to (x, y) in page units, its upper end first. */
    private RectF dragOnPage(float x, float y) {
        PointF a = mapper.screenToPage(down.x, down.y, page);
        PointF b = mapper.screenToPage(x, y, page);
        return b.y < a.y ? new RectF(b.x, b.y, a.x, a.y) : new RectF(a.x, a.y, b.x, b.y);
    }

    private boolean select(float x, float y) {
        selection = dragOnPage(x, y);
        selector.setPageSize((int) sizes[2 * page], (int) sizes[2 * page + 1]);
        return selector.selectText(null, words(page), selection);
    }

    private void selectCropPage(int i) {
        if (crop.getSelectedPage() == items[i] && items[i] != null) {
            return;
        }
        if (items[i] == null) {
            items[i] = new PageItem();
            items[i].index = i;
            items[i].pageWidth = (int) sizes[2 * i];
            items[i].pageHeight = (int) sizes[2 * i + 1];
            items[i].bounds = new RectF(0, 0, sizes[2 * i], sizes[2 * i + 1]);
        }
        RectF b = items[i].bounds;
        PointF a = mapper.pageToScreen(i, b.left, b.top);
        PointF c = mapper.pageToScreen(i, b.right, b.bottom);
        crop.setSelectedPage(items[i]);
        crop.setCropRect(new RectF(a.x, a.y, c.x, c.y));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int last = pages.length - 1;
        setMeasuredDimension(width, last < 0 ? 0 : Math.round(pageTop(last) + bitmaps[last].getHeight()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        crop.setViewSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tool == TOOL_NONE || pages.length == 0) {
            return false;
        }
        int action = event.getActionMasked();
        float x = event.getX(), y = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
            down = new PointF(x, y);
            page = mapper.pageAt(y);
        } else if (down == null) {
            return false;
        }
        if (tool == TOOL_SELECT_TEXT) {
            if (action != MotionEvent.ACTION_DOWN) {
                select(x, y);
            }
        } else if (tool == TOOL_CROP) {
            touchCrop(action, x, y);
        } else {
            touchTool(action, x, y);
        }
        invalidate();
        return true;
    }

    private void touchCrop(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            selectCropPage(page);
            cropResizing = crop.hitBottomRightHandle(x, y);
            cropMoving = !cropResizing && crop.containsPoint(x, y);
            if (cropResizing) {
                crop.startResize(x, y);
            } else if (cropMoving) {
                crop.startMove(x, y);
            }
        } else if (cropMoving) {
            crop.updateMove(x, y);
        } else if (cropResizing) {
            crop.updateResize(x, y);
        }
        if (action == MotionEvent.ACTION_UP && cropMoving) {
            crop.endMove(x, y);
            crop.setModified(true);
        } else if (action == MotionEvent.ACTION_UP && cropResizing) {
            crop.endResize(x, y);
            crop.setModified(true);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            cropMoving = cropResizing = false;
        }
    }

    private void touchTool(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            shape = AnnotationTool.createTool(tool);
            if (shape == null) {
                return;
            }
            shape.setConverter(mapper);
            shape.setPageIndex(page);
            shape.setLimits(pageTop(page), pageTop(page) + bitmaps[page].getHeight());
        }
        if (shape == null) {
            return;
        }
        shape.onTouch(action, x, y);
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP && x == down.x && y == down.y) {
            shape = null;
        } else if (action == MotionEvent.ACTION_UP) {
            // a markup tool marks the words under the drag, and nothing where there are none
            if (shape instanceof TextMarkupAnnotation) {
                if (select(x, y)) {
                    ((TextMarkupAnnotation) shape).setRects(selector.getLineRects(), page);
                } else {
                    shape = null;
                }
                selection = null;
            }
            if (shape != null) {
                shape.applyAnnotation(new PDFAnnotation(pages[page], shape.getAnnotationSubtype()));
                render(page);
            }
            shape = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0, before = 0; i < pages.length; i++) {
            canvas.save();
            if (items[i] != null && items[i].rotation != 0) {
                PointF c = mapper.pageToScreen(i, items[i].bounds.centerX(), items[i].bounds.centerY());
                canvas.rotate(items[i].rotation, c.x, c.y);
            }
            canvas.drawBitmap(bitmaps[i], 0, pageTop(i), null);
            if (i < matches.size()) {
                selector.setFactor(mapper.getScale(i), 0, pageTop(i));
                selector.drawHighlights(canvas, matches.get(i), match - before);
                before += matches.get(i).size();
            }
            canvas.restore();
        }
        if (selection != null) {
            selector.setFactor(mapper.getScale(page), 0, pageTop(page));
            selector.selectText(canvas, words(page), selection);
        }
        if (tool == TOOL_CROP || crop.isModified()) {
            crop.draw(canvas, cropMoving || cropResizing);
        }
        if (shape != null) {
            shape.draw(canvas);
        }
    }
}
