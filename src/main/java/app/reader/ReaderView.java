/*
 * A view host that keeps the reader's settings in a ReaderSettings, its theme, an accumulated
 * scroll state in a Slots, and a UiTaskQueue, and exposes them through getters, setters and add
 * methods. Most accessors read or write one field of settings or scrollState directly, while the
 * add methods add to a running total instead of replacing it. openDocument derives and creates the
 * images directory, and loadScaleButtons fills the theme's button bitmaps from three named image
 * files. Every post method forwards to the task queue, and getCoordinateMapper returns null until
 * setCoordinateMapper has been given a PageView.
 */
package app.reader;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;

import app.document.util.AndroidHost;
import app.reader.access.CoordinateMapper;
import app.reader.dispatch.ReaderCallbackDispatcher;
import com.tencent.mtt.external.reader.utils.FileUtils2;

/**
 * 文档视图（阅读器），保存视图设置、主题、滚动状态，并把任务转交给任务队列。
 */
public class ReaderView extends AndroidHost {
    /**
     * These three names are passed to loadBitmap by loadScaleButtons.
     */
    public static final String xScaleButtonName = "x_scale_button.png";
    public static final String yScaleButtonName = "y_scale_button.png";
    public static final String cornerScaleButtonName = "corner_scale_button.png";
    /**
     * Each loaded image's width and height is divided by this before going to dipToPx: a
     * 90-pixel-wide source gives 30.
     */
    public static final float scaleFactor = 3.0F;
    /**
     * 坐标转换器
     */
    private CoordinateMapper coordinateMapper;
    /**
     * 文档视图（阅读器）的主题
     */
    private ReaderTheme theme = new ReaderTheme();
    /**
     * Every post method goes through this queue, and releaseSettings resets it.
     */
    private UiTaskQueue uiTaskQueue = new UiTaskQueue();
    /**
     * 累加的滚动状态
     */
    private Slots scrollState = new Slots();
    /**
     * 图片目录的全路径 <br/>
     * filePath/images/
     */
    private String imagesPath = null;
    /**
     * 视图的各项设置
     */
    private ReaderSettings settings = new ReaderSettings(this);
    /**
     * One instance serves getTouchHandler and getCallback and also answers canEdit. It is built
     * with this view in a field initializer.
     */
    private ReaderCallbackDispatcher touchHandler = new ReaderCallbackDispatcher(this);
    private boolean firstPageShown;
    /**
     * Kept by reference, not copied (unlike setPageArguments); getSavedPageIndex reads its
     * "PageIndex".
     */
    private Bundle savedState;
    private boolean reloading;
    private boolean previewMode;
    private boolean editing;

    /**
     * 初始化图片的地址
     */
    private void initImagesPath() {
        // The images directory is the child "images/" of the document path. The endsWith check
        // keeps the slash single: "/docs/" and "/docs" both give "/docs/images/".
        String documentPath = getFilePath();
        if (null != documentPath && documentPath.endsWith("/")) {
            imagesPath = documentPath + "images/";
        } else {
            imagesPath = documentPath + "/images/";
        }

        // 将图片路径交给静态工具类管理
        FileUtils2.makeDirs(imagesPath);
    }

    public int getPageLimit() {
        return settings.pageLimit;
    }

    /**
     * 双页模式（两页同时显示）
     *
     * @return true dualPage 两页同时显示
     */
    public boolean isDualPage() {
        return settings.dualPage;
    }

    /**
     * @return 文档名称
     */
    public String getDocumentName() {
        return settings.documentName;
    }

    // 最小的缩放比例
    public float getMinZoom() {
        // A constant 25, not read from settings, unlike the upper bound in getZoomLimit.
        int min = 25;
        return (float) min;
    }

    /**
     * 计算最终的缩放值
     */
    public float getComputedScale() {
        return settings.computeScale();
    }

    /**
     * 最大的缩放限制，也就是缩放上限
     */
    public int getZoomLimit() {
        return settings.zoomLimit;
    }

    public String getImagesPath() {
        return imagesPath;
    }

    /**
     * @return 视图主题
     */
    public ReaderTheme getTheme() {
        return theme;
    }

    /**
     * 是否全屏
     */
    public boolean isFullscreen() {
        return settings.fullscreen;
    }

    public float getComputedOffset() {
        return settings.computeOffset();
    }

    /**
     * @return 累加的 scrollX
     */
    public long getScrollX() {
        return scrollState.scrollX;
    }

    /**
     * @return 累加的 scrollY
     */
    public long getScrollY() {
        return scrollState.scrollY;
    }

    public long getDeltaX() {
        return scrollState.deltaX;
    }

