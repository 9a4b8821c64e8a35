/*
 * Holds the reader's look: bitmaps for the page, background, preview, thumb, shadow, the scale
 * buttons and the left edge, plus colors, page and scroll modes and page spacing. Each field is
 * set and read through its own accessor, with no checks, so a caller gets back exactly the object
 * it stored, or null for a bitmap never set. computeContentWidth is the only derived value, and
 * its result depends on whether the left-edge and first Y-button bitmaps have been set.
 */
package app.reader;

import android.graphics.Bitmap;

import app.reader.config.display.ReaderConfig;

/**
 * 文档视图（阅读器）的主题
 */
public class ReaderTheme {

    private Bitmap previewBitmap = null;
    private Bitmap backgroundBitmap = null;
    private Bitmap pageBitmap = null;
    private Bitmap thumbBitmap = null;
    private Bitmap shadowBitmap = null;

    /**
     * 缩放按钮图片
     */
    private Bitmap xButtonOne = null;
    /**
     * Like the other button bitmaps, this stays null until set; ReaderView.loadScaleButtons fills
     * each slot that is still null and leaves set ones alone.
     */
    private Bitmap xButtonTwo = null;
    private Bitmap yButtonOne = null;
    private Bitmap yButtonTwo = null;
    private Bitmap leftEdgeBitmap = null;
    private Bitmap cornerButtonOne = null;
    private Bitmap cornerButtonTwo = null;
    private Bitmap cornerButtonThree = null;

    public int getPageMode() {
        return pageMode;
    }

    /**
     * Starts as ReaderConfig.PM_IMAGE, the same constant scrollMode starts with, but the two are
     * stored separately, so changing one leaves the other as it was.
     */
    private int pageMode = ReaderConfig.PM_IMAGE;

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    /**
     * Android ARGB ints: the top byte is alpha, so the background is mostly transparent while the
     * text color, with alpha 0xFF, is opaque.
     */
    private int backgroundColor = 0x4C4C9AFA;
    private int textColor = 0xFF4C9AFA;
    private int scrollMode = ReaderConfig.PM_IMAGE;
    private int pageSpacing = 2;

    public int getPageSpacing() {
        return pageSpacing;
    }

    public void setPageSpacing(int pageSpacing) {
        this.pageSpacing = pageSpacing;
    }

    /**
     * A translucent ARGB default (alpha 0x70), kept apart from shadowBitmap; nothing in this class
     * links the color to the bitmap.
     */
    private int shadowColor = 0x70FFCF3B;

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int color) {
        shadowColor = color;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setShadowBitmap(Bitmap shadowBitmap) {
        this.shadowBitmap = shadowBitmap;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }

    public Bitmap getShadowBitmap() {
        return shadowBitmap;
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    /**
     * @param backgroundBitmap
     */
    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
    }

    public Bitmap getYButtonOne() {
        return yButtonOne;
    }

    /**
     * The argument is stored as yButtonOne, the only Y button whose width computeContentWidth
     * subtracts.
     */
    public void setYButtonOne(Bitmap mageLeft) {
        this.yButtonOne = mageLeft;
    }

    public Bitmap getYButtonTwo() {
        return yButtonTwo;
    }

    public void setYButtonTwo(Bitmap yButtonTwo) {
        this.yButtonTwo = yButtonTwo;
    }

    public Bitmap getXButtonOne() {
        return xButtonOne;
    }

    public void setXButtonOne(Bitmap imageCenter) {
        this.xButtonOne = imageCenter;
    }

    public Bitmap getXButtonTwo() {
        return xButtonTwo;
    }

    public void setXButtonTwo(Bitmap xButtonTwo) {
        this.xButtonTwo = xButtonTwo;
    }

    public Bitmap getLeftEdgeBitmap() {
        return leftEdgeBitmap;
    }

    /**
     * The argument is stored as leftEdgeBitmap, whose width computeContentWidth subtracts.
     */
    public void setLeftEdgeBitmap(Bitmap imageRight) {
        this.leftEdgeBitmap = imageRight;
    }

    public Bitmap getCornerButtonOne() {
        return cornerButtonOne;
    }

    public void setCornerButtonOne(Bitmap cornerButtonOne) {
        this.cornerButtonOne = cornerButtonOne;
    }

    public Bitmap getCornerButtonTwo() {
        return cornerButtonTwo;
    }

    public void setCornerButtonTwo(Bitmap cornerButtonTwo) {
        this.cornerButtonTwo = cornerButtonTwo;
    }

    public Bitmap getCornerButtonThree() {
        return cornerButtonThree;
    }

    public void setCornerButtonThree(Bitmap cornerButtonThree) {
        this.cornerButtonThree = cornerButtonThree;
    }

    public int getScrollMode() {
        return scrollMode;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * @param color
     */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    /**
     * 去掉左边缘图片和 Y 按钮图片的宽度后，取四分之一（不小于 0）
     *
     * @param specifiedWidth
     * @return 计算后的宽度
     */
    public float computeContentWidth(float specifiedWidth) {
        // A bitmap that is null subtracts nothing. For example, width 400 with a 40-wide left edge
        // and a 20-wide first Y button gives (400 - 40 - 20) / 4 = 85.
        float contentWidth = specifiedWidth;
        if (leftEdgeBitmap != null) contentWidth -= leftEdgeBitmap.getWidth();
        if (yButtonOne != null) contentWidth -= yButtonOne.getWidth();
        // The clamp comes before the division, so the result never goes below zero: width 50
        // against bitmaps 60 wide in total gives -10, clamped to 0, and 0 is returned rather than
        // -2.5.
        return Math.max(0, contentWidth) / 4;
    }

    public Bitmap getPageBitmap() {
        return pageBitmap;
    }

    /**
     * @param pageBitmap
     */
    public void setPageBitmap(Bitmap pageBitmap) {
        this.pageBitmap = pageBitmap;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

}
