/*
 * Fills shape regions with a picture: it loads the image from embedded data, a stream or a file
 * path, processes it, and paints it either stretched into the shape bounds or tiled with a bitmap
 * shader. Loading goes through genTileBitmap or genStretchBitmap, which pick the source under the
 * object's lock and then apply color change and duotone, plus bi-level conversion when stretching.
 * File loads are cached by path and bounds through the host. The draw methods save the canvas,
 * clip to the rect or path, tile when tileInfo is set and stretch otherwise, then restore.
 * Grayscale, contrast and brightness become a color matrix filter on the paint.
 */
package app.drawing.shape;

import app.graphics.PageCanvas;
import app.node.image.ImageLoader;
import app.document.util.AndroidHost;
import app.image.TiffDecoder;
import app.math.convert.FormulaRenderer;
import app.media.metafile.MetafileDecoder;
import app.media.metafile.MetafileException;
import app.text.style.DrawState;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BlipFill extends Fill {
    private static final String TAG = "TXBlipFill";

    /**
     * Fractional insets of each edge, used only when stretching: computeFillRect shrinks the
     * target rect by them.
     */
    public TileOffsets tileOffsets = null;
    /**
     * When non-null, the picture is tiled with a shader using its scale, offsets and tile modes;
     * when null, it is stretched.
     */
    public TileInfo tileInfo = null;
    /**
     * Fractions of the decoded image cut from each edge in loadBitmap; the visible width fraction
     * also raises the width requested from metafile decoders.
     */
    public RectF cropRect = null;
    public boolean grayscale = false;
    public boolean duotone = false;
    public int duotoneColor1 = 0;
    public int duotoneColor2 = 0;
    /**
     * Brightness 0 and contrast 1 are the identity values, for which getColorFiter builds no
     * contrast matrix.
     */
    public float brightness = 0;
    public float contrast = 1;
    public boolean colorChange = false;
    public int colorChangeFrom = 0;
    public int colorChangeTo = 0;
    /**
     * Bi-level conversion runs only for a threshold above zero, so the default -1 and 0 both leave
     * the image unchanged; only the stretch path applies it.
     */
    public int biLevelThreshold = -1;
    /**
     * Opacity from 0 to 1, turned into a paint alpha by multiplying by 255 and rounding, and
     * clamped to 255 when drawing.
     */
    public float alpha = 1;
    /**
     * Mirrors the stretched picture vertically, and only when no explicit destination bounds are
     * given.
     */
    public boolean flipped = false;
    /**
     * Makes the stretch path load through loadFillBitmap and paint with the paint of fillProvider,
     * while the tile path then skips the embedded data.
     */
    public boolean useFillStyle = false;
    public FormulaRenderer fillProvider;
    public String imagePath = null;
    public byte[] imageData = null;
    /** The type of a Word picture (set by the .doc shapes with imageData or imagePath). */
    public org.apache.poi.hwpf.usermodel.PictureType pictureType = null;
    public InputStream imageStream = null;

    public ImageLoader imageLoader;
    /**
     * Host used for the bitmap cache, for the context needed by TIFF decoding, and by the metafile
     * decoder.
     */
    protected AndroidHost bitmapProvider;

    public BlipFill(AndroidHost provider) {
        this.bitmapProvider = provider;
    }

    @Override
    public int getAlpha() {
        // Example: alpha 0.5 gives Math.round(127.5), which is 128.
        return Math.round(alpha * 255);
    }

    @Override
    public ColorFilter getColorFiter(int mode, ColorMatrixColorFilter rel) {
        ColorFilter match = null;
        // Grayscale takes priority: when it is set, contrast and brightness are not applied.
        if (grayscale) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            // With a non-null relative filter, the result is post-concatenated with a matrix that
            // halves each channel and adds 128, mapping 0..255 onto about 128..255 and so
            // lightening toward white.
            if (rel != null) {
                ColorMatrix cm = new ColorMatrix(new float[]{
                        0.5f, 0, 0, 0, 128,
                        0, 0.5f, 0, 0, 128,
                        0, 0, 0.5f, 0, 128,
                        0, 0, 0, 1, 0
                });
                colorMatrix.postConcat(cm);
            }
            match = new ColorMatrixColorFilter(colorMatrix);

        } else if (contrast != 1 || brightness != 0) {
            float a = contrast;
            // The offset keeps mid-gray fixed while contrast stretches the other values around it.
            // With contrast 2 and brightness 0, b is -128, so a channel of 128 maps to 2*128-128 =
            // 128 and a channel of 64 maps to 0. Brightness is scaled by (contrast+1)/2 before it
            // is added.
            float b = brightness * (contrast + 1) / 2.f + (1.f - contrast) * 128;
            ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                    a, 0, 0, 0, b,
                    0, a, 0, 0, b,
                    0, 0, a, 0, b,
                    0, 0, 0, 1, 0});

            if (rel != null) {
                ColorMatrix cm = new ColorMatrix(new float[]{
                        0.5f, 0, 0, 0, 128,
                        0, 0.5f, 0, 0, 128,
                        0, 0, 0.5f, 0, 128,
                        0, 0, 0, 1, 0
                });
                colorMatrix.postConcat(cm);
            }
            match = new ColorMatrixColorFilter(colorMatrix);
        } else {
            // With no adjustments set, the base class picks the filter from mode and rel.
            match = super.getColorFiter(mode, rel);
        }
        return match;
    }


    protected Bitmap genTileBitmapDefault(PageCanvas canvas, RectF rect) {
        return genTileBitmap(canvas, rect, (Bitmap)null);
    }


    protected Bitmap genTileBitmap(PageCanvas canvas, RectF rect, Bitmap srcBitmap) {
        Bitmap bitmap = srcBitmap;
        // Without tile settings nothing is loaded, and the given bitmap, possibly null, is
        // returned as is.
        if (tileInfo == null) {
            return srcBitmap;
        }

        try {
            if (srcBitmap == null) {
                // The source is chosen under the object's monitor, the same lock the synchronized
                // loadFillBitmap takes, so two draws on one fill cannot run the load at the same
                // time.
                synchronized (this) {
                    // Embedded data or a stream is used first unless useFillStyle is set; the file
                    // path is the fallback when that yields nothing.
                    if ((imageData != null || imageStream != null) && !useFillStyle) {
                        bitmap = loadFillBitmap(rect, canvas);
                    }
                    if (bitmap == null && !TextUtils.isEmpty(imagePath)) {
                        bitmap = loadBitmap(imagePath, rect, canvas);
                    }
                }
            }

            if (bitmap == null) {
                return bitmap;
            }

            if (colorChange) {
                bitmap = clrChangeBitmap(bitmap, colorChangeFrom, colorChangeTo);
            }

            if (duotone) {
                bitmap = processDuotoneBitmap(bitmap, duotoneColor1, duotoneColor2);
            }

            if (bitmap == null) {
                return bitmap;
            }

            // The scale factors resize the tile itself: a 300x200 image with scales 0.5 and 1.5
            // becomes 150x300, truncated to whole pixels.
            if ((tileInfo.scaleX != 1.0F) || (tileInfo.scaleY != 1.0F)) {
                float w = (float)bitmap.getWidth();
                float h = (float)bitmap.getHeight();
                bitmap = Bitmap.createScaledBitmap(bitmap, (int)(w * tileInfo.scaleX), (int)(h * tileInfo.scaleY), false);
            }

        } catch (Exception e2) {
            // On an exception or out-of-memory error, the bitmap reached so far is returned. It
            // may be null, or the image before scaling or processing.
            String msg = "TxBlipFill genTargetBitmapByTile exception:" + e2.toString();
        } catch (OutOfMemoryError e3) {
            String msg = "TxBlipFill genTargetBitmapByTile OutOfMemoryError:" + e3.toString();
        }

        return bitmap;
    }


    @Override
    public void draw(PageCanvas canvas, RectF rect) {
        Bitmap bitmap = null;
        // Effects are drawn before the fill so they lie beneath it. The effect-processed bitmap
        // they produced is reused for the fill instead of loading the image again.
        if (mEffectLst != null) {
            DrawState fillInfo = genFillInfoForEffect(canvas, rect, null);
            bitmap = fillInfo.getBitmap();
            mEffectLst.draw(canvas, fillInfo);
        }

        // The save is paired with the restore after the catch, so the canvas state comes back even
        // when drawing throws an Exception.
        canvas.save();
        try {
            canvas.clipRect(rect);
            drawTiledWithBitmap(canvas, rect, 0, bitmap, null);
        } catch (Exception e) {
            String msg = "TxBlipFill draw exception:" + e.toString();
        }
        canvas.restore();
    }


    @Override
    public void drawEffect(PageCanvas canvas, RectF rect, List<ShapeStyle> items) {
        try {
            if (mEffectLst != null) {
                DrawState fillInfo = genFillInfoForEffect(canvas, rect, items);
                mEffectLst.draw(canvas, fillInfo);
            }
        } catch (Exception e) {
            String msg = "TxSolidFill draw exception:" + e.toString();
        }
    }

    @Override
    protected DrawState genFillInfoForEffect(PageCanvas canvas, RectF rect, List<ShapeStyle> items) {
        DrawState fillInfo = new DrawState();
        Bitmap bitmap = getFillBitmap(canvas, rect);
        if (mEffectLst != null) {
            // Bitmap effects are applied to the fill image before it is handed to the effect list.
            bitmap = mEffectLst.applyBitmapEffect(bitmap);
        }
        fillInfo.setBitmap(bitmap);
        fillInfo.setBounds(rect);
        // The fill opacity is carried in the draw state's scale field.
        fillInfo.setScale(alpha);
        // The clip bounds are the rect when tiling, or the rect inset by tileOffsets when
        // stretching.
        RectF clipBounds = computeFillRect(rect, (RectF)null);
        fillInfo.setClipBounds(clipBounds);
        fillInfo.setItems(items);
        return fillInfo;
    }

    @Override
    public void draw(PageCanvas canvas, RectF rect, Path path) {
        canvas.save();
        try {
            // Clipping to the shape outline before filling the whole rect keeps the picture inside
            // the path.
            canvas.clipPath(path);

            if (tileInfo != null) {
                drawTile(canvas,rect, 0);
            } else {
                drawStretch(canvas,rect, 0, (RectF)null);
            }

        } catch (Exception e) {
            String msg = "TxBlipFill draw exception:" + e.toString();
        }
        canvas.restore();
    }

    @Override
    public void draw(PageCanvas canvas, RectF rect, Path path, int mode) {
        canvas.save();
        try {
            canvas.clipPath(path);

            if (tileInfo != null) {
                drawTile(canvas, rect, mode);
            } else {
                drawStretch(canvas,rect, mode, (RectF)null);
            }

        } catch (Exception e) {
            String msg = "TxBlipFill draw exception:" + e.toString();
        }
        canvas.restore();
    }


    protected Bitmap getFillBitmap(PageCanvas canvas, RectF shapeBounds) {
        if (tileInfo != null) {
            return genTileBitmapDefault(canvas, shapeBounds);
        } else {
            return getStretchBitmap(canvas, shapeBounds);
        }
    }


    protected Bitmap getStretchBitmap(PageCanvas canvas, RectF shapeBounds) {
        return genStretchBitmap(canvas, shapeBounds, (Bitmap)null);
    }


    protected Bitmap genStretchBitmap(PageCanvas canvas, RectF rect, Bitmap srcBitmap) {
        Bitmap bitmap = srcBitmap;
        try {
            if (srcBitmap == null) {
                synchronized (this) {
                    // Unlike the tile path, useFillStyle here routes to loadFillBitmap. A null
                    // result from it is not retried from imagePath, and a null imagePath makes
                    // loadBitmap return null.
                    if (imageData != null || imageStream != null || useFillStyle) {
                        bitmap = loadFillBitmap(rect, canvas);
                    } else {
                        bitmap = loadBitmap(imagePath, rect, canvas);
                    }
                }
            }

            if (bitmap == null) {
                return bitmap;
            }

            // Processing runs bi-level first, then color change, then duotone, each step replacing
            // the bitmap.
            if (biLevelThreshold > 0) {
                bitmap = biLevelBitmap(bitmap, biLevelThreshold);
            }

            if (colorChange) {
                bitmap = clrChangeBitmap(bitmap, colorChangeFrom, colorChangeTo);
            }

            if (duotone) {
                bitmap = processDuotoneBitmap(bitmap, duotoneColor1, duotoneColor2);
            }

            if (bitmap == null) {
                return bitmap;
            }

        } catch (Exception e) {
            String msg = "TxBlipFill genTargetBitmapByStretch exception:" + e.toString();
        } catch (OutOfMemoryError e2) {
            String msg = "TxBlipFill genTargetBitmapByStretch OutOfMemoryError:" + e2.toString();
        }

        return bitmap;
    }

    private void drawTiledWithBitmap(PageCanvas canvas, RectF rect, int PpaintHashCode, Bitmap bitmap, RectF dstBounds) {
        // Tiles or stretches an already prepared bitmap, so draw does not load the image a second
        // time.
        if (tileInfo != null) {
            drawTileWithBitmap(canvas, rect, PpaintHashCode, bitmap);
        } else {
            drawStretchWithBitmap(canvas, rect, PpaintHashCode, dstBounds, bitmap);
        }
    }

    private void drawTile(PageCanvas canvas, RectF rect, int PpaintHashCode) {
        drawTileWithBitmap(canvas, rect, PpaintHashCode, (Bitmap)null);
    }


    protected void drawTileWithBitmap(PageCanvas canvas, RectF rect, int PpaintHashCode, Bitmap srcBitmap) {
        if (tileInfo == null) {
            return;
        }

        Paint paint = null;

        try {
            Bitmap bitmap = srcBitmap;
            if (srcBitmap == null) {
                bitmap = genTileBitmapDefault(canvas, rect);
            }

            if (bitmap == null) {
                return;
            }

            // The BitmapShader repeats or clamps the tile across the whole rect according to the
            // tile modes. The local matrix shifts the pattern's origin by the tile offsets.
            Paint temPaint = new Paint();
            temPaint.setAntiAlias(true);
            temPaint.setFilterBitmap(true);
            temPaint.setShader(new BitmapShader(bitmap, tileInfo.tileModeX, tileInfo.tileModeY));
            // An alpha above 1 would exceed 255, so the value is clamped.
            temPaint.setAlpha(Math.min(255, Math.round(alpha * 255)));
            Matrix matrix = new Matrix();
            matrix.postTranslate(tileInfo.offsetX, tileInfo.offsetY);

            temPaint.getShader().setLocalMatrix(matrix);


            // The canvas color filter is passed as the relative filter, which lightens grayscale
            // or adjusted images.
            ColorFilter bFilter = getColorFiter(PpaintHashCode, canvas.colorFilter);
            if (bFilter != null) {
                temPaint.setColorFilter(bFilter);
            }
            paint = temPaint;
        } catch (Exception e) {
            String msg = "TxBlipFill layoutBlipFillTile exception:" + e.toString();
        } catch (OutOfMemoryError e2) {
            String msg = "TxBlipFill layoutBlipFillTile OutOfMemoryError:" + e2.toString();
        }

        // Drawing happens outside the try, so only a paint built without error is used, and any
        // failure in drawRect reaches the caller.
        if (paint == null) {
            return;
        }
        canvas.drawRect(rect, paint);
    }


    private void drawStretch(PageCanvas canvas, RectF rect, int PpaintHashCode, RectF dstBounds) {
        drawStretchWithBitmap(canvas, rect, PpaintHashCode, dstBounds, (Bitmap)null);
    }


    protected void drawStretchWithBitmap(PageCanvas canvas, RectF rect, int PpaintHashCode, RectF dstBounds, Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = getStretchBitmap(canvas, rect);
        }

        if (bitmap == null) {
            return;
        }
        RectF fillRect = computeFillRect(rect, dstBounds);
        // Translating and then scaling maps each y to top+bottom-y, so the fill rect lands on
        // itself upside down: with top 10 and bottom 50, y 10 goes to 50. The transform is not
        // undone here and relies on the caller's save and restore.
        if (dstBounds == null && flipped) {
            canvas.translate(0.0F, fillRect.top + fillRect.bottom);
            canvas.scale(1.0F, -1.0F);
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setAlpha(Math.min(255, Math.round(alpha * 255)));
        ColorFilter bFilter = getColorFiter(PpaintHashCode, canvas.colorFilter);
        if (bFilter != null) {
            paint.setColorFilter(bFilter);
        }

        // A null source rect draws the whole bitmap scaled into fillRect. With useFillStyle the
        // fill provider's paint is used instead, so the alpha and color filter built here are not
        // applied.
        canvas.drawBitmap(bitmap, null, fillRect, useFillStyle ? this.fillProvider.getResult().getPaint() : paint);
    }

    private RectF computeFillRect(RectF rect, RectF dstBounds) {
        // Explicit destination bounds take priority, and tiling always uses the full rect.
        if (dstBounds != null) {
            return dstBounds;
        } else if (tileInfo != null) {
            return rect;
        } else {
            float left = rect.left;
            float right = rect.right;
            float top = rect.top;
            float bottom = rect.bottom;
            // Offsets are fractions of the size, measured from the rect edges
            if (tileOffsets != null && (tileOffsets.left != 0.0F || tileOffsets.right != 0.0F || tileOffsets.top != 0.0F || tileOffsets.bottom != 0.0F)) {
                // Example: width 200 with left 0.1 and right 0.2 gives left 20, right 160,
                // relative to rect.left.
                left = rect.left + tileOffsets.left * rect.width();
                right = rect.left + rect.width() * (1.0F - tileOffsets.right);
                top = rect.top + tileOffsets.top * rect.height();
                bottom = rect.top + rect.height() * (1.0F - tileOffsets.bottom);
            }

            // With no offsets, or all-zero offsets, this is a copy of rect; negative fractions
            // move edges outside it.
            return new RectF(left, top, right, bottom);
        }
    }


    // Inputs are scaled by 100000
    public void setBrightnessContrast(float dContrast, float dBrightness) {
        // With both inputs zero, the current values stay unchanged. Example: dContrast 50000 gives
        // 1.28 / (1.28 - 0.635), about 1.98; dContrast -50000 gives (1.28 - 0.635) / 1.28, about
        // 0.50; dBrightness 20000 gives brightness 51.
        if (dContrast != 0 || dBrightness != 0) {
            if (dContrast >= 0) {
                // Positive input raises contrast above 1, growing steeply toward 1.28 / 0.01 = 128
                // at 100000.
                contrast = 1.28f / (1.28f - (dContrast / 100000) * 1.27f);
            } else {
                // Negative input lowers contrast toward 1/128 at -100000.
                contrast = (1.28f + (dContrast / 100000) * 1.27f) / 1.28f;
            }
            brightness = (dBrightness / 100000) * 255;
        }
    }

    public void drawWithRect(PageCanvas canvas, RectF rect, RectF dstBounds) {
        canvas.save();
        try {
            // With explicit destination bounds no clip is set, so the stretched picture fills
            // dstBounds even outside rect; tiling ignores dstBounds.
            if (dstBounds == null) {
                canvas.clipRect(rect);
            }

            if (tileInfo != null) {
                drawTile(canvas,rect, 0);
            } else {
                drawStretch(canvas,rect, 0, dstBounds);
            }
        } catch (Exception e) {
            String msg = "TxBlipFill draw exception:" + e.toString();
        }
        canvas.restore();
    }


    /**
     * Loads the picture with no color processing, cropping aside, and no tiling or scaling:
     * embedded data first, then the file path. IOException and MetafileException are printed and
     * yield null, while other exceptions reach the caller.
     */
    public Bitmap loadPicture(RectF bounds, PageCanvas canvas) {
        Bitmap bitmap = null;

        try {
            synchronized (this) {
                if (imageData != null || imageStream != null) {
                    bitmap = loadFillBitmap(bounds, canvas);
                }

                if (bitmap == null && !TextUtils.isEmpty(imagePath)) {
                    bitmap = loadBitmap(imagePath, bounds, canvas);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MetafileException e2) {
            e2.printStackTrace();
        }

        return bitmap;
    }


    protected Bitmap loadBitmap(String imgPath, RectF bounds, PageCanvas canvas) throws IOException {
        if (imgPath == null) {
            return null;
        }

        // The cache is keyed by path and bounds, so the same file drawn at another size is loaded
        // again.
        Bitmap bitmap = bitmapProvider.getCachedBitmap(imgPath, bounds);
        if (bitmap != null) {
            return bitmap;
        }

        // canvas must be non-null, since its scale is read here to turn bounds into device pixels.
        float bitmapScaleX = canvas.scaleX;
        float bitmapScaleY = canvas.scaleY;
        boolean isBmpLoaded = false;
        int index = imgPath.lastIndexOf(".");
        if (index >= 0) {
            String extension = imgPath.substring(index + 1);
            if (extension.equalsIgnoreCase("wmf")) {
                // Dividing by the visible width fraction asks the decoder for enough width that
                // the part left after cropping still matches the device width. For example, bounds
                // 100 at scale 2 with left and right crop 0.1 gives 200 / 0.8 = 250 pixels, of
                // which 200 remain.
                float factor = cropRect != null ? (1.0F - cropRect.right - cropRect.left) : 1.0F;
                int reqWidth = Math.round(bounds.width() * bitmapScaleX / factor);
                InputStream is = new FileInputStream(imgPath);
                MetafileDecoder decoder = new MetafileDecoder(bitmapProvider, is, MetafileDecoder.TYPE_WMF, reqWidth, 0);
                bitmap = decoder.decode();
                is.close();
            } else if (extension.equalsIgnoreCase("emf")) {
                float factory = cropRect != null ? (1.0F - cropRect.right - cropRect.left) : 1.0F;
                int reqWidth = Math.round(bounds.width() * bitmapScaleX / factory);
                InputStream is = new FileInputStream(imgPath);
                MetafileDecoder decoder = new MetafileDecoder(bitmapProvider, is, MetafileDecoder.TYPE_EMF, reqWidth, 0);
                bitmap = decoder.decode();
                is.close();
            } else if ((extension.equalsIgnoreCase("tif") || extension.equalsIgnoreCase("tiff")) && canvas != null) {
                bitmap = TiffDecoder.decode(bitmapProvider.getContext(), imgPath, bitmapScaleX, bitmapScaleY);
                isBmpLoaded = true;
            }
        }

        // In the generic decode, the first call only reads the size. Sampling is requested only
        // when the image is larger than the target in both dimensions.
        if (bitmap == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, opts);
            opts.inJustDecodeBounds = false;
            int w = (int)(bounds.width() * bitmapScaleX);
            int h = (int)(bounds.height() * bitmapScaleY);
            if (w > 0 && h > 0 && opts.outHeight > h && opts.outWidth > w) {
                opts.inSampleSize = calculateSampleSize(opts, w, h);
            }
            bitmap = BitmapFactory.decodeFile(imgPath, opts);
            // If the platform decoder cannot read the file, TIFF decoding is tried as a last
            // resort; any Throwable is ignored and the bitmap stays null.
            if (bitmap == null && !isBmpLoaded) {
                try {
                    bitmap = TiffDecoder.decode(bitmapProvider.getContext(), imgPath, bitmapScaleX, bitmapScaleY);
                } catch (Throwable ignored) {
                }
            }
        }

        if (cropRect != null && bitmap != null) {
            int bmWidth = bitmap.getWidth();
            int bmHeight = bitmap.getHeight();
            if (bmWidth > 0 && bmHeight > 0) {
                // Example: a 400x300 image with crop left 0.1, top 0.2, right 0.1 and bottom 0
                // gives x 40, y 60, width 320 and height 240.
                int rawX = (int)((float)bmWidth * cropRect.left);
                int rawY = (int)((float)bmHeight * cropRect.top);
                int rawWidth = (int)((float)bmWidth * (1.0F - cropRect.right - cropRect.left));
                int rawHeight = (int)((float)bmHeight * (1.0F - cropRect.bottom - cropRect.top));
                Bitmap tmpBitmap;
                // A region inside the image is copied directly. A region reaching outside it, as
                // with negative crop fractions, is drawn into a transparent bitmap so the missing
                // area stays transparent. A crop leaving no width or height makes createBitmap
                // throw IllegalArgumentException.
                if (bmWidth >= rawX + rawWidth && bmHeight >= rawY + rawHeight && rawX >= 0 && rawY >= 0) {
                    tmpBitmap = Bitmap.createBitmap(bitmap, rawX, rawY, rawWidth, rawHeight);
                } else {
                    tmpBitmap = Bitmap.createBitmap(rawWidth, rawHeight, Bitmap.Config.ARGB_8888);
                    tmpBitmap.eraseColor(0);
                    Canvas cropCanvas = new Canvas(tmpBitmap);
                    Paint cropPaint = new Paint();
                    cropPaint.setAntiAlias(true);
                    cropPaint.setFilterBitmap(true);
                    cropCanvas.drawBitmap(bitmap, (float)(-rawX), (float)(-rawY), cropPaint);
                }

                // createBitmap can return the source itself when the region covers all of it, so
                // the source is recycled only when a new bitmap was made.
                if (bitmap != tmpBitmap) {
                    bitmap.recycle();
                }

                bitmap = tmpBitmap;
            }
        }

        // The cropped result is what gets cached, so later hits skip both decoding and cropping.
        bitmapProvider.cacheBitmap(imgPath, bounds, bitmap);
        return bitmap;
    }

    // Only images of 2000px or more get downsampled; small images keep a sample size of 1
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // An image already within the request in both dimensions keeps a sample size of 1.
        // Otherwise, an image under 2000 pixels on both sides returns 1 at once.
        if (options.outHeight <= reqHeight && options.outWidth <= reqWidth) {
            inSampleSize = 1;
        } else {
            if (options.outHeight < 2000 && options.outWidth < 2000) {
                return 1;
            }
            // Halving inside the loop test picks the largest power of two that keeps both sides at
            // least the requested size. Example: 4000x3000 for a 500x400 request tests 2000 and
            // 1500; factors 1 and 2 pass, but at 4 the height gives 375, below 400, so the loop
            // stops at 4.
            int xRatio = options.outHeight / 2;

            for(int widthRatio = options.outWidth / 2; xRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth; inSampleSize *= 2) {
            }
        }

        // When either side is under 700 pixels, a factor of 2 drops back to 1, while 4 and up are
        // kept.
        if (options.outHeight < 700 || options.outWidth < 700) {
            if (inSampleSize < 3) {
                inSampleSize = 1;
            }
        }

        return inSampleSize;
    }


    private static int nearestPowerOfTwo(float oldVal) {
        int power;
        // Finds the first power whose value reaches oldVal and returns the power of two before it.
        // So 5 and 8 both give 4, and any value at or below 1 gives 1.
        for(power = 0; power < 31 && 1 << power < oldVal; ++power) {
        }

        return power > 0 ? 1 << power - 1 : 1;
    }

    protected synchronized Bitmap loadFillBitmap(RectF rect, PageCanvas canvas) throws IOException, MetafileException {
        // Returns null in this class, so callers that allow it fall back to imagePath. The method
        // holds the same lock as the synchronized blocks that call it.
        return null;
    }
}