    public long getDeltaY() {
        return scrollState.deltaY;
    }

    /**
     * 用于加载缩放按钮和边缘按钮图像信息
     */
    public void loadScaleButtons() {
        // 是否已经有了
        if (theme.getXButtonOne() != null
                && theme.getXButtonTwo() != null
                && theme.getYButtonOne() != null
                && theme.getYButtonTwo() != null
                && theme.getLeftEdgeBitmap() != null
                && theme.getCornerButtonOne() != null
                && theme.getCornerButtonTwo() != null
                && theme.getCornerButtonThree() != null) {
            return;
        }
        // Reached when any of the eight slots is null. All three source images are loaded, even if
        // only one slot needs filling.
        Bitmap xOrigin = loadBitmap(xScaleButtonName);
        Bitmap yOrigin = loadBitmap(yScaleButtonName);
        Bitmap cOrigin = loadBitmap(cornerScaleButtonName);
        // Each target size is the source size divided by scaleFactor, then passed to dipToPx; a
        // 60×30 source gives 20 and 10.
        int xWidth = dipToPx(xOrigin.getWidth() / scaleFactor);
        int xHeight = dipToPx(xOrigin.getHeight() / scaleFactor);
        int yWidth = dipToPx(yOrigin.getWidth() / scaleFactor);
        int yHeight = dipToPx(yOrigin.getHeight() / scaleFactor);
        int cWidth = dipToPx(cOrigin.getWidth() / scaleFactor);
        int cHeight = dipToPx(cOrigin.getHeight() / scaleFactor);

        // Each slot gets its own thumbnail, even where two slots share a source and size. Slots
        // that are already set are left alone, so a bitmap a caller put in the theme is kept.
        if (theme.getXButtonOne() == null) theme.setXButtonOne(ThumbnailUtils.extractThumbnail(xOrigin, xWidth, xHeight));
        if (theme.getXButtonTwo() == null) theme.setXButtonTwo(ThumbnailUtils.extractThumbnail(xOrigin, xWidth, xHeight));
        if (theme.getYButtonOne() == null) theme.setYButtonOne(ThumbnailUtils.extractThumbnail(yOrigin, yWidth, yHeight));
        if (theme.getYButtonTwo() == null) theme.setYButtonTwo(ThumbnailUtils.extractThumbnail(yOrigin, yWidth, yHeight));
        // The left-edge bitmap is built from the corner image, at the corner size, like the three
        // corner buttons.
        if (theme.getLeftEdgeBitmap() == null) theme.setLeftEdgeBitmap(ThumbnailUtils.extractThumbnail(cOrigin, cWidth, cHeight));
        if (theme.getCornerButtonOne() == null) theme.setCornerButtonOne(ThumbnailUtils.extractThumbnail(cOrigin, cWidth, cHeight));
        if (theme.getCornerButtonTwo() == null) theme.setCornerButtonTwo(ThumbnailUtils.extractThumbnail(cOrigin, cWidth, cHeight));
        if (theme.getCornerButtonThree() == null) theme.setCornerButtonThree(ThumbnailUtils.extractThumbnail(cOrigin, cWidth, cHeight));
    }

    public boolean isScrollEnabled() {
        return settings.scrollEnabled;
    }

    public boolean isPageTurnEnabled() {
        return settings.pageTurnEnabled;
    }

    public boolean isTapEnabled() {
        return settings.tapEnabled;
    }

    public boolean isLongPressEnabled() {
        return settings.longPressEnabled;
    }

    /**
     * 排版是否启用
     */
    public boolean isFlipEnabled() {
        return settings.flipEnabled;
    }

    /**
     * 布局模式为 1 或 2 且不是固定布局
     */
    public boolean isPagedLayout() {
        // Layout modes 1 and 2 count as paged unless the layout is fixed; any other mode does not.
        // isFullyEnabled depends on this.
        return (getLayoutMode() == 1
                || getLayoutMode() == 2)
                && !isFixedLayout();
    }

    public boolean isAutoScroll() {
        return settings.autoScroll;
    }

    public boolean isScrolling() {
        return scrollState.scrolling;
    }

    public boolean isLocked() {
        return settings.locked;
    }

    public boolean isDoubleTap() {
        return settings.doubleTap;
    }

    public boolean isDoubleTapOnly() {
        // 锁定时不开启双击
        return isDoubleTap() && !isLocked();
    }

    /**
     * @param scrollEnabled 是否开启滚动
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        settings.scrollEnabled = scrollEnabled;
    }

    public boolean isAnimated() {
        return settings.animated;
    }

    public void setPageTurnEnabled(boolean pageTurnEnabled) {
        settings.pageTurnEnabled = pageTurnEnabled;
    }

    public boolean isSmoothScroll() {
        return settings.smoothScroll;
    }

    /**
     * @param tapEnabled 是否开启点击事件
     */
    public void setTapEnabled(boolean tapEnabled) {
        settings.tapEnabled = tapEnabled;
    }

    /**
     * 以很大的值作为缩放限制
     */
    public void resetZoomLimit() {
        settings.zoomLimit = 99999;
    }

    /**
     * @param longPressEnabled 是否开启长按事件
     */
    public void setLongPressEnabled(boolean longPressEnabled) {
        settings.longPressEnabled = longPressEnabled;
    }

    /**
     * 释放任务队列
     */
    public void releaseSettings() {
        // The queue is reset but the field is kept, so posts made afterwards still reach the same
        // uiTaskQueue.
        UiTaskQueue queue = uiTaskQueue;
        if (queue != null) {
            queue.reset();
        }
    }

    /**
     * @return 文档路径
     */
    @Override
    public String getDocumentPath() {
        return settings.documentPath;
    }

    @Override
    public void setDocumentPath(String value) {
        settings.documentPath = value;
    }

    /**
     * 设置自动滚屏
     *
     * @param autoScroll 自动滚屏
     */
    public void setAutoScroll(boolean autoScroll) {
        settings.autoScroll = autoScroll;
    }

    /**
     * 打开文档后初始化图片目录
     *
     * @param filename
     */
    @Override
    public void openDocument(String filename) {
        // The images path is derived after super.openDocument, from whatever getFilePath returns
        // at that point.
        super.openDocument(filename);
        initImagesPath();
    }

    /**
     * @param documentName
     */
    public void setDocumentName(String documentName) {
        settings.documentName = documentName;
    }

    /**
     * 更改锁定状态
     *
     * @param locked 是否锁定
     */
    public void setLocked(boolean locked) {
        settings.locked = locked;
    }

    /**
     * 双击是否开启
     *
     * @param doubleTap
     */
    public void setDoubleTap(boolean doubleTap) {
        settings.doubleTap = doubleTap;
    }

    /**
     * @param fullscreen 是否全屏
     */
    public void setFullscreen(boolean fullscreen) {
        settings.fullscreen = fullscreen;
    }

    /**
     * @param animated 动画开关
     */
    public void setAnimated(boolean animated) {
        settings.animated = animated;
    }

    /**
     * @param smoothScroll 是否平滑滚动
     */
    public void setSmoothScroll(boolean smoothScroll) {
        settings.smoothScroll = smoothScroll;
    }

    /**
     * 动画、平滑滚动和分页布局同时启用
     */
    public boolean isFullyEnabled() {
        return isAnimated() && isSmoothScroll() && isPagedLayout();
    }

    public ReaderCallbackDispatcher getTouchHandler() {
        return this.touchHandler;
    }

    /** The host's callbacks (the same dispatcher as getTouchHandler). */
    public ReaderCallbackDispatcher getCallback() {
        return this.touchHandler;
    }

    /** The host closed the reader. */
    public boolean isClosed() {
        // Closed is the same as the host being destroyed.
        return isDestroyed();
    }

    /** Runs the action on the UI thread: now when called there, else posted (postSync). */
    public void runOnUi(Runnable action) {
        postSync(action);
    }

    public boolean isFirstPageShown() {
        return firstPageShown;
    }

    public void setFirstPageShown(boolean shown) {
        firstPageShown = shown;
    }

    /** The view state the host saved (scale, scroll, page), to restore once that page is loaded. */
    public Bundle getSavedState() {
        return savedState;
    }

    public void setSavedState(Bundle state) {
        savedState = state;
    }

    /** The page the saved state was taken on ("PageIndex", 0 when none). */
    public int getSavedPageIndex() {
        // With no saved state, or a saved Bundle without "PageIndex", this gives 0, so page 0 and
        // no saved page can't be told apart here.
        return savedState != null ? savedState.getInt("PageIndex", 0) : 0;
    }

    /** The document is opened again (after an edit or a password), with the view kept as it is. */
    public boolean isReloading() {
        return reloading;
    }

    public void setReloading(boolean reloading) {
        this.reloading = reloading;
    }

    /** The document is shown as a preview (its first page only, no restoring). */
    public boolean isPreviewMode() {
        return previewMode;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    /** Whether the host lets the document be edited (action 304). */
    public boolean canEdit() {
        // setEditing doesn't consult this, so the edit flag can be set whatever the dispatcher
        // allows.
        return touchHandler.canEnterEdit();
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /** Touches reach the document (not while it is locked). */
    public boolean isTouchable() {
        // Depends only on the lock. tapEnabled, longPressEnabled and the other switches are not
        // taken into account.
        return !isLocked();
    }

    /**
     * 触摸事件坐标转换器
     */
    public CoordinateMapper getCoordinateMapper() {
        // Null until setCoordinateMapper runs.
        return coordinateMapper;
    }

    /**
     * 总页数
     */
    public int getPageCount() {
        return settings.pageCount;
    }

    public long getOffset() {
        return scrollState.offset;
    }

    /**
     * @return true:布局文档不会随着屏幕变化而重排
     */
    public boolean isFixedLayout() {
        return settings.fixedLayout;
    }

    /**
     * 布局模式
     */
    public int getLayoutMode() {
        return settings.layoutMode;
    }

    /**
     * bundle 参数
     */
    public Bundle getPageArguments() {
        return settings.pageArguments;
    }

    /**
     * 页面下标 参数
     *
     * @return 页面index，没有或为负时返回 Integer.MAX_VALUE
     */
    public int getPageIndex() {
        // Unlike getSavedPageIndex, which falls back to 0, this uses Integer.MAX_VALUE for "no
        // page": PageIndex 0 gives 0, while -1, a missing key or no arguments give MAX_VALUE.
        Bundle pageArguments = getPageArguments();
        if (pageArguments != null) {
            int pagePara = pageArguments.getInt("PageIndex", Integer.MAX_VALUE);
            return (pagePara < 0) ? Integer.MAX_VALUE : pagePara;
        }
        return Integer.MAX_VALUE;
    }

    public float getXScale() {
        return settings.xScale;
    }

    public float getYScale() {
        return settings.yScale;
    }

    /**
     * 页面参数，保存一份副本
     *
     * @param pageArgs
     */
    public void setPageArguments(Bundle pageArgs) {
        // Changes the caller later makes to its Bundle don't reach getPageArguments; null clears
        // the arguments instead of copying them.
        if (pageArgs != null) {
            settings.pageArguments = new Bundle(pageArgs);
        } else {
            settings.pageArguments = null;
        }
    }

    public void addScrollX(long scrollX) {
        // The scroll, delta and offset values only accumulate: addScrollX(10) followed by
        // addScrollX(-4) leaves getScrollX 6 above where it was, and this class has no way to
        // reset them.
        scrollState.scrollX += scrollX;
    }

    /**
     * @param layout
     */
    public void setLayoutMode(int layout) {
        settings.layoutMode = layout;
    }

    public void addDeltaX(long left) {
        scrollState.deltaX += left;
    }

    /**
     * @param flipEnabled 排版是否启用
     */
    public void setFlipEnabled(boolean flipEnabled) {
        settings.flipEnabled = flipEnabled;
    }

    /**
     * @param fixedLayout true:布局文档不会随着屏幕变化而重排
     */
    public void setFixedLayout(boolean fixedLayout) {
        settings.fixedLayout = fixedLayout;
    }

    public void setScrolling(boolean scrolling) {
        scrollState.scrolling = scrolling;
    }

    /**
     * 设置双页模式
     *
     * @param dualPage 双页模式
     */
    public void setDualPage(boolean dualPage) {
        settings.dualPage = dualPage;
    }

    /**
     * All post variants delegate to uiTaskQueue. postSync is the same as postWithFlag(action,
     * true).
     */
    public void post(Runnable action) {
        uiTaskQueue.post(action);
    }

    public void postSync(Runnable action) {
        // Identical to postWithFlag(action, true).
        uiTaskQueue.postWithFlag(action, true);
    }

    public void addOffset(long delta) {
        scrollState.offset += delta;
    }

    public void addScrollY(long scrollY) {
        scrollState.scrollY += scrollY;
    }

    public void addDeltaY(long h) {
        scrollState.deltaY += h;
    }

    public void setCoordinateMapper(PageView pageView) {
        // Builds a new mapper on each call, replacing the previous one; the mapper keeps this view
        // and the given page view.
        coordinateMapper = new CoordinateMapper(this, pageView);
    }

    public void postAtFront(Runnable runnable) {
        uiTaskQueue.postAtFront(runnable);
    }

    public void postNow(Runnable delayed) {
        uiTaskQueue.postNow(delayed);
    }

    /**
     * @param action     The Runnable that will be added to the message queue.
     * @param delayMills The delay (in milliseconds) until the Runnable will be processed.
     */
    public void postDelayed(Runnable action, int delayMills) {
        uiTaskQueue.postDelayed(action, delayMills);
    }

    /**
     * @param runnable
     * @param self
     */
    public void postWithFlag(Runnable runnable, boolean self) {
        uiTaskQueue.postWithFlag(runnable, self);
    }
}
